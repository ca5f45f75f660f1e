/*
 * Pager adapter with two pages, one for each CONTENT title; each page is a TestFragment built from
 * its title. getCount ties the page count to CONTENT, so the pager asks getItem only for positions
 * 0 and 1.
 */
package com.pridelin.holder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class RifProfileTagAdapter extends FragmentPagerAdapter {
    private static final String[] CONTENT = new String[] { "MY RIFS", "FAVORITES"};

    public RifProfileTagAdapter(FragmentManager fm) {
        super(fm);
    }

   

    @Override
    public Fragment getItem(int position) {
    	// Stays null for any position the switch does not cover.
    	TestFragment f = null;
    	switch(position) {
    	case 0:
    		f = TestFragment.newInstance(CONTENT[position]);
    		break;
    	case 1:
    		f = TestFragment.newInstance(CONTENT[position]);
    		break;
    	}
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index in range; position 3 gives 3 % 2 = 1, "FAVORITES".
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }
}
