/*
 * Reports whether a connected network exists, using an application context and a
 * ConnectivityManager fetched once when the class loads.
 */
package com.cysarix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.velneren.application.VelnerenWatchApplication;
import com.velneren.watch.R;

/**
 * 网络相关工具类
 */
public class NetWorkUtils {

	private static Context context = VelnerenWatchApplication.getInstance().getApplicationContext();
	private static ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * 是否有网络可用
	 * 
	 * @return true or false
	 */
	public static boolean isNetWorkAvailable() {
		boolean result = false;
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Returns true only when an active network exists and is connected; a missing manager
			// shows an error toast and returns false.
			if (info != null && info.isConnected()) {
				result = true;
			}
		} else {
			Toast.makeText(context, R.string.error_1, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

}
