/*
 * Lets the user choose a new head image and upload it. The image comes from the gallery or a
 * camera shot, which is then run through the system crop activity at a 1:1 ratio and 350 by 350
 * pixels. onActivityResult routes on the request code: gallery and camera results go to crop, and
 * the crop result is shown in baby_img. The crop also writes the image to a fixed file under
 * external storage. Save uploads that file with the "bid" parameter; Cancel just finishes. Any
 * existing image passed in as "imageHeadPath" is loaded through Volley's ImageLoader when the
 * screen opens.
 */
package com.velneren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.common.widget.circleimage.CircularImage;
import com.velneren.config.AppConfig;
import com.velneren.watch.R;
import com.http.utils.GetHttpUtils;
import com.network.http.fileloadwithClient.HttpFileUpload;
import com.network.http.params.Params;

import java.io.File;

public class HeadImgSetActivity extends Activity implements View.OnClickListener {
	private CircularImage baby_img;
	private Button cancelSave,SaveHeadImg;

	/* 头像文件 */
	private static final String PHOTO_FILE_NAME = "bipbipimage";
	private static final String PHOTO_TEMP_NAME = "tempimage";
	private File tempFile;
	/* 请求识别码 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private Bitmap bitmap;
	private String filePath;
	private String TAG = "HeadImgSetActivity";
	private HttpFileUpload post;
	private ImageLoader imageLoader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("info", "HeadImgSetActivity.onCreate");
		Log.i("info", "HeadImgSetActivity.onCreate");
		Log.i("info", "HeadImgSetActivity.onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_headimage_set);
		baby_img = (CircularImage) findViewById(R.id.baby_img);
		cancelSave  = (Button) findViewById(R.id.cancel_set_img);
		SaveHeadImg = (Button) findViewById(R.id.save_img_set);
		cancelSave.setOnClickListener(this);
		SaveHeadImg.setOnClickListener(this);
		// Both the camera temp file and the cropped file live directly under the external storage
		// root, by fixed names.
		filePath = Environment.getExternalStorageDirectory().getPath();
		
		imageLoader = GetHttpUtils.getInstance(this).getImageLoader();
		// headimg0 serves as both Volley's placeholder while loading and the image shown on error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(baby_img, R.drawable.headimg0, R.drawable.headimg0);
		
		Bundle mainBundle = getIntent().getExtras();
		if(mainBundle!=null&& mainBundle.containsKey("imageHeadPath"))
		{
			// Without the "imageHeadPath" extra, nothing is requested and baby_img keeps its
			// layout image.
			imageLoader.get(mainBundle.getString("imageHeadPath"), listener);
		}
	}
	
	/**
	 * 获取相册命令
	 */
	public void getPicture(View view) {
		Intent intenttTemp = new Intent(Intent.ACTION_PICK);
		intenttTemp.setType("image/*");
		startActivityForResult(intenttTemp, PHOTO_REQUEST_GALLERY);
	}
	/**
	 * 获取拍照命令
	 */
	public void takePhoto(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断内存中是否有SD卡，有SD卡才往SD卡中保存图片
		if (hasSdcard()) {
			// When storage is not mounted, no output path is given. The camera result branch then
			// re-checks storage and shows a toast instead of cropping.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(filePath, PHOTO_TEMP_NAME)));
		}
		// 调用相机
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("info", "HeadImgSetActivity.onActivityResult");
		Log.i("info", "HeadImgSetActivity.onActivityResult");
		Log.i("info", "HeadImgSetActivity.onActivityResult");
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// 判断内存中是否有SD卡，有SD卡才往SD卡中保存图片
			if (resultCode != 0) {
				if (hasSdcard()) {
					tempFile = new File(filePath, PHOTO_TEMP_NAME);
					crop(Uri.fromFile(tempFile));
				} else{
					Toast.makeText(HeadImgSetActivity.this, R.string.can_not_save_image, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// A cancelled crop can come back with null data. The catch keeps that from ending
				// the activity and leaves the previous image on screen.
				bitmap = (Bitmap) data.getParcelableExtra("data");
				baby_img.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}

    /**
     * 调用系统的裁剪程序
     */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY是裁剪图片宽高
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("outputFormat", "JPEG");// 设置返回格式
		intent.putExtra("noFaceDetection", true);
		// The crop asks for both the returned bitmap, used for display, and a file at
		// PHOTO_FILE_NAME, used by saveHeadImg. The upload therefore depends on the crop having
		// written that file.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath,PHOTO_FILE_NAME)));
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

    /**
     * 检查SD卡是否存在
     */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)){ // 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 准备发送请求
	 */
	private void saveHeadImg(){
		// The upload reads the fixed crop path. Existence is the only check, so whatever file sits
		// there is what gets sent.
		final String Path = filePath + "/"+ PHOTO_FILE_NAME;
		// "bid" is the value AppConfig holds under "CurrentBabyId".
		Params httpParams = Params.newBuilder().putParam("bid", AppConfig.getInstance().getDBValue("CurrentBabyId")).service().build();
		File file=new File(Path);
		if(file.exists()){
			post= new HttpFileUpload(this, Path, httpParams);
			post.execute();
		}
		else
		{
			Toast.makeText(this, R.string.no_image_found, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_set_img:
			finish();
			break;
		case R.id.save_img_set:
			saveHeadImg();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		Log.i("info", "HeadImgSetActivsty.onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("info", "HeadImgSetActivsty.onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("info", "HeadImgSetActivsty.onDestroy");
		super.onDestroy();
	}
	
}
