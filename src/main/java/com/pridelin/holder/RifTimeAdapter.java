/*
 * Pager adapter with three pages titled Today, Week and Month, each a TestFragment built from its
 * title. getCount follows CONTENT's length, so the pager asks getItem only for positions 0 to 2.
 */
package com.pridelin.holder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class RifTimeAdapter extends FragmentPagerAdapter {
    private static final String[] CONTENT = new String[] { "Today", "Week", "Month" };

    public RifTimeAdapter(FragmentManager fm) {
        super(fm);
    }

   

    @Override
    public Fragment getItem(int position) {
    	// The switch covers every index getCount allows; any other position returns null.
    	TestFragment f = null;
    	switch(position) {
    	case 0:
    		f = TestFragment.newInstance(CONTENT[position]);
    		break;
    	case 1:
    		f = TestFragment.newInstance(CONTENT[position]);
    		break;
    	case 2:
    		f = TestFragment.newInstance(CONTENT[position]);
    		break;
    	}
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index in range; position 4 gives 4 % 3 = 1, "Week".
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
