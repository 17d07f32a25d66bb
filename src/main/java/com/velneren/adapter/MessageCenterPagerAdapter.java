package com.velneren.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 消息中心页卡适配器
 * <p>
 * Pages are the fragments of the given list, in order: the push message page, and the SMS page
 * when the watch supports it. The list is kept by reference. FragmentPagerAdapter looks pages up
 * in the FragmentManager by position first, so a page that the manager already holds is reused
 * instead of the list's fragment at that position.
 */
public class MessageCenterPagerAdapter extends FragmentPagerAdapter {
	// 页卡碎片列表
	private ArrayList<Fragment> fragmentsList;

	public MessageCenterPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public int getCount() {
		// 列表为空（版本号既不是"1"也不是"2"）时没有页卡
		return fragmentsList != null ? fragmentsList.size() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}
}
