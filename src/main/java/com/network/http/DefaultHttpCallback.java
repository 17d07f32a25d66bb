/*
 * Base callback for HTTP requests that shows a progress dialog when it is created and reacts to
 * failure codes; subclasses supply success. Each constructor, given a non-null context, posts
 * DialogUtils.showDialog to the UI thread, and dismissDialog posts DialogUtils.dismissDialog, so
 * all callbacks share the one static dialog held by DialogUtils. failure first runs side effects
 * for some codes: opening the login screen, dropping the current baby binding, or asking a service
 * to pick a server. It then looks up a string resource named error_<code> by reflection and toasts
 * it on the UI thread. The context must be an Activity, since each UI step casts it.
 */
package com.network.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.config.AppConfig;
import com.velneren.utils.progressdialog.DialogUtils;
import com.velneren.watch.R;

import java.lang.reflect.Field;

@SuppressLint("HandlerLeak")
public abstract class DefaultHttpCallback implements HttpCallback {
	private String TAG = "DefaultHttpCallback";
	private Context context;
	private boolean canceledOnTouchOutside;
	/**
	 * Set only by the deprecated constructor; while it is null, failure passes the resource id
	 * straight to Toast instead of resolving the string here.
	 */
	private Resources resources;
	private String messageText;

	@Deprecated
	public DefaultHttpCallback(Context context, Resources resources, boolean canceledOnTouchOutside, String messageText) {
		this.context = context;
		this.resources = resources;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.messageText = messageText;
		// The dialog is posted to the UI thread so the callback can be built from any thread; a
		// null context skips the dialog entirely.
		if (context!=null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showDialog(context, canceledOnTouchOutside, messageText, true);
				}
			});
		}
	}

	// default showDialog == true
	public DefaultHttpCallback(Context context, boolean canceledOnTouchOutside, String messageText) {
		this.context = context;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.messageText = messageText;
		if (context!=null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showDialog(context, canceledOnTouchOutside, messageText, true);
				}
			});
		}
	}

	// user set showDialog
	public DefaultHttpCallback(Context context, boolean canceledOnTouchOutside, String messageText, boolean showDialog) {
		this.context = context;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.messageText = messageText;
		if (context!=null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showDialog(context, canceledOnTouchOutside, messageText, showDialog);
				}
			});
		}
	}
	
	/**
	 * Dismisses whichever dialog DialogUtils currently holds, which may have been shown by a
	 * different callback, since the dialog is shared.
	 */
	@Override
	public void dismissDialog(){
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtils.dismissDialog();
			}
		});
	}

	@Override
	public void failure(int code) {
		Log.e(TAG, "failure code:  " + code);
		// The switch may rewrite code before the message lookup below.
		switch (code) {
			case 1:
				// Code 1 while HttpUtils reports the network as connected is shown with the
				// error_0 message instead of error_1.
				if (HttpUtils.isNetConnected) {
					code = 0;
				}
				break;
			case 108:
			case 300:
			case 303:
			case 309:
				// relogin
				Intent intent = new Intent();
				// Implicit intent that carries ISRELOGIN true and the original code, so the login
				// screen can tell why it was opened.
				intent.setAction("com.velneren.watch.intent.action.LOGIN");
				Bundle bundle = new Bundle();
				bundle.putBoolean("ISRELOGIN", true);
				bundle.putInt("RELOGIN_CODE", code);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			case 111:
				// Code 111 deletes the binding row for the current baby id, clears and flushes the
				// stored id, then starts the switch-baby screen.
				String currentBabyId = AppConfig.getInstance().getDBValue("CurrentBabyId");
				BindedWatchDatabaseService bws = new BindedWatchDatabaseService(context);
				bws.deleteRecord(
						"bindWatchBabyId = ?",
						currentBabyId);
				AppConfig.getInstance().setDBValue("CurrentBabyId", "").flush();
				Intent switchBabyIntent = new Intent();
				switchBabyIntent.setAction("com.velneren.watch.intent.action.SWITCH_BABY");
				context.startActivity(switchBabyIntent);
				break;
			case 502:
				// Runs the server-selection service unless test mode is set.
				chooseFastestServer();
				break;
			default:
				break;
		}
		try {
			// Maps the final code to R.string.error_<code>, e.g. 303 gives error_303; a code with
			// no such string throws NoSuchFieldException, which is only printed, so no toast is
			// shown.
			Field field = R.string.class.getDeclaredField("error_" + code);
			// The field is static, so the object passed to getInt is ignored.
			final int filedId = field.getInt(field);
			if (context!=null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (resources == null) {
							Toast.makeText(context, filedId, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, resources.getString(filedId), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void chooseFastestServer() {
		// Test mode is the ISTEST entry in the TESTONLY preferences; a missing entry defaults to
		// NO, and any other value skips server selection.
		String isTest = context.getSharedPreferences("TESTONLY", 0).getString("ISTEST", "NO");
		if("NO".equalsIgnoreCase(isTest)){
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("com.velneren.watch.intent.action.SELECT_FAST_SERVER");
			// setPackage limits the service intent to this app's own package, which newer Android
			// requires before startService accepts it.
			serviceIntent.setPackage(context.getPackageName());
			context.startService(serviceIntent);
		}
	}
}
