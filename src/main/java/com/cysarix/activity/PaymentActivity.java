/*
 * Opens a payment web page for the selected device in a WebView. The device is looked up by the
 * cached "babyId", and its stored phone number and the cached "uid" are placed in the page's query
 * string.
 */
package com.cysarix.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cysarix.databeans.BabyListBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.cysarix.main.ImmersiveMode;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class PaymentActivity extends BaseActivity implements View.OnClickListener{
	
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;
	private BabyListBean babyListBean;
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ImmersiveMode.setImmersiveMode(this);
		setContentView(R.layout.activity_payment);
		getActionBar().setHomeButtonEnabled(true);
		webview = (WebView) findViewById(R.id.webView);
		babyListDao = ((DBHelper)getHelper()).getBabyListDao();
		// The cached "babyId" must parse as a long that keys a stored BabyListBean row, because
		// its phone number is read from the result right after.
		babyListBean = babyListDao.queryForId(Long.parseLong(BipApplication.getInstance().getCacheData("babyId")));
		String phone = babyListBean.getFullPhone();
		// Only the plus sign is removed, so a stored number like "+1555" is sent as "1555".
		phone = phone.replace("+", "");
		String uid = BipApplication.getInstance().getCacheData("uid");
	    String url = "http://payment.vendor.example/device/voice?phone="+phone+"&userId=" + uid;
	    webview.loadUrl(url);
	    WebSettings set=webview.getSettings();
	    // JavaScript is switched on for the page's scripts.
	    set.setJavaScriptEnabled(true);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		default:
			break;
		}
	}
	
}
