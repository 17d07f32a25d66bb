/*
 * Keeps at most one progress dialog for the whole app in a static field: showDialog creates it
 * only when none is held, and dismissDialog closes and forgets it.
 */
package com.velneren.utils.progressdialog;

import android.content.Context;
import android.text.TextUtils;

import com.velneren.watch.R;

public class DialogUtils {
	private static SafeProgressDialog progDialog = null;
	private static Context mContext;
	private static String TAG = "DialogUtils";

	public static void showDialog(Context context, boolean canceledOnTouchOutside, String messageText, boolean showDialog) {
		// A show while a dialog is already held is ignored, so overlapping requests share one
		// dialog.
		if (showDialog && progDialog == null
				&& context != null) {
			// A null or empty message falls back to the default waiting string.
			if (TextUtils.isEmpty(messageText)) {
				messageText = context.getResources().getString(R.string.net_process_waiting);
			}
			progDialog = new SafeProgressDialog(context);
			progDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(true);
			progDialog.setCancelable(true);
			progDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			progDialog.setMessage(messageText);
			if(!progDialog.isShowing()){
				progDialog.show();
			}
		}
	}

	public static void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
			// Clearing the field lets the next showDialog create a new dialog.
			progDialog = null;
		}
	}
}
