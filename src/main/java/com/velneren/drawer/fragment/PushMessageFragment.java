/*
 * Shows the current baby's push messages from the local database in a pull-to-refresh list, pulls
 * newer ones from the server, and tracks how many are unread. onResume loads and sorts the stored
 * messages, counts the unread ones, reads or creates the per-baby last-fetch record, attaches the
 * adapter and starts a fetch. updateNewMessage posts the MSG_LIST request; on success
 * MessDataProcess swaps each message's type and detail for resource text, saves the batch and
 * broadcasts the unread flag, and uiHandler then puts the batch at the top of the list. Clicks
 * mark a message read and open a map screen, and onPause saves the fetch time.
 */
package com.velneren.drawer.fragment;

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
import android.widget.ListView;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.pellenor.database.service.BabyMessLastGetTimeDatabaseService;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.pellenor.database.service.PushMessageDatabaseService;
import com.velneren.activity.PushMessageMultiOperationActivity;
import com.velneren.adapter.PushMessageAdapter;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushMessageFragment extends Fragment implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	private static final int MENU_MANUAL_REFRESH = 0;
	private static final int MENU_DISABLE_SCROLL = 1;
	private static final int MENU_SET_MODE = 2;
	private static final int MENU_DEMO = 3;
	
	/**
	 * Unread count for the current baby. onResume rebuilds it from ReadFlag == 0, each fetched
	 * batch adds its size, and a click or delete of an unread message takes one off; the
	 * HasNewMessage column holds a copy of it.
	 */
	private int newMessageNum = 0;
	
	private PullToRefreshListView mPullRefreshListView;
	private Context mContext;
	private ListView actualListView;
	private PushMessageDatabaseService pushMessageDS;
	/**
	 * Static, so every instance shares it. onResume sets it to "BABY" when there is no bound-watch
	 * record or the stored nickname is empty.
	 */
	public static String babyLikeName = "BABY";
	private BindedWatchDatabaseService ads;
	private BabyDataBean babyDataBean;
	
	/**
	 * Sent as "tfrom". It holds the positionTime of element 0 of the latest non-empty batch, or
	 * "0" when the baby has no last-fetch record yet.
	 */
	private String lastMessGetTime;
	private String currentBabyId;
	private BabyMessLastGetTime bmlgt;
	private BabyMessLastGetTimeDatabaseService blgts;
	private PushMessageAdapter mAdapter;
	private String[] deleteMessageDialogArray;
	private List<MessageDataBean> messageDataBeans;
	private String TAG = "MessageCentre";
	private int selectIndex = 0;
	/**
	 * Keeps at most one MSG_LIST request running from this fragment. The callback clears it on
	 * success or failure, and onDestroy sets it to true so no new request starts.
	 */
	private boolean isGetNetData = false;

	public PushMessageFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_push_message,
				container, false);

		getActivity().setTitle(R.string.message_center_label);

		mContext = getActivity();
		deleteMessageDialogArray = mContext.getResources().getStringArray(
				R.array.delete_message_select_array);

		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "onRefresh");

				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"Cysarix - " + label);

				// The network fetch and GetDataTask run separately, so the refresh spinner ends
				// after about 600 ms whether or not the server has answered.
				updateNewMessage();
				new GetDataTask().execute();
			}
		});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						Toast.makeText(mContext,
								R.string.message_list_end,
								Toast.LENGTH_SHORT).show();
					}
				});

		actualListView = mPullRefreshListView.getRefreshableView();

		// Set Listener on this fragment
		actualListView.setOnItemLongClickListener(this);
		actualListView.setOnItemClickListener(this);

		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);

		// Set up the Sound Effect
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(
				mContext);
		soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.bubbles);
		mPullRefreshListView.setOnPullEventListener(soundListener);
		
		pushMessageDS = new PushMessageDatabaseService(mContext);

		return rootView;
	};

	
	
	/**
	 * A Handler made with no looper is bound to the thread that builds the fragment, so the
	 * network callback hands the list change to that thread instead of touching the adapter
	 * itself.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// UPDATE_MESS_LIST is a final int set from a constant, which is what lets it serve as
			// a case label.
			case UPDATE_MESS_LIST:
				// A null obj comes from click and delete, which change the list directly and only
				// need a redraw. A batch goes in at index 0, ahead of the older stored messages.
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
	 * Does nothing while a request is already running, so a pull during a fetch or resume adds no
	 * second request.
	 */
	private void updateNewMessage() {
		if (!isGetNetData) {
			isGetNetData = true;
			
			com.network.http.params.Params params = com.network.http.params.Params
					.newBuilder().service().putParam("tfrom", lastMessGetTime)
					.putParam("did", currentBabyId).build();
			HttpUtils.httpCall(HttpURLConstant.RequestUrl.MSG_LIST, params,
					new DefaultHttpCallback(mContext, mContext.getResources(), true, null) {
						@Override
						public void success(Map<String, Object> data) {
							
							isGetNetData = false;
							
							// The messages sit at userMessages.content in the response map. That
							// value is turned back into JSON text and read as
							// List<MessageDataBean> through a parametric JavaType.
							String json = JsonUtil.objectToJson(((LinkedHashMap)data.get("userMessages")).get("content"));
							TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
							JavaType jt = tf.constructParametricType(List.class, MessageDataBean.class);
							List<MessageDataBean> newMessageDataBeans = null;
							try {
								// If parsing throws, the list stays null. MessDataProcess then
								// returns at once and the handler only redraws.
								newMessageDataBeans = (List<MessageDataBean>) (JsonUtil.getMapper().readValue(json, jt));
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// Runs on the callback's thread before the post, so the beans already
							// hold their display text when the UI thread adds them.
							MessDataProcess(newMessageDataBeans);
							
							uiHandler.obtainMessage(UPDATE_MESS_LIST, newMessageDataBeans).sendToTarget();
							
							isGetNetData = false;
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
	 * Does nothing for a null or empty batch. Otherwise it localizes every message, moves the
	 * fetch time forward, adds the batch to the unread count, writes HasNewMessage, broadcasts
	 * true and stores the batch.
	 */
	private void MessDataProcess(List<MessageDataBean> newMessageDataBeans) {
		if (newMessageDataBeans == null || newMessageDataBeans.size() == 0) {
			return;
			
		} else {
			for (int i = 0; i < newMessageDataBeans.size(); i++) {
				int filedId=0;
				int filedId2=0;
				try {
					// Reflection finds R.string fields named by the message type. For type T,
					// R.string.T becomes the title and R.string.T_CONTENT the detail format. If
					// either is missing, the ids stay 0.
					Field field = R.string.class.getDeclaredField(newMessageDataBeans.get(i).getMessageType());
					Field field2 = R.string.class.getDeclaredField(newMessageDataBeans.get(i).getMessageType() + "_CONTENT");
					// The fields are static, so the object passed to getInt is ignored.
					filedId = field.getInt(field);
					filedId2 = field2.getInt(field2);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Unknown types keep their raw type and detail but are still stored and counted.
				if (filedId == 0 || filedId2 == 0)
					continue;
				String data = "" + mContext.getResources().getString(filedId2);
				String msgArgs = newMessageDataBeans.get(i).getMessageDetail();
				// The detail is a JSON array. The first placeholder always gets the literal
				// "BABY", and element 1, when there is one, fills the second. For example,
				// ["x","Park"] with a format "%1$s at %2$s" gives "BABY at Park".
				List<String> args = JsonUtil.jsonToObject(msgArgs, List.class);
				if (args.size() > 1)
					data = String.format(data, "BABY", args.get(1));
				else
					data = String.format(data, "BABY");
				newMessageDataBeans.get(i).setMessageType("" + mContext.getResources().getString(filedId));
				newMessageDataBeans.get(i).setMessageDetail(data);
			}
			
			// The next request's tfrom comes from element 0, which the code treats as the newest
			// message.
			lastMessGetTime = "" + newMessageDataBeans.get(0).getPositionTime();
			
			ContentValues cv = new ContentValues();
			// Adds the whole batch, skipped messages included.
			newMessageNum += newMessageDataBeans.size();
			cv.put("HasNewMessage", newMessageNum);
			// Relies on onResume having set blgts before any response arrives.
			blgts.updateRecord(cv, "BabyId=?", currentBabyId);	
			
			updateNewMessageFlag(true);
			
			if (pushMessageDS != null) {
				pushMessageDS.addRecords(newMessageDataBeans);
			} else {
				pushMessageDS = new PushMessageDatabaseService(mContext);
				pushMessageDS.addRecords(newMessageDataBeans);
			}
			
		}
	}
	
	/**
	 * Tells receivers of HAVE_NEW_MESSAGE whether the current baby still has unread messages. true
	 * is sent after each stored batch, and false when the count reaches zero.
	 */
	private void updateNewMessageFlag(boolean flag) {
		// Broadcast whether the current baby has unread messages
		Intent intent=new Intent();
		intent.putExtra("CurrentBabyId", currentBabyId);
		intent.putExtra("HAVE_NEW_MESSAGE", flag);
		intent.setAction("com.velneren.watch.intent.action.HAVE_NEW_MESSAGE");
		mContext.sendBroadcast(intent);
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
		
		// Every query and update below is keyed by this id, so it must be read before the database
		// work.
		currentBabyId = AppConfig.getInstance().getDBValue("CurrentBabyId");
		
		ads = new BindedWatchDatabaseService(mContext);
		if (ads != null) {
			babyDataBean = ads.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", AppConfig.getInstance().getDBValue("CurrentBabyId"));
			if (babyDataBean != null) {
				babyLikeName = babyDataBean.getBabyLikeName();
				if (TextUtils.isEmpty(babyLikeName))
					babyLikeName = "BABY";
			} else {
				babyLikeName = "BABY";
			}
		} else {
			babyLikeName = "BABY";
		}
		
		// Replaces the list, so each resume shows the database contents rather than what was in
		// memory.
		messageDataBeans = (List<MessageDataBean>) pushMessageDS.getListRecord(MessageDataBean.class, "BabyId = ?", currentBabyId);
		
		// Newest messages first
		Collections.sort(messageDataBeans, new Comparator<MessageDataBean>(){
			public int compare(MessageDataBean b1, MessageDataBean b2) {
				return Long.valueOf(b2.getPositionTime()).compareTo(Long.valueOf(b1.getPositionTime()));
			}
		});
		
		// Rebuilt from the database on every resume, because increments made while paused are not
		// kept.
		newMessageNum = 0;
		for (int i = 0; i < messageDataBeans.size(); i++) {
			if (messageDataBeans.get(i).getReadFlag() == 0)
				newMessageNum ++;
		}
		
		blgts = new BabyMessLastGetTimeDatabaseService(mContext);
		bmlgt = blgts.getSingleRecord(BabyMessLastGetTime.class, "BabyId=?", currentBabyId);	
		// An existing record gives the saved fetch time and is brought up to the fresh unread
		// count. A missing one is created with time "0", which asks the server for messages from
		// time 0.
		if (bmlgt != null) {
			lastMessGetTime = bmlgt.getLastMessGetTime().toString();
			
			ContentValues cv = new ContentValues();
			cv.put("HasNewMessage", newMessageNum);
			blgts.updateRecord(cv, "BabyId=?", currentBabyId);
			
		} else {
			lastMessGetTime = "0";
			ContentValues cv = new ContentValues();
			cv.put("BabyId", currentBabyId);
			cv.put("LastMessGetTime", lastMessGetTime);
			blgts.addRecord(cv);
		}
		
		// Set this Adapter to hold the data
		mAdapter = new PushMessageAdapter(mContext, messageDataBeans);
		actualListView.setAdapter(mAdapter);
		
		// Shows the spinner; GetDataTask.onPostExecute hides it.
		mPullRefreshListView.setRefreshing(true);
		new GetDataTask().execute();
		
		updateNewMessage();
		
	}

	/**
	 * Saves how far fetching got, so the next onResume asks only for newer messages.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		Log.e(TAG, "onPause" + lastMessGetTime);
		ContentValues cv = new ContentValues();
		cv.put("LastMessGetTime", lastMessGetTime);
		blgts.updateRecord(cv, "BabyId=?", currentBabyId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaves the guard set, so a refresh or resume that comes later cannot start another
		// request.
		isGetNetData = true;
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
	 * Sleeps 600 ms off the UI thread, then ends the pull-to-refresh state on the UI thread. Its
	 * result is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {

			// Simulates a background job.
			try {
				Thread.sleep(600);

				Log.e(TAG, "GetDataTask doInBackground");
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			Log.e(TAG, "onPostExecute");
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * index points into messageDataBeans and messageId is the database Id. Deleting an unread
	 * message lowers newMessageNum, and false is broadcast only when it falls to zero. Here the
	 * HasNewMessage column is not rewritten, unlike in onItemClick.
	 */
	protected void DeleteMessageDialog(final long messageId, final int index) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete_mess_tips_title)
				.setMessage(R.string.delete_mess_tips).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (messageDataBeans.get(index).getReadFlag() == 0) {
							if (newMessageNum > 0) {
								newMessageNum--;
								if (newMessageNum == 0) {
									updateNewMessageFlag(false);
								}
							}
						}
						
						pushMessageDS.deleteRecord("Id=?", String.valueOf(messageId));
						messageDataBeans.remove(index);
						
						uiHandler.sendEmptyMessage(UPDATE_MESS_LIST);
					}
				}).setNegativeButton(R.string.no, null)
				.show();
	}
	private final int UPDATE_MESS_LIST = 1;

	/**
	 * Subtracting one turns the ListView position into a messageDataBeans index, because the
	 * pull-to-refresh ListView counts its header as position 0.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent data = new Intent(getActivity(), PushMessageMultiOperationActivity.class);
		data.putExtra("checkedPosition", position - 1);
		startActivity(data);
		getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
		
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only an unread message changes its database row, the unread count, HasNewMessage and
		// perhaps the broadcast. A message that is already read goes straight to the map.
		if (messageDataBeans.get(position - 1).getReadFlag() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("ReadFlag", 1);
			pushMessageDS.updateRecord(cv, "id=?", String.valueOf(messageDataBeans.get(position - 1).getId()));
			messageDataBeans.get(position - 1).setReadFlag(1);
			
			if (newMessageNum > 0) {
				newMessageNum--;
				
				ContentValues cv1 = new ContentValues();
				cv1.put("HasNewMessage", newMessageNum);
				blgts.updateRecord(cv1, "BabyId=?", currentBabyId);
				
				if (newMessageNum == 0) {
					updateNewMessageFlag(false);
				}
			}
			uiHandler.sendEmptyMessage(UPDATE_MESS_LIST);
		}
		
		// Copies the message's coordinates, text, address and time into a serializable bean for
		// the map screen.
		LocationDataBeans beans = new LocationDataBeans("MESSAGECENTRE", currentBabyId, 
				messageDataBeans.get(position - 1).getLatitude(), messageDataBeans.get(position - 1).getLongitude(), 
				messageDataBeans.get(position - 1).getMessageType(), messageDataBeans.get(position - 1).getMessageDetail(), 
				messageDataBeans.get(position - 1).getLocation(), messageDataBeans.get(position - 1).getPositionTime());
		Intent intent = new Intent();
		// A CurrentMap value of "0" opens the Amap activity, and any other value, or none, opens
		// the Gmap one.
		if ("0".equals(AppConfig.getInstance().getDBValue("CurrentMap")))
			intent.setClass(mContext, LocationMapMessActivity_Amap.class);
		else
			intent.setClass(mContext, LocationMapMessActivity_Gmap.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("LocationDataBeans", beans);
		bundle.putBoolean("NEEDREPLACE", true);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
}
