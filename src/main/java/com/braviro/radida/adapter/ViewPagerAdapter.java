/*
 * Hands a fixed list of prebuilt fragments to a ViewPager by index. FragmentPagerAdapter keeps
 * each created fragment in the FragmentManager and calls getItem only when a page's fragment is
 * not found there.
 */
package com.braviro.radida.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 病例详情的三个页面
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference; the page count always follows its current size.
	 */
	private ArrayList<Fragment> fragments;

	public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
