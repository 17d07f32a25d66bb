/*
 * Shows the selected watch's SIM plan: its term dates and how much data and voice have been used
 * out of the total. onCreate reads the cached babyId, binds the views with placeholder text and
 * then requests the terminal usage. The reply is parsed into SimData, and showDetails, run on the
 * UI thread, converts bytes to megabytes and seconds to minutes. It then fills the labels and
 * starts one progress animation per bar. Only the buy-voice button has a click listener, and it
 * opens the payment screen.
 */
package com.cysarix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cysarix.databeans.SimData;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CallPackagesActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_package_type_detail;
	private TextView tv_package_data_detail;
	private TextView tv_package_voice_detail;
	private TextView tv_package_start_date;
	private TextView tv_package_end_date;
	private ProgressBar bar_data;
	private ProgressBar bar_voice;
	/**
	 * Device id for the request, read from the application cache in init.
	 */
	private String bid;
	/**
	 * Last parsed usage reply, held in a field so the UI-thread runnable can pass it to
	 * showDetails.
	 */
	private SimData terminalDetail;
	private TextView tv_data_volume;
	private TextView tv_voice_volume;
	private Button buy_data;
	private Button buy_voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callpackages);
		// init must run before getCallPackages because the request needs bid, and initViews before
		// it so the reply has views to fill.
		init();
		initViews();
		getCallPackages();
	}

	private void init() {
		bid = BipApplication.getInstance().getCacheData("babyId");
	}

	private void initViews() {
		tv_package_type_detail = (TextView) findViewById(R.id.tv_package_type_detail);
		tv_package_data_detail = (TextView) findViewById(R.id.tv_package_data_detail);
		tv_package_voice_detail = (TextView) findViewById(R.id.tv_package_voice_detail);
		tv_package_start_date = (TextView) findViewById(R.id.tv_package_start_date);
		tv_package_end_date = (TextView) findViewById(R.id.tv_package_end_date);
		bar_data = (ProgressBar) findViewById(R.id.bar_data);
		bar_voice = (ProgressBar) findViewById(R.id.bar_voice);
		tv_data_volume = (TextView) findViewById(R.id.tv_data_value);
		tv_voice_volume = (TextView) findViewById(R.id.tv_voice_value);
		tv_package_type_detail.setText(R.string.watch_call_packages_type_detail);
		tv_package_voice_detail.setText("--" + getResources().getString(R.string.watch_call_packages_minutes));
		tv_package_data_detail.setText("--M");
		buy_data = (Button) findViewById(R.id.buy_data);
		buy_voice = (Button) findViewById(R.id.buy_voice);
		buy_voice.setOnClickListener(this);
	}

	/**
	 * Animates the bar from 0 up to the share of max, in percent, one step every 20 ms. For
	 * example max 500 and progress 125 give 25, which takes about 0.5 s. A max of 0 leaves the
	 * bar at 0.
	 */
	private void setAnim(final ProgressBar bar, final int max, final int progress) {
		bar.setMax(100);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Integer arithmetic truncates: 3 of 7 gives 300 / 7 = 42. The loop runs i =
				// 0..pro inclusive, so it makes pro + 1 steps of 20 ms.
				int pro = max == 0 ? 0 : progress * 100 / max;
				for (int i = 0; i <= pro; i++) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bar.setProgress(i);
				}
			}
		}).start();
	}

	/**
	 * Requests usage for the device together with a fixed iccid value. When terminalUsage is
	 * present it is round-tripped through JSON text into SimData; when absent a failure toast is
	 * shown. Both branches move to the UI thread before touching views.
	 */
	private void getCallPackages() {
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams().putParam("did", bid)
				.putParam("iccid", "8962100012749482141")
				.build();
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.GET_TERMINAL, params, new DefaultHttpCallback(this) {
			@Override
			public void success(Map<String, Object> data) {
				if (data.get("terminalUsage") != null) {
					String json = JSON.toJSONString(data.get("terminalUsage"));
					terminalDetail = JSON.parseObject(json, SimData.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDetails(terminalDetail);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CallPackagesActivity.this, R.string.watch_call_packages_failure,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	// 设置流量详细
	@SuppressWarnings("deprecation")
	private void showDetails(SimData terminalDetail) {
		// Term dates arrive as epoch milliseconds and are formatted as yyyy-MM-dd in the device's
		// default time zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date termStartDate = new Date(terminalDetail.getTermStartDate().longValue());
		Date termEndDate = new Date(terminalDetail.getTermEndDate().longValue());
		String start = f.format(termStartDate);
		String end = f.format(termEndDate);

		// Sizes arrive in bytes, and integer division floors them to whole megabytes, e.g.
		// 1,610,612,736 bytes gives 1536.
		int totalData = terminalDetail.getTotalData().intValue() / (1024 * 1024);
		// Usage is floored to whole megabytes before it becomes a double, so the two-decimal
		// rounding keeps a whole number: 5,767,168 bytes (5.5 MB) shows as 5.0.
		double billableData = Double.parseDouble(String.valueOf(terminalDetail.getTotalDataUsage().intValue() / (1024 * 1024)));

		BigDecimal b = new BigDecimal(billableData);
		billableData = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		double billableData2 = (double) totalData - billableData;

		// 设置通话详细
		int totalVoice = terminalDetail.getTotalVoice().intValue() / 60;
		// Total voice is floored from seconds to minutes. Used seconds are parsed from a string
		// and rounded up to whole minutes, so 121 s gives 3 and 120 s gives 2. A non-numeric
		// string throws NumberFormatException here.
		int billableVoice = Integer.parseInt(terminalDetail.getTotalVoiceUsage());
		int billableVoice2 = billableVoice;
		if (billableVoice % 60 == 0) {
			billableVoice2 = billableVoice / 60;
		} else {
			billableVoice2 = billableVoice / 60 + 1;
		}
		int remainerVoice = totalVoice - billableVoice2;

		tv_package_start_date.setText(start);
		tv_package_end_date.setText(end);
		// Labels read used/total, e.g. 5.0/1536 for data and 3/100 for voice.
		tv_data_volume.setText(billableData + "/" + totalData);
		tv_voice_volume.setText(billableVoice2 + "/" + totalVoice);
		tv_package_voice_detail.setText(String.valueOf(String.valueOf(totalVoice))
				+ getResources().getString(R.string.watch_call_packages_minutes));
		tv_package_data_detail.setText(String.valueOf(String.valueOf(totalData)) + "M");
		// billableData is cast back to int for the percentage, and each bar animates on its own
		// thread.
		setAnim(bar_data, totalData, (int) billableData);
		setAnim(bar_voice, totalVoice, billableVoice2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_voice:
			startActivity(PaymentActivity.class);
			break;

		default:
			break;
		}
	}
}
