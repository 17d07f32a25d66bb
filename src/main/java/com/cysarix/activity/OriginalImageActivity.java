/*
 * Shows one image full screen with PhotoView zooming. The image comes from a local file when a
 * "path" extra is given, and otherwise from the "url" extra through the shared ImageLoader. A tap
 * on the image and the back key both close the screen with the same fade transition.
 */
package com.cysarix.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.cysarix.findmoment.PhotoViewAttacher;
import com.cysarix.publishmoment.PhotoView;
import com.velneren.watch.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OriginalImageActivity extends Activity{

	private PhotoView iv_original_image;
	private String url;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_original_image);
		
		init();
		setListeners();
	}
	
	private void setListeners() {
		// Any tap on the view closes the screen. overridePendingTransition comes after finish() so
		// the fade pair replaces the default exit animation.
		iv_original_image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
				overridePendingTransition(R.anim.activity_enter_alpha, R.anim.activity_exit_alpha);
			}
		});
		
	}

	private String path;
	private long mLastUpTime;
	private long mCurrentDownTime;
	
	private void init() {
		iv_original_image = (PhotoView) findViewById(R.id.iv_original_image);
		url = getIntent().getStringExtra("url");
		path = getIntent().getStringExtra("path");
		// A missing or empty "path" falls back to the remote "url". A non-empty path wins even
		// when a url is also supplied, and decodeFile reads it at full size on the calling thread.
		if(TextUtils.isEmpty(path))
			ImageLoader.getInstance().displayImage(url, iv_original_image);
		else
			iv_original_image.setImageBitmap(BitmapFactory.decodeFile(path));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed by returning true, so the default back handling does not also run.
		// Every other key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.activity_enter_alpha, R.anim.activity_exit_alpha);
			result = true;
		}else {
			result =  super.onKeyDown(keyCode, event);;
		}
		return result;
	}
	
}
