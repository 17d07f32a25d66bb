/*
 * Builds toasts: picToast returns one cached, centred toast with an image beside its text, and
 * WarnToast builds a new toast from a custom layout shown at the top.
 */
package com.velneren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneren.watch.R;

public class ToastUtils {
	static Toast mToast = null;
	private static Context mContext;
	private static String processName = "";
	private static String topActivityName = "";

	public static Toast picToast(Context context,int msg, int pic) {
		// The cache is dropped when a different context is passed. With the same context the
		// cached toast comes back unchanged, so new msg and pic values are ignored.
		if (mContext != context) {
			mToast = null;
		}
		if (mToast == null) {
			mContext = context;
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
			LinearLayout toastView = (LinearLayout) mToast.getView();
			// Both sizes are in pixels: 500 wide by 250 high.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(500, 250);//设置 Toast 视图的宽和高
			toastView.setLayoutParams(params);
			ImageView imageCodeProject = new ImageView(context);
			imageCodeProject.setImageResource(pic);
			// Index 0 places the image ahead of the toast's own text view.
			toastView.addView(imageCodeProject, 0);
		}
		return mToast;
	}
	
	/**
	 * 警告信息（显示在顶部）
	 * 
	 * @param toastIcon
	 */
	@SuppressLint("ShowToast")
	public static Toast WarnToast(Context context, int toastIcon, CharSequence text, int duration) {
		if (context == null) {
			return null;
		}
		Toast toast = new Toast(context);
		LinearLayout root = (LinearLayout) View.inflate(context, R.layout.toast_layout, null);
		TextView tv = (TextView) root.findViewById(R.id.tv_toast);
		tv.setText(text);
		LinearLayout inner = (LinearLayout) root.findViewById(R.id.layout_inner);
		inner.setBackgroundResource(R.drawable.toast_bg);
		ImageView iv = (ImageView) root.findViewById(R.id.iv_toast);
		iv.setImageResource(toastIcon);
		toast = Toast.makeText(context, "", duration);
		// The toast spans the screen width at the top, 70 pixels down; setView swaps the empty
		// default text for the inflated layout.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 70);
		toast.setView(root);
		return toast;
	}

	public static Toast WarnToast(Context context, int toastIcon, int resId, int duration) {
		return WarnToast(context, toastIcon, context.getResources().getText(resId), duration);
	}

}
