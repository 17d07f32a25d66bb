/*
 * Lists the current baby's safe areas and lets the user add, edit or delete them. Every onResume
 * fetches the list from the server. The callback stores the parsed beans in safeAreaDataBeans and
 * sends message 0 to uiHandler, which hands the list to the adapter. Tapping a row or the add bar
 * opens a map editor chosen by the cached areaCode. A long press asks for confirmation, deletes on
 * the server, then fetches again. The click handlers read safeAreaDataBeans for the size limit and
 * for row lookup.
 */
package com.cysarix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cysarix.adapter.SafeAreaListAdapter;
import com.cysarix.databeans.SafeAreaDataBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.cysarix.map.amap.AddSafeAreaActivity_Amap;
import com.cysarix.map.gmap.AddSafeAreaActivity_Gmap;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全区域列表Activity
 */
public class SafeAreaListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	private LinearLayout tv_family_add;
	private ListView safeListView;
	private SafeAreaListAdapter safeAreaListAdapter;
	private String currentBid;
	/**
	 * Null until the first successful fetch; list positions index into it because the adapter is
	 * given this same list.
	 */
	private List<SafeAreaDataBean> safeAreaDataBeans;

	private final String TAG = "SafeAreaFragment";

	// Handler机制更新列表
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				safeAreaListAdapter.setSafeAreas(safeAreaDataBeans);
				safeAreaListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safearea_list_layout);
		getActionBar().setHomeButtonEnabled(true);
		setTitle(R.string.safe_area_label);
		safeListView = (ListView) findViewById(R.id.safe_area_list);
		safeListView.setOnItemClickListener(this);
		safeListView.setOnItemLongClickListener(this);
		safeAreaListAdapter = new SafeAreaListAdapter(SafeAreaListActivity.this);
		tv_family_add = (LinearLayout) findViewById(R.id.tv_family_add);
		tv_family_add.setOnClickListener(this);
		currentBid = BipApplication.getInstance().getCacheData(
				"babyId");
		safeListView.setAdapter(safeAreaListAdapter);

	}

	/**
	 * 请求服务器更新安全区域列表,开始界面载入列表
	 */
	private void updateSafeAreaList() {

		HttpParamsBuild httpParamsBuild = HttpParamsBuild.newBuilder()
				.putParam("did", BipApplication.getInstance().getCacheData("babyId"))
				.putBaseParams().build();

		HttpRequest.httpCall(this,
				HttpURLConstant.RequestUrl.SAFE_AREA_LIST, httpParamsBuild,
				new DefaultHttpCallback(this, false) {
					@Override
					public void success(Map<String, Object> data) {
						// The regions value is turned into a string and parsed again with org.json
						// to reach its content array; if parsing fails or content is absent,
						// jsonArray stays null and the old list is kept.
						String jsonObj = data.get("regions").toString();
						JSONArray jsonArray = null;
						try {
							jsonArray = new JSONObject(jsonObj)
									.getJSONArray("content");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonArray == null) {
							return;
						}
						// fastjson maps each element of the content array onto a SafeAreaDataBean.
						safeAreaDataBeans = JSON.parseArray(
								jsonArray.toString(), SafeAreaDataBean.class);
						// 列表为空时也要刷新，删除最后一条后不再显示旧数据
						uiHandler.sendEmptyMessage(0);
						
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_family_add:
			
			//安全区域设置上限20
			if (safeAreaDataBeans != null && (safeAreaDataBeans.size() > 19)){
				Toast.makeText(this, R.string.safe_area_number_limited, Toast.LENGTH_LONG).show();
				return;
			}
			
			//传入-1表示新增一条安全区域
			add_EditSafeArea(-1);
			break;
		}
	}

	/**
	 * 添加或编辑一条安全区域，国内用高德地图，其他用谷歌地图
	 * 
	 * @param index
	 *            -1表示新增，其他表示safeAreaDataBeans中的对应顺序
	 */
	private void add_EditSafeArea(int index) {
		Intent intent = null;
		// Only the cached areaCode "86" selects the Amap editor; any other value, including null,
		// selects the Google map editor, since equals is called on the constant.
		if ("86".equals(BipApplication.getInstance().getCacheData("areaCode"))) {
			intent = new Intent(this, AddSafeAreaActivity_Amap.class);
		} else {
			intent = new Intent(this, AddSafeAreaActivity_Gmap.class);
		}

		Bundle safeAreaBundle = new Bundle();
		// KEY_TAG carries the index; the bean is attached only when editing an existing row.
		safeAreaBundle.putInt("KEY_TAG", index);
		if (index != -1) {
			safeAreaBundle.putSerializable("SAFEAREA_DATABEAN",
					safeAreaDataBeans.get(index));
		}
		intent.putExtras(safeAreaBundle);

		startActivity(intent);
	}

	/**
	 * 删除某个区域弹窗
	 * 
	 * @param safeAreaId
	 */
	protected void DeleteSafeAreaDialog(final long safeAreaId) {
		new AlertDialog.Builder(this).setTitle(R.string.delete_safe_area_title)
				.setMessage(R.string.delete_safe_area_content)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// sid is the area's id, and did is the baby id read from the cache when
						// the user confirms.
						HttpParamsBuild httpParamsBuild = HttpParamsBuild
								.newBuilder().putParam("sid", safeAreaId)
								.putParam("did", BipApplication
										.getInstance().getCacheData("babyId"))
								.putBaseParams().build();
						HttpRequest.httpCall(SafeAreaListActivity.this,
								HttpURLConstant.RequestUrl.SAFE_AREA_DEL,
								httpParamsBuild, new DefaultHttpCallback(
										SafeAreaListActivity.this, false) {
									@Override
									public void success(
											Map<String, Object> data) {
										// 更新列表
										updateSafeAreaList();
									}
								});
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The guard only checks that the list is non-empty; position comes from rows the adapter
		// built from this list.
		if (safeAreaDataBeans != null && safeAreaDataBeans.size() > 0) {
			DeleteSafeAreaDialog(safeAreaDataBeans.get(position).getId());
		}

		// Returning true consumes the long press, so onItemClick is not also fired.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is used directly as the index into safeAreaDataBeans.
		add_EditSafeArea(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching on each resume shows areas saved in the map editor once it closes.
		updateSafeAreaList();
	}
}
