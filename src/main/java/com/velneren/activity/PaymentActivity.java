/*
 * Opens a payment web page for the current baby's watch in a WebView, passing the watch phone
 * number and the family user id as query parameters, with JavaScript enabled.
 */
package com.velneren.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		getActionBar().setHomeButtonEnabled(true);

		webview = (WebView) findViewById(R.id.webView);

		BindedWatchDatabaseService ads = new BindedWatchDatabaseService(this);
		// A record for the current baby must exist, because its phone is read without a check. The
		// plus sign is stripped, so "+123" is sent as "123".
		BabyDataBean babyDataBean = ads.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", AppConfig.getInstance().getDBValue(
				"CurrentBabyId"));

		String phone = babyDataBean.getFullPhone().replace("+", "");
		String userId = AppConfig.getInstance().getDBValue("FamilyUserId");

		String url = "https://payment.brightwatch.example/device/voice?phone=" + phone + "&userId=" + userId;

		webview.loadUrl(url);
		WebSettings webviewsetting = webview.getSettings();

		webviewsetting.setJavaScriptEnabled(true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}

	}

}
