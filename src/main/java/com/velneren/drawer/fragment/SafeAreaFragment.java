/*
 * Lists the current baby's safe areas, refreshes them on every resume, and opens an add/edit
 * screen or a delete confirmation from the list. updateSafeAreaList passes callbacks for local and
 * server data to SafeAreaListDatabaseService; each callback replaces safeAreaDataBeans and sends
 * message 0 to uiHandler, which hands the list to the adapter. That same field backs item
 * positions, the count limit and deletion. A confirmed delete calls the server and, on success,
 * removes the local row, re-reads the list from the database and refreshes the adapter.
 */
package com.velneren.drawer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pellenor.database.service.SafeAreaListDatabaseService;
import com.pellenor.database.service.SynchronizedFinishCallBack;
import com.velneren.adapter.SafeAreaListAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.SafeAreaDataBean;
import com.velneren.map.amap.AddSafeAreaActivity_Amap;
import com.velneren.map.gmap.AddSafeAreaActivity_Gmap;
import com.velneren.watch.R;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.util.List;
import java.util.Map;

public class SafeAreaFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
	private final String TAG="SafeAreaFragment";
	private ListView safeListView;
	private SafeAreaListAdapter safeAreaListAdapter;
	private LinearLayout tv_family_add;
	private List<SafeAreaDataBean> safeAreaDataBeans;
	private SafeAreaListDatabaseService safeAreaListDBService;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG,"onCreateView");
		View rootView = inflater.inflate(
				R.layout.safearea_fragment_layout, container, false);
		getActivity().setTitle(R.string.safe_area_label);
		safeListView=(ListView)rootView.findViewById(R.id.safe_area_list);
		safeListView.setOnItemClickListener(this);
		safeListView.setOnItemLongClickListener(this);

		// The adapter starts with no data until the first handler message delivers a list.
		safeAreaListAdapter = new SafeAreaListAdapter(getActivity());

		tv_family_add=(LinearLayout)rootView.findViewById(R.id.tv_family_add);
		tv_family_add.setOnClickListener(this);
		safeListView.setAdapter(safeAreaListAdapter);
		return rootView;
	}

	/**
	 * Stores the database service in a field, which the delete callback later reuses, so deletion
	 * depends on onResume having called this first.
	 */
	private void updateSafeAreaList() {
		Log.d(TAG, "Loading updateSafeAreaList list...");
		
		final String currentBid = AppConfig.getInstance().getDBValue("CurrentBabyId");
		Params params = Params.newBuilder()
				.putParam("did", currentBid)
				.service().build();
		safeAreaListDBService = new SafeAreaListDatabaseService(getActivity());
		// Both callbacks only swap the list reference and hand the UI update to uiHandler rather
		// than touching the adapter themselves.
		safeAreaListDBService.listSynchro(new SynchronizedFinishCallBack<SafeAreaDataBean>(){
			@Override
			public void loadedLocalData(List<SafeAreaDataBean> result) {
				safeAreaDataBeans = result;
				uiHandler.sendEmptyMessage(0);
			}

			@Override
			public void loadedServerData(List<SafeAreaDataBean> result) {
				safeAreaDataBeans = result;
				uiHandler.sendEmptyMessage(0);
			}
		}, params, HttpURLConstant.RequestUrl.SAFE_AREA_LIST, 
			getActivity(), SafeAreaDataBean.class,
			"BabyId = ?", currentBid);
	}

	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that creates the
	 * fragment; callbacks from other threads therefore reach the adapter on that thread.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				safeAreaListAdapter.setSafeAreas(safeAreaDataBeans);
				safeAreaListAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG,"onAttach");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG,"onActivityCreated");
	}

	@Override
	public void onResume() {
		// Calling this on every resume also reloads the list after returning from the add/edit
		// screen.
		super.onResume();
		// 每次显示时刷新列表
		updateSafeAreaList();
		Log.i(TAG,"onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG,"onPause");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG,"onSaveInstanceState");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG,"onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG,"onDetach");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_family_add:
			// A size above 19 blocks adding: with 20 areas the toast is shown. A list not yet
			// loaded (null) does not block.
			if (safeAreaDataBeans!=null&&safeAreaDataBeans.size()>19) {
				Toast.makeText(getActivity(), R.string.safe_area_number_limited, Toast.LENGTH_LONG).show();
				return;
			}
			// Position -1 tells add_EditSafeArea to open the screen for a new area, with no data
			// bean attached.
			add_EditSafeArea(-1);
			break;
		}
	}

	private void add_EditSafeArea(int position) {
		Intent intent;
		// The value "0" selects the Amap screen, and any other value selects the Gmap screen.
		if (AppConfig.getInstance().getDBValue("CurrentMap").equals("0")){
			intent= new Intent(getActivity(), AddSafeAreaActivity_Amap.class);
		}else{
			intent= new Intent(getActivity(), AddSafeAreaActivity_Gmap.class);
		}

		Bundle safeAreaBundle = new Bundle();
		// KEY_TAG carries the list position; an existing area's bean is also passed as a
		// Serializable so the screen can edit it.
		safeAreaBundle.putInt("KEY_TAG", position);
		if (position!=-1) {
			safeAreaBundle.putSerializable("SAFEAREA_DATABEAN", safeAreaDataBeans.get(position));
		}

		intent.putExtras(safeAreaBundle);
		startActivity(intent);
	}

	/**
	 * The positive button sends sid and did to the delete URL. Local data changes only after the
	 * server reports success.
	 */
	protected void DeleteSafeAreaDialog(final long safeAreaId) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.delete_safe_area_title)
				.setMessage(R.string.delete_safe_area_content)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Params params = Params.newBuilder()
								.putParam("sid", safeAreaId)
								.putParam("did", AppConfig.getInstance().getDBValue("CurrentBabyId"))
								.service().build();

						HttpUtils.httpCall(HttpURLConstant.RequestUrl.SAFE_AREA_DEL, params,
											new DefaultHttpCallback(getActivity(), true, null, false) {
												@Override
												public void success(Map<String, Object> data) {
													// The local row is deleted by its id, and the list
													// is then re-read for the current baby so that
													// positions match the database.
													safeAreaListDBService.deleteRecord("SafeAreaId = ?", String.valueOf(safeAreaId));
													safeAreaDataBeans = safeAreaListDBService.getListRecord(SafeAreaDataBean.class,
															"BabyId = ?", AppConfig.getInstance().getDBValue("CurrentBabyId"));
													uiHandler.sendEmptyMessage(0);
												}
											});
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();// 点击取消按钮，消失对话框
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		// This guard skips the dialog while the list is null or empty; otherwise position indexes
		// straight into the list shown by the adapter.
		if (safeAreaDataBeans!=null&&safeAreaDataBeans.size()>0) {
			DeleteSafeAreaDialog(safeAreaDataBeans.get(position).getSafeAreaId());
		}
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The clicked position is used as an index into safeAreaDataBeans to choose the bean to
		// edit.
		add_EditSafeArea(position);
	}
}
