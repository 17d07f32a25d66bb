/*
 * Shows the watch SIM's data and voice plan: term dates, used versus total amounts, and two
 * animated progress bars. onCreate fills the labels with "--" and calls getCallPackages, which
 * posts the current baby id to the GET_TERMINAL service. On success, the "terminalUsage" entry is
 * converted to SimData and passed to showDetails on the UI thread; if that entry is absent, a
 * failure toast is shown. showDetails divides the data figures by 1024*1024 (shown with "M") and
 * the voice figures by 60 (shown as minutes), then hands them to setAnim.
 */
package com.velneren.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.velneren.config.AppConfig;
import com.velneren.databeans.SimData;
import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CallPackagesActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_package_data_detail;
	private TextView tv_package_voice_detail;
	private TextView tv_package_type_detail;
	private TextView tv_package_start_date;
	private TextView tv_package_end_date;
	private ProgressBar bar_data;
	private ProgressBar bar_voice;
	private TextView tv_data_volume;
	private TextView tv_voice_volume;
	private Button buy_data;
	private Button buy_voice;
	private SimData terminalDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(CallPackagesActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callpackages);
		this.getActionBar().setHomeButtonEnabled(true);
		initViews();
		getCallPackages();
	}

	private void initViews() {
		tv_package_type_detail = (TextView) this.findViewById(R.id.tv_package_type_detail);
		tv_package_data_detail = (TextView) this.findViewById(R.id.tv_package_data_detail);
		tv_package_voice_detail = (TextView) this.findViewById(R.id.tv_package_voice_detail);
		tv_package_start_date = (TextView) this.findViewById(R.id.tv_package_start_date);
		tv_package_end_date = (TextView) this.findViewById(R.id.tv_package_end_date);
		bar_data = (ProgressBar) this.findViewById(R.id.bar_data);
		bar_voice = (ProgressBar) this.findViewById(R.id.bar_voice);
		tv_data_volume = (TextView) this.findViewById(R.id.tv_data_value);
		tv_voice_volume = (TextView) this.findViewById(R.id.tv_voice_value);
		tv_package_type_detail.setText(R.string.watch_call_packages_type_detail);
		tv_package_voice_detail.setText( "--" + getResources().getString(R.string.watch_call_packages_minutes));
		tv_package_data_detail.setText( "--M") ;
		buy_data = (Button) this.findViewById(R.id.buy_data);
		buy_voice = (Button) this.findViewById(R.id.buy_voice);
		buy_voice.setOnClickListener(this);
	}

	/**
	 * The bar always runs from 0 to 100; max only scales the percentage. Zero progress sets 0 at
	 * once. Otherwise a background thread raises the bar by one every 20 ms up to the percentage;
	 * for example, 25 takes 26 steps, about half a second.
	 */
	private void setAnim(final ProgressBar bar, final int max,
			final int progress) {
		bar.setMax(100);

		if (progress == 0) {
			bar.setProgress(0);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Percentage of max, e.g. 30 of 120 gives 25. Any non-zero use below 3% is
					// drawn as 2% so it stays visible. A max of 0 counts as 0%.
					int pro = max == 0 ? 0 : progress * 100 / max;
					if(pro < 3){
						pro = 2;
					}
					// Inclusive bound, so the bar ends exactly on the computed percentage.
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
	}
	
	private void getCallPackages(){
		// Sends the current baby id together with a fixed "iccid" value.
		Params params = Params.newBuilder()
				.service()
				.putParam("did",AppConfig.getInstance().getDBValue("CurrentBabyId"))
				.putParam("iccid", "8900000000000000001")
				.build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.GET_TERMINAL, params, new DefaultHttpCallback(this,false,"",true){

			@Override
			public void success(Map<String, Object> data_gd) {
				Log.i("info","套餐查询成功");
				// A reply without "terminalUsage" is shown to the user as a failure, even though
				// the call itself succeeded.
				if(data_gd.get("terminalUsage") != null){
					String json  = JsonUtil.objectToJson(data_gd.get("terminalUsage"));
					terminalDetail = JsonUtil.jsonToObject(json, SimData.class);
					// Views are changed only through runOnUiThread.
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
							Toast.makeText(CallPackagesActivity.this, R.string.watch_call_packages_failure, Toast.LENGTH_SHORT).show();
							
						}
					});
				}
				
			}
			
			@Override
			public void failure(int statusCode) {
				super.failure(statusCode);
				Log.i("info","套餐查询shibai");
			}
		});
	}

	private void showDetails(SimData sd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// The term dates are epoch milliseconds, formatted as year-month-day.
		Date termStartDate = new Date(sd.getTermStartDate().longValue());
		Date termEndDate = new Date(sd.getTermEndDate().longValue());
		String start = f.format(termStartDate);
		String end = f.format(termEndDate);
		
		// Integer division drops the remainder; for example, 52,428,800 gives 50.
		int total_data = sd.getTotalData().intValue() / (1024 * 1024);
		// Usage is also divided as an int before becoming a double; for example, 15,728,640 gives
		// 15, displayed as 15.0.
		double billable_data = Double.parseDouble(String.valueOf(sd.getTotalDataUsage().intValue() / (1024 * 1024)));
		BigDecimal b = new BigDecimal(billable_data);
		billable_data = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		double d = total_data - billable_data;
		
		int total_voice = sd.getTotalVoice().intValue() / 60;
		// The usage arrives as a string, so a non-numeric value makes parseInt throw
		// NumberFormatException.
		int billable_voice = Integer.parseInt(sd.getTotalVoiceUsage());
		// Rounds seconds up to whole minutes; for example, 120 gives 2 and 121 gives 3.
		if(billable_voice % 60 == 0){
			billable_voice = billable_voice/ 60;
		} else {
			billable_voice = (billable_voice/ 60) +1;
		}
		int i = total_voice - billable_voice ;
		
		tv_package_start_date.setText(start);
		tv_package_end_date.setText(end);
		tv_data_volume.setText(billable_data + "/"+ total_data);
		tv_voice_volume.setText(billable_voice + "/"+ total_voice);
		tv_package_voice_detail.setText( total_voice + getResources().getString(R.string.watch_call_packages_minutes));
		tv_package_data_detail.setText(String.valueOf(total_data) + "M");
		
		// The data bar gets whole used megabytes against the total; the voice bar gets rounded-up
		// minutes.
		setAnim(bar_data, total_data, (int) billable_data);
		setAnim(bar_voice, total_voice, billable_voice);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buy_voice:
			startActivity(PaymentActivity.class);
			break;
		}
	}
}
