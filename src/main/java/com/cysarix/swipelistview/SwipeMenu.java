package com.cysarix.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项左滑后露出的菜单: 一组菜单项, 由 SwipeMenuCreator 填充
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
