/*
 * Shows a photo-source sheet with an optional preview of the current head image, and reports the
 * user's choice back to the caller. The choice is result code 103 with the extra
 * "android.intent.action.CAMERA_OR_GALLERY" set to 2 for the album or 1 for the camera. onCreate
 * must run init first, because showHead reads url and iv_head and setListeners needs the views it
 * finds.
 */
package com.cysarix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysarix.main.BaseActivity;
import com.velneren.watch.R;
import com.http.utils.HttpCoreUtils;

public class HeadImageTransparentActivity extends BaseActivity implements
		View.OnClickListener {

	private Button bt_cancel;
	private TextView tv_photo_album;
	private TextView tv_take_photo;
	private String url;
	private ImageView iv_head;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_image_transparent);
		init();
		setListeners();
		showHead();
	}

	private void showHead() {
		// TextUtils.isEmpty is true for both null and "", so a missing "url" extra also hides the
		// preview.
		if(TextUtils.isEmpty(url)){
			iv_head.setVisibility(View.GONE);
		}else{
			iv_head.setVisibility(View.VISIBLE);
			//设置头像
			imageLoader = HttpCoreUtils.getInstance(this).getImageLoader() ;
			// The same drawable is the default and the error image, so the placeholder stays
			// visible while loading and after a failed load.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_head,
					R.drawable.head_img_bg2, R.drawable.head_img_bg2);
			imageLoader.get(url, listener);
		}
	}

	private void setListeners() {
		bt_cancel.setOnClickListener(this);
		tv_photo_album.setOnClickListener(this);
		tv_take_photo.setOnClickListener(this);
	}

	private void init() {
		bt_cancel = (Button) this.findViewById(R.id.bt_cancel);
		tv_photo_album = (TextView) this.findViewById(R.id.tv_photo_album);
		tv_take_photo = (TextView) this.findViewById(R.id.tv_take_photo);
		iv_head = (ImageView) this.findViewById(R.id.iv_head);
		url = getIntent().getStringExtra("url");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			// Cancel finishes without calling setResult, so the caller receives Android's default
			// RESULT_CANCELED and no choice extra.
			this.finish();
			break;
		case R.id.tv_photo_album:
			Intent intent3 = new Intent();
			// 2：相册
			intent3.putExtra("android.intent.action.CAMERA_OR_GALLERY", 2);
			// Both choices use result code 103, so the caller can tell album from camera only by
			// the 1 or 2 in the extra.
			this.setResult(103, intent3);
			this.finish();
			break;
		case R.id.tv_take_photo:
			Intent intent4 = new Intent();
			// 1：拍照
			intent4.putExtra("android.intent.action.CAMERA_OR_GALLERY", 1);
			this.setResult(103, intent4);
			this.finish();
			break;
		}
	}

}
