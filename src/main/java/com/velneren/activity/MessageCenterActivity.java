/*
 * Shows the current baby's push messages in a pull-to-refresh list, newest first. On create it
 * loads the stored records from PushMessageDatabaseService and sorts them. On resume and on each
 * pull it asks the server for messages from the head of the list onward. It turns each reply's
 * message type and detail into display strings from R.string and hands the result to uiHandler,
 * which puts it at the front of messageDataBeans. The adapter shares that same list, so every
 * change to it is followed by notifyDataSetChanged. A tap marks a message read and a long press
 * offers to delete it.
 */
package com.velneren.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.data.json.JsonUtil;
import com.pellenor.database.service.PushMessageDatabaseService;
import com.velneren.adapter.MessageCentreListAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.MessageDataBean;
import com.velneren.utils.ChenJinShi;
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
import com.network.http.params.Params;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {

	private MessageCentreListAdapter mAdapter;
	private PushMessageDatabaseService pushMessageDS;
	private String TAG= "MessageCentre";
	
	private ListView actualListView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * This one list instance backs the adapter and is never reassigned. It is only changed in
	 * place (sorted, prepended to, removed from), so the adapter always sees the current contents.
	 * After the sort, index 0 holds the newest message.
	 */
	private List<MessageDataBean> messageDataBeans=new LinkedList<MessageDataBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);

		getActionBar().setHomeButtonEnabled(true);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		pushMessageDS = new PushMessageDatabaseService(this);

		// 先从数据库中取消息列表
		messageDataBeans.addAll(pushMessageDS.getListRecord(MessageDataBean.class, "BabyId = ?",
				AppConfig.getInstance().getDBValue("CurrentBabyId")));
		
	       // 将取出的消息按时间倒序排序    
        Collections.sort(messageDataBeans, new Comparator<MessageDataBean>() {  
            // Comparing rhs to lhs puts larger position times first. For example, times 100, 300,
            // 200 become 300, 200, 100, and updateNewMessage then sends 300 as tfrom.
            public int compare(MessageDataBean lhs, MessageDataBean rhs) {              
                return Long.valueOf(rhs.getPositionTime()).compareTo(Long.valueOf(lhs.getPositionTime()));
            }  
        });
		
		// Each pull writes the current date and time into the last-updated label, starts the
		// server request and runs GetDataTask. GetDataTask ends the refresh animation after about
		// a second, whenever the request itself returns.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "onRefresh");
				String label = DateUtils
						.formatDateTime(
								MessageCenterActivity.this, System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel("Brightwatch - " + label);

				updateNewMessage();
				
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
		
		// Reaching the last row only shows an end-of-list toast; nothing further is loaded.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Toast.makeText(MessageCenterActivity.this, R.string.message_list_end, Toast.LENGTH_SHORT).show();
			}
		});
		// Click listeners go on the inner ListView from getRefreshableView. Both handlers subtract
		// one from the position they receive before indexing messageDataBeans.
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemLongClickListener(this);
		actualListView.setOnItemClickListener(this);

		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);

		// Play a sound when the pull is reset
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(this);
		soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.bubbles);
		mPullRefreshListView.setOnPullEventListener(soundListener);

		mAdapter = new MessageCentreListAdapter(this,messageDataBeans);
		actualListView.setAdapter(mAdapter);
	}

	// 从服务器获取新消息
	private void updateNewMessage() {
		Log.i("info", "updateNewMessage");

		// tfrom carries the position time of messageDataBeans.get(0), the newest message after the
		// descending sort, or 0 when the list is empty. did is the current baby id.
		Params params = Params.newBuilder().service().putParam("tfrom", messageDataBeans.isEmpty() ? 0 : messageDataBeans.get(0).getPositionTime())
				.putParam("did", AppConfig.getInstance().getDBValue("CurrentBabyId")).build();

		HttpUtils.httpCall(HttpURLConstant.RequestUrl.MSG_LIST, params, new DefaultHttpCallback(this, getResources(), true, null) {

			@Override
			public void success(Map<String, Object> data) {
				List<MessageDataBean> newMessageDataBeans = null;

				// 消息内容在数据Map中的Key
				String CONTENT = "content";

				// 获得json格式的消息列表
				String jsonString = JsonUtil.objectToJson(((LinkedHashMap<String, Object>) data.get("userMessages")).get(CONTENT));
				Log.e(TAG, "消息列表更新 ：" + jsonString);
				// 处理消息列表中列表项的数据类型
				TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
				JavaType jt = tf.constructParametricType(List.class, MessageDataBean.class);

				// 读写对象转换
				try {
					// On any parse, mapping or IO failure the stack trace is printed and
					// newMessageDataBeans stays null. MessDataProcess treats null the same as an
					// empty reply.
					newMessageDataBeans = JsonUtil.getMapper().readValue(jsonString, jt);

				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The beans are rewritten in place before they are posted, so the handler inserts
				// display-ready text.
				MessDataProcess(newMessageDataBeans);
				// uiHandler was created with the activity, so the insertion and the adapter refresh
				// run on that thread's looper.
				uiHandler.obtainMessage(UPDATE_MESS_LIST, newMessageDataBeans).sendToTarget();
			}
		});
	}

	/**
	 * Rewrites each bean in place. Its message type becomes the R.string text named by that type,
	 * and its detail becomes the R.string text named by the type plus _CONTENT, formatted with
	 * arguments. A null or empty list only posts a no-more-messages toast.
	 */
	private void MessDataProcess(List<MessageDataBean> newMessageDataBeans) 
	{
		if(newMessageDataBeans==null||newMessageDataBeans.size()==0)
		{
			// The Toast is posted to the activity's thread, so this thread needs no looper.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MessageCenterActivity.this, R.string.no_more_message,Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		for (int i=0;i<newMessageDataBeans.size();i++)
		{
			// 按消息类型反射查找对应的字符串资源
			Class<?> classTest = R.string.class;
			Field fie;
			int filedId=0;
			int filedId2 = 0;
			try 
			{
				// Both fields are looked up by name on R.string, so a type T needs both R.string.T
				// and R.string.T_CONTENT. getInt reads a static field, so the argument passed to
				// it is ignored. If either lookup throws, neither getInt runs and both ids stay 0.
				fie =classTest.getDeclaredField(newMessageDataBeans.get(i).getMessageType());
				Field fie2 = classTest.getDeclaredField(newMessageDataBeans.get(i).getMessageType()+"_CONTENT");
				filedId= fie.getInt(fie);
				filedId2= fie2.getInt(fie2);
			} catch (NoSuchFieldException e) 
			{
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// A zero id means a resource was not found. The bean is then left as received, yet it
			// is still inserted into the list unchanged.
			if (filedId == 0 || filedId2 == 0)
				continue;
			String data="";
			data+=getResources().getString(filedId2);
			String msgArgs=newMessageDataBeans.get(i).getMessageDetail();
			// For example, a detail of ["A","B"] with a _CONTENT text of "%s at %s" yields "宝贝 at
			// B". A detail list with fewer than two entries makes args.get(1) throw.
			List<String> args = JsonUtil.jsonToObject(msgArgs, List.class);
			// The _CONTENT string must take its arguments in this order: first "宝贝", then the
			// second element of the detail's JSON list (the first is the baby's nickname).
			data=String.format(data, "宝贝", args.get(1));
			// The type is overwritten with its display text, so a second pass over the same bean
			// would look up a field named by that text.
			newMessageDataBeans.get(i).setMessageType(getResources().getString(filedId));
			newMessageDataBeans.get(i).setMessageDetail(data);
		}
	}

	/**
	 * Asks before deleting. On yes it deletes the database row with this id, removes the same
	 * index from messageDataBeans, and sends UPDATE_MESS_LIST with no list, which only redraws.
	 * index must still point at messageId when the button is pressed.
	 */
	protected void DeleteMessageDialog(final long messageId, final int index)
	{
		new AlertDialog.Builder(MessageCenterActivity.this).setTitle(R.string.delete_mess_tips_title).setMessage(R.string.delete_mess_tips)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pushMessageDS.deleteRecord("Id=?", String.valueOf(messageId));
						messageDataBeans.remove(index);
						uiHandler.sendEmptyMessage(UPDATE_MESS_LIST);
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Marks the tapped message read in two places, the database row matched by id and the
		// in-memory bean, then redraws. position - 1 is the index into messageDataBeans.
		ContentValues cv = new ContentValues();
		cv.put("ReadFlag", 1);
		pushMessageDS.updateRecord(cv, "id=?", String.valueOf(messageDataBeans.get(position - 1).getId()));
		messageDataBeans.get(position - 1).setReadFlag(1);
		uiHandler.sendEmptyMessage(UPDATE_MESS_LIST);
		

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only indexes messageDataBeans when it has entries. Returning false reports the long
		// press as not consumed.
		if (messageDataBeans != null && messageDataBeans.size() > 0) {
			DeleteMessageDialog(messageDataBeans.get(position - 1).getId(), position - 1);
		}

		return false;
	}

	@Override
	public void onResume() {
		Log.i("info", "onResume");
		super.onResume();

		// Every resume shows the refresh indicator and runs the same pair as a pull: GetDataTask
		// to end the indicator and updateNewMessage to fetch.
		mPullRefreshListView.setRefreshing(true);

		new GetDataTask().execute();
		updateNewMessage();

	}

	/**
	 * Does no data work. doInBackground waits and returns null, then onPostExecute runs on the
	 * main thread and calls onRefreshComplete to end the pull animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
				Log.e(TAG, "GetDataTask doInBackground");
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	/**
	 * This is the what code for uiHandler. A List in obj is prepended to the messages; a null obj
	 * only triggers a redraw.
	 */
	private final int UPDATE_MESS_LIST=1;
	/**
	 * New messages go in at index 0, in reply order, ahead of the existing ones. The newest
	 * message stays at the head only if the reply itself lists newest first.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_MESS_LIST://更新新消息
				if (msg.obj != null)
					messageDataBeans.addAll(0, (List<MessageDataBean>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}

	};

}
