/*
 * Settings screen that shows the bound email and whether it is verified, shows the size of the
 * on-device voice and picture caches, and sends taps on its rows to the email,
 * message-notification and map-choice screens or to a cache clear. On each resume, the email data
 * is read from the "USERINFO" preferences and shown at once. It is then refreshed from the server,
 * which writes the new values back to the same preferences and redraws. Clearing runs on a worker
 * thread while a handler-driven wait dialog covers it, and afterwards the cache size is measured
 * and shown again. init sets the preferences field that the email methods read, so it runs in
 * onCreate before the first onResume.
 */
package com.cysarix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysarix.main.BaseActivity;
import com.cysarix.utils.CacheUtils;
import com.cysarix.utils.CustomAlertDialogUtil;
import com.cysarix.utils.CustomWaitDialogUtil;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.logcat.logger.LogUtil;

import java.text.DecimalFormat;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private String versionName;
	private String email;
	/**
	 * Boxed flag, assigned from preferences in queryEmailFromLocal before showEmail unboxes it on
	 * every resume.
	 */
	private Boolean emailActive;
	private RelativeLayout   layout_email;
	private RelativeLayout 	 layout_message;
	private RelativeLayout   layout_clear;
    private RelativeLayout   layout_map;
    private TextView         tv_map_content,tv_total_cache,tv_email_content;
    private ImageView   	 iv_email_status;
	/**
	 * Whole megabytes, already rounded by getTotalCache; it picks the colour band in showCache.
	 */
	private double 			 totalCache = 0; 
	/**
	 * Written by the worker thread in clearCache and read by the handler on the UI thread, so
	 * volatile makes the change visible across threads.
	 */
	private volatile boolean isClearing = false;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.icon_back);
		getActionBar().setTitle(R.string.setting);
		init();
		initViews();				
		setListeners();
		showCache();
	}
	private void init(){
		sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
	}
	private void showCache(){
		totalCache = getTotalCache(); 
		// Bands: below 50 grey, 50 to below 100 the first red, 100 to below 200 the second red,
		// 200 or more the third red; e.g. 120 shows "120.0M" in the second red, since a double
		// concatenates with one decimal.
		if(totalCache < 50){
			tv_total_cache.setTextColor(getResources().getColor(R.color.text_font_grey));
			tv_total_cache.setText(totalCache+"M");
		}else if(totalCache < 100){
			tv_total_cache.setTextColor(getResources().getColor(R.color.text_font_red_0));
			tv_total_cache.setText(totalCache+"M");
		}else if(totalCache < 200){
			tv_total_cache.setTextColor(getResources().getColor(R.color.text_font_red_1));
			tv_total_cache.setText(totalCache+"M");
		}else{
			tv_total_cache.setTextColor(getResources().getColor(R.color.text_font_red_2));
			tv_total_cache.setText(totalCache+"M");
		}
	}
	@Override
	public void onResume(){
		// Stored values go on screen first so the row is filled immediately, and the network reply
		// then overwrites them.
		queryEmailFromLocal();
		showEmail();
		queryEmailFromNet();
		super.onResume();
	}
	private void queryEmailFromLocal(){
		// When nothing is saved yet, the defaults are an empty string and false, which showEmail
		// renders as a blank field.
		email = sp.getString("email", "");
		emailActive = sp.getBoolean("emailActive", false);
	}
	private void queryEmailFromNet(){
		HttpParamsBuild params = HttpParamsBuild.newBuilder()
				.putBaseParams()
				.build();
		HttpRequest.httpCall(this,  HttpURLConstant.RequestUrl.GET_EMAIL_STATE, params, new DefaultHttpCallback(null){

			@Override
			public void success(Map<String, Object> map) {
				LogUtil.i("info","checkEmail--success  map="+map);
				if(map != null){
					// String.valueOf turns a missing or null "email" entry into the text "null",
					// which showEmail treats the same as no email.
					email = String.valueOf(map.get("email"));
					// parseBoolean gives true only for "true" in any letter case, so a missing or
					// malformed value counts as unverified.
					emailActive = Boolean.parseBoolean(String.valueOf(map.get("emailActive")));
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("email", email);
					editor.putBoolean("emailActive", emailActive);
					// commit writes synchronously, so the next queryEmailFromLocal reads these
					// values.
					editor.commit();
				}
				// Views may only be touched on the UI thread, so the redraw is posted there; it
				// also runs when map is null, redrawing the values already held.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						showEmail();
					}
					
				});	
			}

			@Override
			public void failure(int code) {
				super.failure(code);
				LogUtil.i("info","checkEmail--failure code="+code);
				// On failure the screen keeps the values loaded from preferences in
				// queryEmailFromLocal.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						showEmail();
					}
					
				});
			}
			
		});
	}
	private void showEmail(){
		// Empty text or the literal "null" blanks the field, and the status icon is not changed in
		// that branch.
		if(TextUtils.isEmpty(email)||email.equals("null")){
			tv_email_content.setText("");
		}else{
			tv_email_content.setText(email);
			// Tick for a verified address, prompt icon otherwise.
			if(emailActive){
				iv_email_status.setBackgroundResource(R.drawable.ic_tick);
			}else{
				iv_email_status.setBackgroundResource(R.drawable.ic_prompt);
			}
		}
	}
	private void setListeners(){
		layout_email.setOnClickListener(this);
		layout_message.setOnClickListener(this);
		layout_clear.setOnClickListener(this);
		layout_map.setOnClickListener(this);
	}
	private void initViews() {
		layout_map = (RelativeLayout) findViewById(R.id.layout_map);
		layout_email = (RelativeLayout) findViewById(R.id.layout_email);
		layout_message = (RelativeLayout) findViewById(R.id.layout_message);
		layout_clear = (RelativeLayout) findViewById(R.id.layout_clear);
		tv_map_content = (TextView) findViewById(R.id.tv_map_content);
		tv_email_content = (TextView) findViewById(R.id.tv_email_content);
		tv_total_cache = (TextView) findViewById(R.id.tv_total_cache);
		iv_email_status = (ImageView) findViewById(R.id.iv_email_status);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens its own screen, except the cache row, which asks for confirmation first.
		switch (v.getId()) {
		case R.id.layout_email:			
			bindingEmail();
			break;
		case R.id.layout_map:			
			switchMap();
			break;
		case R.id.layout_message:
			messageNotify();
			break;
		case R.id.layout_clear:		
			clearCacheDialog();
			break;
		default:
			break;
		}
	}
	private void clearCacheDialog(){
		// Yes runs clearCache; No has a null listener, so it only closes the dialog.
		CustomAlertDialogUtil
				.obtainCysarixDialogBuilder(this, R.string.clear_cache,
						R.string.clear_dialog_content)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearCache();
							}
						})
				.setNegativeButton(R.string.no,null)
				.create().show();
	}
	private void clearCache(){
		CustomWaitDialogUtil.showWaitDialog(this, R.string.clearing, false);
		// Handler created on the UI thread, because clearCache is reached from a dialog click.
		// Message 1 fires after 1 s and closes the wait dialog if deletion has finished; otherwise
		// it queues message 4, which closes the dialog 4 s later whether or not deletion is done.
		// The dialog is therefore visible for about 1 to 5 seconds.
		new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						if(isClearing){
							sendEmptyMessageDelayed(4, 4000);
						}else{
							CustomWaitDialogUtil.stopWaitDialog();
						}
						break;
					case 4:
						CustomWaitDialogUtil.stopWaitDialog();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
			
		}.sendEmptyMessageDelayed(1, 1000);
		// These three paths must match the ones in getTotalCache, so that the size shown after
		// clearing covers the same directories.
		String dir_voice = Environment.getExternalStorageDirectory().getPath() + "/"+ "CysarixVoice";
		String dir_pic_local = Environment.getExternalStorageDirectory().getPath() + "/"
				+ "CysarixPicture";
		String dir_pic_net = Environment.getExternalStorageDirectory().getPath() + "/"
				+ "cysarix_new/imageCache";
		final String[] paths = {dir_voice,dir_pic_local,dir_pic_net};
		// Set before the worker starts, so the handler's first check at 1 s cannot read a stale
		// false.
		isClearing = true;
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Deleting files may take a while, so it runs off the UI thread.
				CacheUtils.clearFiles(paths);
				isClearing = false;
				// Back on the UI thread to re-measure the directories and recolour the size text.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						totalCache = getTotalCache();
						showCache();
					}

				});
			}

		}).start();
	}
	private double getTotalCache(){
		String dir_voice = Environment.getExternalStorageDirectory().getPath() + "/"
				+ "CysarixVoice";
		String dir_pic_local = Environment.getExternalStorageDirectory().getPath() + "/"
				+ "CysarixPicture";
		String dir_pic_net = Environment.getExternalStorageDirectory().getPath() + "/"
				+ "cysarix_new/imageCache";
		String[] paths = {dir_voice,dir_pic_local,dir_pic_net};
		// Byte total over the three directories, as summed by CacheUtils.getTotalCache.
		long total = CacheUtils.getTotalCache(paths);
		// Bytes to megabytes, e.g. 3,670,016 / 1,048,576 = 3.5.
		double d = Double.parseDouble(String.valueOf(total))/(1024*1024);
        // Pattern "#" rounds to a whole number with DecimalFormat's default half-even rounding:
        // 3.5 becomes "4" and 2.5 becomes "2".
        DecimalFormat df = new DecimalFormat("#");
        double dd = 0;
		// If the formatted text does not parse as a double, the method returns 0.
		try {
			dd = Double.parseDouble(df.format(d));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        return dd;
	}
	private void messageNotify(){
		Intent intent = new Intent(this,MessageNotifyActivity.class);
		startActivity(intent);
	}
	private void bindingEmail(){
		Intent intent = new Intent(this,EmailActivity.class);
		startActivity(intent);
	}
	private void switchMap(){
		Intent intent = new Intent(this,SwitchMapActivity.class);
		startActivity(intent);
	}
}
