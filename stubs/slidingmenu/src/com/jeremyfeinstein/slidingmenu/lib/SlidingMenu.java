/*
 * Stand-in for the SlidingMenu library (not served by any registry), written for this project.
 * It hands the sliding behaviour on to support-v4's DrawerLayout: the content is the main child,
 * the menu ("behind view") is a drawer on the start edge. Only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends DrawerLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View content;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		addView(view, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
	}

	/** Swiping on the content opens the menu unless the mode is TOUCHMODE_NONE. */
	public void setTouchModeAbove(int mode) {
		setDrawerLockMode(mode == TOUCHMODE_NONE ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
	}

	public boolean isMenuShowing() {
		return menu != null && isDrawerOpen(menu);
	}

	public void showContent() {
		if (menu != null) {
			closeDrawer(menu);
		}
	}

	public void showMenu() {
		if (menu != null) {
			openDrawer(menu);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
