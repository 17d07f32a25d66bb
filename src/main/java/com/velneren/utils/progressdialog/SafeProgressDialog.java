/*
 * Subclasses ProgressDialog and only forwards the context to its constructor.
 */
package com.velneren.utils.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求等待框
 */
public class SafeProgressDialog extends ProgressDialog {

	public SafeProgressDialog(Context context) {
		super(context);
	}
}
