/*
 * Base class for sliding-menu screens. A subclass passes a title resource to the constructor, and
 * onCreate applies it after the parent setup. Tapping the action bar's home item toggles the menu,
 * and other items go to the superclass.
 */
package com.velneren.drawer;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 侧滑菜单基类：设置标题，点击标题栏左上角打开或关闭菜单
 */
public class DrawerBaseActivity extends SlidingFragmentActivity {
	private int mTitleRes;

	public DrawerBaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
