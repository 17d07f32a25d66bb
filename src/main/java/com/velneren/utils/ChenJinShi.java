/*
 * Makes an activity's status bar translucent on API 19 and above, then tints the area behind it
 * with R.color.light_main through SystemBarTintManager.
 */
package com.velneren.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.velneren.watch.R;

/**
 * 沉浸式状态栏工具类(基于android 4.4)
 */
public class ChenJinShi {
	public static void chenJinShi(Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) { // 4.4以上管理状态栏，低版本不操作
			setTranslucentStatus(true, activity);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// The tint setup runs whatever the API level.
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.light_main);
	}

	public static void setTranslucentStatus(boolean on, Activity activity) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets the translucent-status bit and AND with its complement clears it, leaving
			// other flags unchanged; setAttributes applies the change.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
