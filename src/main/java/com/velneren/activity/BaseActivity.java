/*
 * Base for the app's screens. It sends the back key through an overridable onKeyBack hook, closes
 * the screen when the action bar home item is pressed, and registers each resumed screen with
 * AppConfig. It also keeps a static string map for passing values between screens. Both
 * startActivity helpers share one static Intent, flagged to bring an existing instance to the
 * front.
 */
package com.velneren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.velneren.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {
	
	/**
	 * One Intent shared by every subclass; each startActivity helper overwrites its target class
	 * just before launching.
	 */
	protected static final Intent intent;
	
	static
	{
		intent = new Intent();
		intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 在Activity之间传递对象
	protected static final Map<String, String> s = new HashMap<String, String>();

	public static void putValue(String name, String value) {
		s.put(name, value);
	}

	public static String getValue(String name) {
		return s.get(name);
	}

	/**
	 * Returns null for an absent name; with removeOnGet the entry is dropped, so the value can be
	 * read only once.
	 */
	public static String getValue(String name, boolean removeOnGet) {
		String value = s.get(name);
		if (value != null && removeOnGet)
			s.remove(name);
		return value;
	}

	protected void startActivity(Context context, Class<?> act) {
		intent.setClass(context, act);
		startActivity(intent);
	}

	protected void startActivity(Class<?> act) {
		intent.setClass(this, act);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return onKeyBack(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Hook for subclasses to change back-key handling; by default it keeps the normal Activity
	 * behavior.
	 */
	public boolean onKeyBack(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onResume() {
		// Points AppConfig at whichever screen was resumed most recently.
		AppConfig.getInstance().setContext(this);
		super.onResume();
		 
	}
	
	
	
}
