/*
 * Builds an AlertDialog.Builder whose body is the inflated custom_alert_dialog layout, with a
 * title and a content text. Each overload turns its resource IDs into strings with getString and
 * passes them to the three-argument String version, which fills the views and sets the layout as
 * the builder's view. The builder is returned unfinished, so callers still add buttons and call
 * create or show.
 */
package com.cysarix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velneren.watch.R;

public class CustomAlertDialogUtil {
	
	public static AlertDialog.Builder obtainCysarixDialogBuilder(Context context, String title, String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.custom_alert_dialog, null);
        TextView tv_title = (TextView)v.findViewById(R.id.title);
        TextView tv_content = (TextView)v.findViewById(R.id.content);
        tv_content.setText(content);
        // Content is always set. The title is shown only when both texts are non-empty and hidden
        // when only the title is empty; an empty content leaves the title view as the layout
        // defines it.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
			tv_title.setText(title);
		}else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
			tv_title.setVisibility(View.GONE);
		}
        builder.setView(v);
        return builder;
	}
	
	public static AlertDialog.Builder obtainCysarixDialogBuilder(Context context, int titleId, int contentId){
	        AlertDialog.Builder builder = obtainCysarixDialogBuilder(context, context.getResources().getString(titleId), context.getResources().getString(contentId));
	        return builder;
	}
	
	public static AlertDialog.Builder obtainCysarixDialogBuilder(Context context, String title, int contentId){
        AlertDialog.Builder builder = obtainCysarixDialogBuilder(context, title, context.getResources().getString(contentId));
        return builder;
	}
	
	public static AlertDialog.Builder obtainCysarixDialogBuilder(Context context, int titleId, String content){
        AlertDialog.Builder builder = obtainCysarixDialogBuilder(context, context.getResources().getString(titleId), content);
        return builder;
	}
	
	public static AlertDialog.Builder obtainCysarixDialogBuilder(Context context, String content){
        // A null title makes the hidden-title branch apply whenever the content is non-empty.
        AlertDialog.Builder builder = obtainCysarixDialogBuilder(context, null, content);
        return builder;
	}
	
	public static AlertDialog.Builder obtainCysarixDialogBuilder(Context context, int contentId){
        AlertDialog.Builder builder = obtainCysarixDialogBuilder(context, null, context.getResources().getString(contentId));
        return builder;
	}
	
	
}
