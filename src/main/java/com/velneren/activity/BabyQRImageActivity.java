/*
 * Shows a QR code for the currently bound watch, along with the watch's SIM number and device
 * number. onCreate binds the views and calls getQRString, which loads the baby record for the
 * "CurrentBabyId" config value from the local database and then posts message 0 to mHandler. The
 * handler copies the phone and watch number out of that record and sets the shared static qrString
 * to the watch number. showQR then builds or reuses the bitmap and fills the labels. If no record
 * is found, the handler does nothing, so the image and labels keep their layout state.
 */
package com.velneren.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.zijunlin.Zxing.Demo.CreateQRImageUtils;

public class BabyQRImageActivity extends BaseActivity {
	
	private ImageView qrimage;
	/**
	 * Static, so a value set by one instance of this screen is still seen by later instances;
	 * while it is null, generateBitmap uses a fixed default text.
	 */
	private static String qrString;
	/**
	 * Cached per instance by generateBitmap and reused by showQR, so the QR image is built at most
	 * once unless a refresh is requested.
	 */
	public Bitmap bitmap = null;
	private String phoneOfWatch;
	private String watchNo;
	private BabyDataBean babyDataBean;
	private TextView tv_sim;
	private TextView tv_device_no;
	private BindedWatchDatabaseService ads;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(BabyQRImageActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrimage);
		this.getActionBar().setHomeButtonEnabled(true);
		qrimage = (ImageView) this.findViewById(R.id.iv_qrimage);
		tv_sim = (TextView) this.findViewById(R.id.tv_sim);
		tv_device_no = (TextView) this.findViewById(R.id.tv_device_no);
		
		getQRString();
	}

	/**
	 * 生成二维码Bitmap
	 * 
	 * @param context
	 * @param isRefresh
	 *            ,是否重新生成
	 * @return
	 */
	public Bitmap generateBitmap(Activity context, boolean isRefresh) {
		// Rebuilds only on request or when nothing is cached; otherwise the earlier bitmap is
		// returned even if qrString has changed since.
		if (isRefresh || bitmap == null) {
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay()
					.getMetrics(mDisplayMetrics);
			int W = mDisplayMetrics.widthPixels;
			if (qrString == null)
				qrString = "www.vendor.example";
			// The square side is five sixths of the screen width; for example, 1080 px gives 1080
			// - 180 = 900 px.
			bitmap = CreateQRImageUtils.createQRImage(qrString, W - W/6, W - W/6);
		}

		return bitmap;

	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * 显示二维码图片
	 */
	private void showQR() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int widthPixels = mDisplayMetrics.widthPixels;
		// Uses the cached bitmap when present, otherwise builds it once without forcing a refresh.
		qrimage.setImageBitmap(bitmap == null ? generateBitmap(this, false)
				: bitmap);
		
		// Each label is filled only when the record supplied a value; otherwise the layout's text
		// stays.
		if(phoneOfWatch != null)
        tv_sim.setText(getResources().getString(R.string.watch_sim_num) + ":" + phoneOfWatch);
		if(watchNo != null){
        tv_device_no.setText(getResources().getString(R.string.device_no) + ":" + watchNo);
		}
	
	}
	

	public void getQRString(){
		getBabyDataBean();
	}
	
	private void getBabyDataBean() {
		ads = new BindedWatchDatabaseService(this);
		// Looks up the single record whose bindWatchBabyId equals the stored current baby id;
		// babyDataBean is null when none matches.
		babyDataBean = ads.getSingleRecord(BabyDataBean.class,
				"bindWatchBabyId=?",
				AppConfig.getInstance().getDBValue("CurrentBabyId"));
		// Sent after the query, so the handler already sees babyDataBean set. mHandler uses the
		// no-argument constructor and so runs on the looper of the thread that built this
		// activity.
		mHandler.sendEmptyMessage(0);
	}
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(babyDataBean != null){
				phoneOfWatch = babyDataBean.getFullPhone();
				// Puts a space after the first three digits, e.g. "13812345678" becomes "138
				// 12345678"; a missing or shorter phone is shown as it is.
				if (phoneOfWatch != null && phoneOfWatch.length() >= 3)
					phoneOfWatch = phoneOfWatch.substring(0,3) + " " + phoneOfWatch.substring(3,phoneOfWatch.length());
				watchNo = babyDataBean.getBindWatchNo();
				// The QR content is the watch number only, not the phone.
				qrString = babyDataBean.getBindWatchNo();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// showQR is reached only through this path, so a missing record leaves the
						// screen without a QR image.
						showQR();
					}
				});
			}
		}
	};

	
}
