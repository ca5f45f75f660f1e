package com.pridelin.holder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab page. The tab's title comes from the adapter; the rows live in the screen's own list, so
 * the page itself is empty.
 */
public class TestFragment extends Fragment {

	/**
	 * content is not kept, so every page is the same empty view whatever its tab title says.
	 */
	public static TestFragment newInstance(String content) {
		return new TestFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}
}
