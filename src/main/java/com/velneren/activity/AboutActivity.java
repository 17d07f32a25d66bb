/*
 * Shows an about screen with the app version and five tappable rows, each of which either opens a
 * URI with an ACTION_VIEW intent or starts an email chooser. onCreate wires the rows to onClick,
 * then calls init. init fills the website, service mail and privacy fields that onClick later
 * passes to visitWeb or sendEmail, so it must run before any row can be tapped.
 */
package com.velneren.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneren.application.VelnerenWatchApplication;
import com.velneren.config.AppConfig;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView version;
	private RelativeLayout lot_score, lot_webstation, loc_email, loc_weibo, loc_protocol;
	private String  serviceMail, website, privacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getActionBar().setHomeButtonEnabled(true);
		version = (TextView) findViewById(R.id.tv_about_version);
		lot_score = (RelativeLayout) findViewById(R.id.lot_about_score);
		lot_score.setOnClickListener(this);
		lot_webstation = (RelativeLayout) findViewById(R.id.lot_about_webstation);
		lot_webstation.setOnClickListener(this);
		loc_email = (RelativeLayout) findViewById(R.id.lot_about_email);
		loc_email.setOnClickListener(this);
		loc_weibo = (RelativeLayout) findViewById(R.id.lot_about_weibo);
		loc_weibo.setOnClickListener(this);
		loc_protocol = (RelativeLayout) findViewById(R.id.lot_about_protocol);
		loc_protocol.setOnClickListener(this);
		init();
		version.setText("Cysarix V" + VelnerenWatchApplication.getAppVersionName(this));

	}

	private void init() {
	    // Both values are read once here and kept in fields; onClick uses these copies rather than
	    // asking AppConfig again.
	    website =AppConfig.getInstance().getFileValue("website");
	    serviceMail = AppConfig.getInstance().getFileValue("serviceMail");
		privacy =getResources().getString(R.string.protocol_website);
		// Fill the language placeholder of the privacy URL from the current locale's country
		String country = VelnerenWatchApplication.getInstance().getResources().getConfiguration().locale.getCountry();
		// Only the locale's country code is compared, ignoring case. For example, country "IN"
		// matches the third branch and gives "in", "US" gives "en_US", and any country not listed
		// falls back to zh_CN, the same as "CN".
		if (country.equalsIgnoreCase("CN")) {
			privacy = privacy.replace("${language}", "zh_CN");
			
		} else if (country.equalsIgnoreCase("US")) {
			privacy =  privacy.replace("${language}", "en_US");
			
		} else if (country.equalsIgnoreCase("in")) {
			privacy =  privacy.replace("${language}", "in");
		} else {
			privacy =  privacy.replace("${language}", "zh_CN");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lot_about_score:
			visitWeb("https://play.google.com/store/apps/details?id=com.velneren.watch");
			break;
		case R.id.lot_about_webstation:
			visitWeb(website);
			break;
		case R.id.lot_about_email:
			sendEmail(serviceMail);
			break;
		case R.id.lot_about_weibo:
			visitWeb("http://www.watchmaker.example");
			break;
		case R.id.lot_about_protocol:
			visitWeb(privacy);
			break;

		default:
			break;
		}
	}

	/**
	 * Uri.parse does not check the string, so the URL is handed to whatever app handles
	 * ACTION_VIEW exactly as given.
	 */
	private void visitWeb(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * EXTRA_EMAIL takes a String array, so the single address is wrapped in a one-element array.
	 * The chooser makes the user pick a mail app on each send.
	 */
	private void sendEmail(String email) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("plain/text");
		String[] emailReciver = new String[]{email};
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.please_select)));
	}
}
