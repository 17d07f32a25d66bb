/*
 * Lists the current baby's stored messages, newest first, and merges new ones fetched from the
 * server. onResume loads the per-baby last-fetch time (adding a row with "0" if none exists),
 * reads and sorts the local messages, binds the adapter and starts both a fetch and the timed
 * refresh indicator. The fetch callback turns each message's type into localized strings looked up
 * by name, saves the batch to the database and posts it to uiHandler, which prepends it to the
 * shared list. onPause writes the last-fetch time back. A tap marks a message read and opens a map
 * screen; a long press deletes after confirmation.
 */
package com.velneren.drawer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.pellenor.database.service.BabyMessLastGetTimeDatabaseService;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.pellenor.database.service.PushMessageDatabaseService;
import com.velneren.adapter.MessageCentreListAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.BabyMessLastGetTime;
import com.velneren.databeans.LocationDataBeans;
import com.velneren.databeans.MessageDataBean;
import com.velneren.map.amap.LocationMapMessActivity_Amap;
import com.velneren.map.gmap.LocationMapMessActivity_Gmap;
import com.velneren.watch.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageCentreFragment extends Fragment implements OnItemLongClickListener,
		OnItemClickListener{

	private final static int MENU_MANUAL_REFRESH = 0;
	private final static int MENU_DISABLE_SCROLL = 1;
	private final static int MENU_SET_MODE = 2;
	private final static int MENU_DEMO = 3;

	private String TAG = "MessageCentre";
	
	private Context				mContext;
	private PullToRefreshListView mPullRefreshListView;
	
	private ListView		actualListView;
	
	private BindedWatchDatabaseService ads;
	private List<MessageDataBean> messageDataBeans;
	private MessageCentreListAdapter mAdapter;
	private PushMessageDatabaseService pushMessageDS;
	private BabyMessLastGetTimeDatabaseService blgts;
	/**
	 * Re-read in onResume; it keys every database query and the server request.
	 */
	private String currentBabyId;
	/**
	 * Sent as the "tfrom" request value; loaded in onResume, advanced by MessDataProcess and saved
	 * in onPause.
	 */
	private String lastMessGetTime;
	/**
	 * Static, so every instance shares it; onResume falls back to "BABY" whenever no bean or name
	 * is found.
	 */
	public static  String babyLikeName = "BABY";
	private BabyMessLastGetTime bmlgt;
	/**
	 * True while a request is in flight, so repeated pulls start no second request; cleared in
	 * both success and failure.
	 */
	private boolean isGetNetData = false;
	private final static int UPDATE_MESS_LIST = 1;
	private BabyDataBean babyDataBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
			View rootView = inflater.inflate(R.layout.message_centre_fragment_layout, container, false); 
			
			getActivity().setTitle(R.string.message_center_label);
			
			mContext = getActivity();			
			
			mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
			
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					Log.e(TAG, "onRefresh");
					String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("Cysarix - " + label);
					
					// The network fetch and the GetDataTask run independently: the spinner stops
					// after the task's delay, whatever the request does.
					updateNewMessage();
					new GetDataTask().execute();
				}
			});
			
			// Add an end-of-list listener
			mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					Toast.makeText(mContext, R.string.message_list_end, Toast.LENGTH_SHORT).show();
				}
			});
			
			// Item listeners go on the inner ListView, whose positions include the pull header
			// row.
			actualListView = mPullRefreshListView.getRefreshableView();
			
			actualListView.setOnItemLongClickListener(this);
			actualListView.setOnItemClickListener(this);
			// Need to use the Actual ListView when registering for Context Menu
			registerForContextMenu(actualListView);

			//下拉刷新重置时播放声音
			SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(mContext);
			soundListener.addSoundEvent(State.RESET, R.raw.bubbles);
			mPullRefreshListView.setOnPullEventListener(soundListener);
			pushMessageDS= new PushMessageDatabaseService(mContext);
			
			
			return rootView;
	}

	/**
	 * Requests messages for currentBabyId newer than lastMessGetTime; on success the list is
	 * converted and stored by MessDataProcess and then posted to uiHandler.
	 */
	private void updateNewMessage() {
		if(!isGetNetData){
			isGetNetData = true;
			Params params = Params.newBuilder().service()
					.putParam("tfrom",lastMessGetTime)
					.putParam("did",currentBabyId)
					.build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.MSG_LIST, params, new DefaultHttpCallback(mContext,mContext.getResources(), true, null) {
				@Override
				public void success(Map<String, Object> data) {
					isGetNetData = false;
					// The nested userMessages.content value is turned back into JSON so Jackson
					// can read it as a typed List of MessageDataBean.
					String json = JsonUtil.objectToJson(((LinkedHashMap<String, Object>)data.get("userMessages")).get("content"));
					TypeFactory tf = JsonUtil.getMapper().getTypeFactory();		
					JavaType jt = tf.constructParametricType(List.class, MessageDataBean.class);		
					List<MessageDataBean> newMessageDataBeans = null;							
					try {
						// If parsing throws, the list stays null: MessDataProcess then shows the
						// no-more-messages toast, and uiHandler gets a null object and only
						// refreshes.
						newMessageDataBeans = JsonUtil.getMapper().readValue(json,jt);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}	
					
							
					MessDataProcess(newMessageDataBeans);
					// Posting to uiHandler adds the new messages in front (keeping the newest-first
					// order) and runs notifyDataSetChanged on the thread that created the handler.
					uiHandler.obtainMessage(UPDATE_MESS_LIST, newMessageDataBeans).sendToTarget();

				}
				@Override
				public void failure(int code) {
					isGetNetData = false;
					super.failure(code);
				}
						
			});
		}

	}
	
	/**
	 * Replaces each message's type and detail with localized text, moves lastMessGetTime forward
	 * and saves the batch; an empty or null batch only shows a toast.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void MessDataProcess(List<MessageDataBean> newMessageDataBeans) {

		if(newMessageDataBeans !=null && newMessageDataBeans.size()!=0){
			for (int i = 0; i < newMessageDataBeans.size(); i++) {
				//处理，获取，更新Type 和Detail

				int filedId =0;
				int filedId2=0;

				try {
					// The message type is used as a field name in R.string, so a type "X" needs
					// both the strings X and X_CONTENT.
					Field field = R.string.class.getDeclaredField(newMessageDataBeans.get(i).getMessageType());
					Field field2 = R.string.class.getDeclaredField(newMessageDataBeans.get(i).getMessageType() + "_CONTENT");
					
					filedId = field.getInt(field);
					filedId2 = field2.getInt(field2);
					

				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// If either lookup failed its id stays 0; the entry then keeps its raw type and
				// detail but stays in the list, so it is still saved and shown.
				if (filedId == 0 || filedId2 == 0)
					continue;
				
				String data = "" + mContext.getResources().getString(filedId2);
				String msgArgs = newMessageDataBeans.get(i).getMessageDetail();
				// The detail is a JSON array. With ["a","b"] the text becomes format(template,
				// "BABY", "b"); the first argument is always the literal "BABY", not babyLikeName.
				List argList = JsonUtil.jsonToObject(msgArgs, List.class);
				if(argList.size()>1){
					data = String.format(data, "BABY",argList.get(1));
				} else{

					data = String.format(data, "BABY");
				}
								

				newMessageDataBeans.get(i).setMessageType("" + mContext.getResources().getString(filedId));
				newMessageDataBeans.get(i).setMessageDetail(data);
			}
			// Taken from the first element of the batch, so the next request starts from that
			// message's position time.
			lastMessGetTime = newMessageDataBeans.get(0).getPositionTime()+"";
			if(pushMessageDS!=null){
				pushMessageDS.addRecords(newMessageDataBeans);
			}else{
				pushMessageDS = new PushMessageDatabaseService(mContext);
				pushMessageDS.addRecords(newMessageDataBeans);
			}
		}else{
			// Posted through uiHandler so the toast runs on the handler's thread.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext,R.string.no_more_message, Toast.LENGTH_SHORT).show();
				}
			});
		} 

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		
		// 更新当前选定的宝贝ID信息，更新数据信息
		currentBabyId = AppConfig.getInstance().getDBValue("CurrentBabyId");

		ads = new BindedWatchDatabaseService(mContext); 
		if (ads != null) {
			babyDataBean =ads.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", AppConfig.getInstance().getDBValue("CurrentBabyId"));
			if (babyDataBean != null) {
				babyLikeName = babyDataBean.getBabyLikeName();
				if (TextUtils.isEmpty(babyLikeName)) {
					babyLikeName = "BABY";
				}
			} else {
				babyLikeName = "BABY";
			}
		} else {
			babyLikeName = "BABY";
		}
		
		
		
		// Creating a "0" row when none exists gives onPause a row for this baby to update; the
		// first request then sends tfrom=0.
		blgts = new BabyMessLastGetTimeDatabaseService(mContext);
		bmlgt = blgts.getSingleRecord(BabyMessLastGetTime.class, "BabyId=?", currentBabyId);
		if(bmlgt!=null){
			lastMessGetTime = bmlgt.getLastMessGetTime().toString();			
		}else{
			lastMessGetTime = "0";
			ContentValues cv = new ContentValues();
			cv.put("BabyId",currentBabyId);
			cv.put("LastMessGetTime", lastMessGetTime);
			blgts.addRecord(cv);
		}
		
		messageDataBeans = pushMessageDS.getListRecord(MessageDataBean.class,"BabyId = ?",currentBabyId);
		
		//排序
		Collections.sort(messageDataBeans, new Comparator<MessageDataBean>() {  
        @Override  
        public int compare(MessageDataBean arg0, MessageDataBean arg1) {  
            return Long.valueOf(arg1.getPositionTime()).compareTo(Long.valueOf(arg0.getPositionTime()));  
        }  
    }); 

		// The adapter uses this same list, so handler inserts and removals show after
		// notifyDataSetChanged.
		mAdapter = new MessageCentreListAdapter(mContext, messageDataBeans);
		actualListView.setAdapter(mAdapter);
		
		// 页面加载时，初始化为滚动刷新状态 更新新数据
		mPullRefreshListView.setRefreshing(true);
		new GetDataTask().execute();

		updateNewMessage();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "onPause" + lastMessGetTime);
		//更新时间值
		ContentValues cv = new ContentValues();
		cv.put("LastMessGetTime", lastMessGetTime);		
		// Relies on blgts and currentBabyId set in the preceding onResume.
		blgts.updateRecord(cv,"BabyId=?",currentBabyId);
	}

	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Only a timer for the refresh indicator: it sleeps in the background and returns no data.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(600);
				Log.e(TAG,"GetDataTask doInBackground");
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			Log.e(TAG,"onPostExecute");
			// onPostExecute runs on the main thread, where the pull-to-refresh view can be
			// updated.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MESS_LIST:
				// Delete and read-flag updates send empty messages, whose obj is null, so these
				// only refresh the list.
				if (msg.obj != null)
					messageDataBeans.addAll(0, (List<MessageDataBean>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * On confirmation the database row and the in-memory entry at index are both removed, then the
	 * list is redrawn.
	 */
	protected void DeleteMessageDialog(final long messageId, final int index) {
		new AlertDialog.Builder(mContext)
						.setTitle(R.string.delete_mess_tips_title)
						.setMessage(R.string.delete_mess_tips)
						.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pushMessageDS.deleteRecord("Id=?",String.valueOf(messageId));
									messageDataBeans.remove(index);
									uiHandler.sendEmptyMessage(UPDATE_MESS_LIST);
								}
							}).setNegativeButton(R.string.no, null).show();
	}

	//长按条目弹出删除对话框
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		
		if(messageDataBeans!=null&&messageDataBeans.size()>0){
			// ListView positions count the pull header row, so position 1 is list index 0.
			DeleteMessageDialog(messageDataBeans.get(position - 1).getId(), position-1);
		}
		return true;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//点击item,更新数据库中读取状态，进入地图页面
    	ContentValues cv = new ContentValues();
    	cv.put("ReadFlag", 1);
    	// The read flag is set both in the database and on the in-memory bean, so the row redraws
    	// as read without reloading.
    	pushMessageDS.updateRecord(cv, "id=?",String.valueOf(messageDataBeans.get(position - 1).getId()));
    	messageDataBeans.get(position - 1).setReadFlag(1);
    	uiHandler.sendEmptyMessage(UPDATE_MESS_LIST);
    	
    	LocationDataBeans beans = new LocationDataBeans(
    			"MESSAGECENTRE",
    			currentBabyId, 
    			messageDataBeans.get(position - 1).getLatitude(),
    			messageDataBeans.get(position - 1).getLongitude(), 
    			messageDataBeans.get(position - 1).getMessageType(),
    			messageDataBeans.get(position - 1).getMessageDetail(), 
    			messageDataBeans.get(position - 1).getLocation(), 
    			messageDataBeans.get(position - 1).getPositionTime());  
    	
    	Intent intent = new Intent();
		//如果选择高德地图模式，则启用 Amap
		if (AppConfig.getInstance().getDBValue("CurrentMap").equals("0")) {
			intent.setClass(mContext, LocationMapMessActivity_Amap.class);
		} else {// 否则启用 Gmap
			intent.setClass(mContext,LocationMapMessActivity_Gmap.class);
		}
		Bundle bundle = new Bundle();
		// 向map中传递 位置对象
		bundle.putSerializable("LocationDataBeans", beans);  
		// 向map中传递 点击位置插入Marker和画线标志位
		bundle.putBoolean("NEEDREPLACE", true);	// 切换位置置true ，
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
