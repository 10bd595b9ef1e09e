/*
 * Pager adapter that serves fragments from a list given by the caller, so page i is list element i
 * and the page count is the list's size.
 */
package com.lanreFen.controlInfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {
	
    public List<Fragment> fragments;
	
	/**
	 * Leaves fragments unset, so it must be set before the pager asks for pages.
	 */
	public MyFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
        return fragments.get(position);
	}
}
