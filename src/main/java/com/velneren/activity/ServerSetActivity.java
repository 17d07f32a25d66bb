/*
 * Picks the server index used by the HTTP layer. Tapping a row of the fixed list passes the row's
 * position to HttpURLConstant.setTestUrl. Long-pressing the set_test area passes 3 and stores
 * ISTEST as YES in the TESTONLY preferences; long-pressing cancel_test passes 111 and stores NO. A
 * text view lists the current server and every other entry read from the currentServerSP
 * preferences.
 */
package com.velneren.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velneren.utils.ChenJinShi;
import com.velneren.watch.R;
import com.network.http.HttpURLConstant;

import java.util.Map;

public class ServerSetActivity extends Activity implements
		AdapterView.OnItemClickListener,View.OnClickListener,View.OnLongClickListener {
	private ListView safeListView;
	private LinearLayout setTest,cancelTest;
	private TextView tv_server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serverset_activity);

		getActionBar().setHomeButtonEnabled(true);

		setTest = (LinearLayout) findViewById(R.id.set_test);
		setTest.setOnLongClickListener(this);
		cancelTest = (LinearLayout) findViewById(R.id.cancel_test);
		cancelTest.setOnLongClickListener(this);
		safeListView = (ListView) findViewById(R.id.bindwatch_list);
		safeListView.setOnItemClickListener(this);
		
		// The list rows are the strs entries in order, so row position equals array index.
		safeListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, strs));

		tv_server = (TextView) findViewById(R.id.current_server);
		showServer();
	}
	/**
	 * currentServer shows as the text "null" when it is unset. It is removed from the map, so the
	 * second block lists only the other preference entries.
	 */
	private void showServer() {
		SharedPreferences sp = getSharedPreferences(
				"currentServerSP",
				Activity.MODE_PRIVATE);
		String currentServer = sp.getString(
				"currentServer",
				"null");

		Map<String, ?> servers = sp.getAll();
		servers.remove("currentServer");
		String txt = "当前服务器(测试版此内容无效)--->\n" + currentServer + "\n";
		if (servers != null) {
			txt += "所有服务器详情(测试版此内容无效)--->\n" + servers.toString();
		}
		tv_server.setText(txt);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	/**
	 * Each row's position is the index handed to setTestUrl, so reordering these entries changes
	 * what each row selects.
	 */
	private static final String strs[] = {
		"http://appapi.vendor-one.example",
		"http://appapi.vendor-one.example",
		"http://192.168.100.30:8080/appServer",
		"testappapi.vendor-two.example[内部测试]",
		"http://192.168.100.110:8080/appServer[王测试]"
		};

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Only the index is passed; nothing is saved to preferences and no confirmation is shown.
		HttpURLConstant.setTestUrl(position);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.set_test:
			HttpURLConstant.setTestUrl(3);
			SharedPreferences settings1 = getSharedPreferences("TESTONLY", MODE_PRIVATE);
			SharedPreferences.Editor editor1 = settings1.edit();
			editor1.putString("ISTEST", "YES");
			// commit writes the flag synchronously before the toast appears.
			editor1.commit();
			Toast.makeText(this, "激活成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.cancel_test:
			// This index is what the cancel action hands to setTestUrl, alongside storing NO.
			HttpURLConstant.setTestUrl(111);
			SharedPreferences settings2 = getSharedPreferences("TESTONLY", MODE_PRIVATE);
			SharedPreferences.Editor editor2 = settings2.edit();
			editor2.putString("ISTEST", "NO");
			editor2.commit();
			Toast.makeText(this, "取消激活成功", Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}
