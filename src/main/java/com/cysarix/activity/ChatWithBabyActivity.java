/*
 * Runs a chat screen between the signed-in user and one device, chosen by the "bid" intent extra,
 * with text entry and press-to-talk voice recording. On create it loads the device and user
 * records through ORMLite DAOs and reads the stored messages for that device into messageList,
 * sorted by numeric message id; messageList backs the list adapter. Outgoing messages are
 * appended, saved with a sending status and posted over HTTP, and the callbacks swap in the server
 * id, re-sort and update the row. Incoming messages are fetched after the newest non-failed id on
 * resume, every 16 seconds while visible, on swipe-refresh and on a broadcast. Five receivers are
 * registered in init and unregistered in onDestroy, and each addresses a message by its list
 * position.
 */
package com.cysarix.activity;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysarix.adapter.MessageForBabyAdapter;
import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.databeans.ChatMessageBean;
import com.cysarix.databeans.MessageForBabyNetBean;
import com.cysarix.databeans.UserConfigBean;
import com.cysarix.main.BaseActivity;
import com.cysarix.main.BipApplication;
import com.cysarix.utils.BitmapUtils;
import com.cysarix.utils.GlobalData;
import com.cysarix.utils.RecordUtils;
import com.cysarix.utils.SoundUtils;
import com.db.core.DBHelper;
import com.velneren.watch.R;
import com.http.utils.DefaultHttpCallback;
import com.http.utils.HttpCoreUtils;
import com.http.utils.HttpFileUpload;
import com.http.utils.HttpParamsBuild;
import com.http.utils.HttpRequest;
import com.http.utils.HttpURLConstant;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.logcat.logger.LogUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 与宝贝聊天界面
 * 
 * 
 */
public class ChatWithBabyActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private ListView lv_sms;
	private Button bt_voice, bt_keyboard, bt_press_to_speak, bt_send;
	private EditText et_sms;
	private FrameLayout layout_recording_container;
	private TextView tv_record_hint;
	private SwipeRefreshLayout layout_refresh;

	private RuntimeExceptionDao<UserConfigBean, Long> userDao;
	private RuntimeExceptionDao<ChatMessageBean, Long> messageForBabyDao;
	private RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao;
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;
	private MessageForBabyAdapter adapter;
	/**
	 * messageList is the one list the adapter shows, and receivers index it by position;
	 * messageListLocal holds the result of the database query before it is copied in.
	 */
	private List<ChatMessageBean> messageList, messageListLocal;
	// 接收网络数据
	private List<ChatMessageBean> messageListNet;
	/**
	 * sp is named per user and keeps the last poll time in seconds; sp_new_message is named per
	 * account and keeps unread counts under "device_new_message" followed by the device id.
	 */
	private SharedPreferences sp, sp_new_message;
	private RecordUtils recordUtils;
	private SoundUtils soundUtils;
	/**
	 * isRecording is true only between starting and stopping the recorder, while isPressedToRecord
	 * follows the finger on the talk button. isSending pauses polling while a send is in flight,
	 * and undoSend is set when the finger slides far enough above the button to cancel.
	 */
	private boolean isRecording, isPressedToRecord, isSending, undoSend,
			isQuerying;
	private HttpFileUpload post;
	/**
	 * startTime also serves as the token of the current recording for the 15 second auto-stop;
	 * startId is the newest non-failed message id and is the lower bound of each poll.
	 */
	private long startTime, endTime, recordDuration, startId,
			endId;
	private String bid, uid;
	private BabyInfoBean babyInfoBean;
	private BabyListBean babyListBean;
	private UserConfigBean userConfigBean;
	private ImageLoader imageLoader;
	private DownloadManager downloadManager;
	/**
	 * Only the download with this id is handled on completion, and each new download overwrites
	 * it, so only the latest one is tracked.
	 */
	private long mLoadId;
	/**
	 * Set when a list request starts; cleared on failure or on a success whose message array
	 * parses.
	 */
	private boolean isLoadingVoice = false;
	private int mLoadPosition;
	private NotificationManager mNotificationManager;
	private LoadVoiceFinishReceiver loadVoiceFinishReceiver;
	private LoadVoiceReceiver loadVoiceReceiver;
	private ResendReceiver resendReceiver;
	private MessageToMeReceiver messageToMeReceiver;
	private MarkReadReceiver markReadReceiver;
	private AnimationDrawable recordAnimationDrawable;
	private float down_lv_sms, up_lv_sms;
	/**
	 * mFileDir is the external storage root plus voicesFileName; both recorded and downloaded
	 * voice files are kept there.
	 */
	private String mFileDir, mFileName, voicesFileName = "CysarixVoice";
	/**
	 * Set when onNewIntent hands over to another device, so onStop leaves the global chat flags
	 * alone for the new screen.
	 */
	private boolean toChatWithOthers;
	/**
	 * Page size sent with every list request; after a fetch it is also passed to adapterNotify as
	 * the row to scroll to.
	 */
	private int pageSize = 500;
	private final int REFRESH_MESSAGE = 99;
	/**
	 * Polling interval in milliseconds between REFRESH_MESSAGE runs of updateMessage.
	 */
	private final int delayMillis = 16000;
	/**
	 * Send time in milliseconds of the last received message. It is kept across requests so the
	 * three-minute show-time rule carries from one page to the next.
	 */
	private long timeFlag = 0;
	/**
	 * Token bumped on every press and used as the what of the delayed start message, so a stale
	 * start from an earlier press can be recognised and dropped.
	 */
	private int isRecordingId;
	/**
	 * Time of the last outgoing send, which isShowTime compares against; it is 0 until the first
	 * send.
	 */
	private long lastTimetoChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_with_baby);

		// init must run first, because it reads bid and creates the DAOs that every later step
		// uses.
		init();
		// The device record for bid is needed here, since its nickname is read on the next line to
		// set the title.
		getBabyInfoBean(bid);
		getActionBar().setTitle(
				TextUtils.isEmpty(babyInfoBean.getNickName()) ? "Baby"
						: babyInfoBean.getNickName());
		// babyListBean must be loaded before initViews, which reads its version to choose the
		// input controls.
		getBabyListBean();
		getUserConfigBean();
		initViews();
		setListeners();
		// The stored history fills messageList before showHistoryMessage builds the adapter over
		// that same list.
		queryMessageFromLocal();
		showHistoryMessage();
	}

	private void getUserConfigBean() {
		// uid comes from the application cache and must be numeric; Long.parseLong throws on null
		// or non-numeric text.
		userConfigBean = userDao.queryForId(Long.parseLong(uid));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		final String tempBid = intent.getStringExtra("bid");
		// A null or different bid counts as another device: this screen finishes and a fresh one
		// is started with the same intent, with the global flags set first so notifications stay
		// suppressed.
		if (bid.equals(tempBid)) {
			super.onNewIntent(intent);
		} else {
			toChatWithOthers = true;
			finish();
			GlobalData.IS_CHATING_WITH_FAMILY = true;
			GlobalData.IS_CHATING_BID = tempBid;
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		// The stored unread count for this device is sent in a local broadcast with type "clear",
		// so in-process listeners can take it off their totals.
		int changeCount = sp_new_message.getInt("device_new_message" + bid, 0);
		Intent intent = new Intent("android.intent.action.NEW_MESSAGE_COUNT");
		intent.putExtra("did", bid);
		intent.putExtra("locKey", "DEVICE_MSG");
		intent.putExtra("position", 1);
		intent.putExtra("type", "clear");
		intent.putExtra("changeCount", changeCount);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		// 清除通知通道里面此bid的消息通知
		mNotificationManager.cancel(Integer.parseInt(bid));

		// Scrolls to the last row; with an empty adapter the position passed is -1.
		lv_sms.setSelection(adapter.getCount() - 1);
		// 正在和宝贝聊天,这样就不会弹出通知栏了
		GlobalData.IS_CHATING_WITH_BABY = true;
		GlobalData.IS_CHATING_BID = bid;

		// Starts the polling loop. updateMessage(true) queues the next REFRESH_MESSAGE itself, and
		// onStop removes the pending one.
		updateMessage(true);
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// 这里用actionbar自带的menu形式,只是加了icon和文字
		getMenuInflater().inflate(R.menu.chat_with_baby, menu);

		// The item is final so the image callback can reach it. The round-cropped head image
		// replaces the icon only when loading completes, and on failure or cancel the inflated
		// icon stays.
		final MenuItem item = menu.findItem(R.id.chat_with_baby);
		String url = babyInfoBean.getHeadImage();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				item.setIcon(new BitmapDrawable(getResources(),BitmapUtils.getCircleBitmap(arg2)));
				
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		// The head-image action item opens BabySetListActivity; other items go to the default
		// handling.
		case R.id.chat_with_baby:
			Intent intent = new Intent(this, BabySetListActivity.class);
			startActivity(intent);
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	private void queryMessageFromLocal() {
		QueryBuilder<ChatMessageBean, Long> queryBuilder = messageForBabyDao
				.queryBuilder();
		try {
			// Matches rows whose babyId equals bid and whose sendType is either user-to-device or
			// device-to-user. If the query throws, messageListLocal keeps the empty list made in
			// init.
			Where<ChatMessageBean, Long> where = queryBuilder.where();
			where.or(
					where.and(where.eq("babyId", bid), where.eq("sendType",
							ChatMessageBean.SendType.TYPE_USER_TO_BABY
									.getType())),
					where.and(where.eq("babyId", bid), where.eq("sendType",
							ChatMessageBean.SendType.TYPE_BABY_TO_USER
									.getType())));
			messageListLocal = queryBuilder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (messageListLocal != null && messageListLocal.size() != 0) {
			if (messageListLocal.size() > 1) {
				// 排序
				Collections.sort(messageListLocal,
						new Comparator<ChatMessageBean>() {

							@Override
							public int compare(ChatMessageBean lhs,
									ChatMessageBean rhs) {
								// Sorts by message id parsed as a long, so every id must be
								// numeric. A local id such as "7" plus the time "1000" gives
								// "71000" and parses.
								return Long.valueOf(lhs.getMessageId())
										.compareTo(Long.valueOf(rhs.getMessageId()));
							}
						});
			}

			// 将数据给list列表
			messageList.addAll(messageListLocal);
		}
	}

	// 显示从数据库读取的聊天记录
	private void showHistoryMessage() {
		// The adapter shares messageList itself, so later changes to the list show after
		// notifyDataSetChanged.
		adapter = new MessageForBabyAdapter(this, soundUtils, messageList,
				babyInfoBean, userConfigBean);
		if (messageList != null) {
			lv_sms.setAdapter(adapter);
			lv_sms.setSelection(messageList.size() - 1);// 默认将焦点放到最底部
		}
		lv_sms.setOnItemClickListener(this);
	}

	private void getBabyListBean() {
		babyListBean = babyListDao.queryForId(Long.parseLong(bid));
	}

	private void init() {
		soundUtils = new SoundUtils(this);
		recordUtils = new RecordUtils(this);
		mFileDir = Environment.getExternalStorageDirectory().getPath() + "/"
				+ voicesFileName;

		// The cast assumes the helper from BaseActivity is a DBHelper; all four DAOs come from it.
		messageForBabyDao = ((DBHelper) getHelper()).getMessageForBabyDao();
		babyInfoDao = ((DBHelper) getHelper()).getBabyInfoDao();
		babyListDao = ((DBHelper) getHelper()).getBabyListDao();
		userDao = ((DBHelper) getHelper()).getUserConfigDao();

		// The device id arrives as a string extra and is also published in GlobalData so other
		// parts can tell which chat is open.
		bid = getIntent().getStringExtra("bid");
		GlobalData.IS_CHATING_BID = bid;
		uid = BipApplication.getInstance().getCacheData("uid");
		messageList = new ArrayList<ChatMessageBean>();
		messageListLocal = new ArrayList<ChatMessageBean>();
		messageListNet = new ArrayList<ChatMessageBean>();
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		sp = getSharedPreferences(uid + "chatWithBaby", MODE_PRIVATE);
		imageLoader = HttpCoreUtils.getInstance(this).getImageLoader();

		resendReceiver = new ResendReceiver();
		loadVoiceReceiver = new LoadVoiceReceiver();
		loadVoiceFinishReceiver = new LoadVoiceFinishReceiver();
		messageToMeReceiver = new MessageToMeReceiver();
		markReadReceiver = new MarkReadReceiver();

		// These receivers are registered on the context, not with LocalBroadcastManager, so they
		// get system-wide broadcasts and must be unregistered in onDestroy.
		IntentFilter resendFilter = new IntentFilter(
				"android.intent.action.RESEND_MESSAGE");
		IntentFilter loadVoiceFilter = new IntentFilter(
				"android.intent.action.LOAD_VOICE_ACTION");
		// Download completion is a system broadcast, and LoadVoiceFinishReceiver filters it by
		// mLoadId.
		IntentFilter loadVoiceFinishFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		IntentFilter messageToMeFilter = new IntentFilter(
				"android.intent.action.BABY_MESSAGE_TO_ME");
		IntentFilter markReadFilter = new IntentFilter(
				"android.intent.action.BABY_MESSAGE_MARK_READ");
		this.registerReceiver(resendReceiver, resendFilter);
		this.registerReceiver(loadVoiceReceiver, loadVoiceFilter);
		this.registerReceiver(loadVoiceFinishReceiver, loadVoiceFinishFilter);
		this.registerReceiver(messageToMeReceiver, messageToMeFilter);
		this.registerReceiver(markReadReceiver, markReadFilter);

		sp_new_message = getSharedPreferences("new_message_count"
				+ BipApplication.getInstance().getCacheData("currentAccount"),
				MODE_PRIVATE);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The talk button and the list share one touch handler, and onTouch tells them apart by view
	 * id.
	 */
	private void setListeners() {
		bt_send.setOnClickListener(this);
		bt_keyboard.setOnClickListener(this);
		bt_voice.setOnClickListener(this);
		bt_press_to_speak.setOnTouchListener(this);
		lv_sms.setOnTouchListener(this);
		layout_refresh.setOnRefreshListener(this);
	}

	private void initViews() {
		lv_sms = (ListView) findViewById(R.id.lv_sms);
		bt_voice = (Button) findViewById(R.id.bt_voice);
		bt_keyboard = (Button) findViewById(R.id.bt_keyboard);
		bt_press_to_speak = (Button) findViewById(R.id.bt_press_to_speak);
		bt_send = (Button) findViewById(R.id.bt_send);
		et_sms = (EditText) findViewById(R.id.et_sms);
		layout_recording_container = (FrameLayout) findViewById(R.id.recording_container);
		tv_record_hint = (TextView) findViewById(R.id.recording_hint);
		// Devices whose record version is below 10 and whose id is at least 2 get only the talk
		// button, for example version 9 with bid "5". Other devices start with the layout's own
		// controls.
		if (babyListBean.getVersion() < 10 && Long.parseLong(bid) >= 2) {
			bt_voice.setVisibility(View.GONE);
			bt_keyboard.setVisibility(View.GONE);
			bt_send.setVisibility(View.GONE);
			et_sms.setVisibility(View.GONE);
			bt_press_to_speak.setVisibility(View.VISIBLE);
		}

		// layout_refresh is looked up here, before setListeners attaches the refresh listener to
		// it.
		layout_refresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		layout_refresh.setColorSchemeResources(android.R.color.holo_blue_dark,
				R.color.light_blue_main, android.R.color.holo_blue_dark,
				R.color.light_blue_main);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// Press-to-talk: down queues a delayed start, move switches between the cancel and
		// recording looks, and up stops and sends.
		case R.id.bt_press_to_speak:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				down();
				break;
			case MotionEvent.ACTION_MOVE:
				move(event);
				break;
			case MotionEvent.ACTION_UP:
				up();
				break;
			}
			break;
		case R.id.lv_sms:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				down_lv_sms = event.getY();

				break;
			// A downward drag of more than 80 px while the first row is visible only logs when a
			// list request is loading.
			case MotionEvent.ACTION_UP:
				up_lv_sms = event.getY();
				if (up_lv_sms - down_lv_sms > 80) {
					if (lv_sms.getFirstVisiblePosition() == 0) {
						if (isLoadingVoice) {

							LogUtil.i("info", "isLoadingVoice=true");
						}
					}

				}
				break;

			}
		}
		return false;
	}

	private void pullToRefresh() {
		LogUtil.i("info", "pullToRefresh...");
		HttpParamsBuild param;
		Long endId = null;
		if (messageList != null && messageList.size() != 0) {
			for (int i = 0; i < messageList.size() - 1; i++) {
				if (!ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
						.getStatus().equals(messageList.get(i).getStatus())) {
					endId = Long.parseLong(messageList.get(i).getMessageId());
					break;
				}
			}
			param = buildParamsOfQueryMessageFormNet3(startId, pageSize, endId);

		} else {
			param = buildParamsOfQueryMessageFormNet1(pageSize);
		}
		if (endId == null) {
			param = buildParamsOfQueryMessageFormNet1(pageSize);
		}
		queryMessageFromNet(param);
	}

	private void down() {
		LogUtil.i("info", "down...");
		// The sound plays on every down, but recording is only queued when the button is not
		// already marked pressed.
		soundUtils.startPlaySound(SoundUtils.QRCODE_COMPLETED);
		if (!isPressedToRecord) {
			bt_press_to_speak.setBackgroundResource(R.drawable.voice_pressed);
			isPressedToRecord = true;
			bt_press_to_speak
					.setText(R.string.button_talk_stop);
			// Wraps the token before it grows large: at 1000000 it resets to 0, and the
			// pre-increment then sends 1.
			if (isRecordingId > 999999) {
				isRecordingId = 0;
			}
			// The recorder starts 150 ms later, and only if the finger is still down, so a shorter
			// tap starts nothing.
			mStartRecordHandler.sendEmptyMessageDelayed(++isRecordingId, 150);
		}
	}

	private void move(MotionEvent event) {
		if (isPressedToRecord) {
			// Y is relative to the button, so below -100 means the finger is more than 100 px
			// above its top edge, and release there discards the recording.
			if (event.getY() < -100) {
				layout_recording_container
						.setBackgroundResource(R.drawable.voice_cancel);
				tv_record_hint.setText(R.string.up_to_cancel);
				tv_record_hint.setBackgroundColor(Color.parseColor("#99ff0000"));// Red
				undoSend = true;
			} else {
				// Moving back below the threshold restores the animated recording background and
				// clears the cancel flag.
				layout_recording_container
						.setBackgroundResource(R.anim.record_anim);
				recordAnimationDrawable = (AnimationDrawable) layout_recording_container
						.getBackground();
				recordAnimationDrawable.start(); // 开始录音动画
				tv_record_hint.setText(R.string.move_up_to_cancel);
				tv_record_hint.setBackgroundColor(Color.parseColor("#00000000"));
				undoSend = false;
			}
		}
	}

	private Handler mStartRecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A start queued by an earlier press carries an older token and is ignored.
			if (msg.what != isRecordingId) {
				LogUtil.i("info",
						"已经点击了下一次录音,这次就取消录音..................................");
			} else {

				// up() clears isPressedToRecord, so a release before the delay ends reaches this
				// branch and no recording starts.
				if (isPressedToRecord) {
					LogUtil.i("info", "还按着，准备录音吧....");
					startTime = System.currentTimeMillis();
					isRecording = true;
					layout_recording_container.setVisibility(View.VISIBLE);
					layout_recording_container
							.setBackgroundResource(R.anim.record_anim);
					recordAnimationDrawable = (AnimationDrawable) layout_recording_container
							.getBackground();
					recordAnimationDrawable.start(); // 开始录音动画
					// obj carries startTime, so the auto-stop 15000 ms later can tell whether the
					// same recording is still running.
					Message message = mHandler.obtainMessage();
					message.obj = startTime;
					stopRecordHandler.sendMessageDelayed(message, 15000);
					// The file name joins the user id and start time, so each recording gets its
					// own file in mFileDir.
					mFileName = uid + startTime + "-cysarix.amr";
					recordUtils.startRecord(mFileDir, mFileName);

				} else {
					LogUtil.i("info", "瞎点，不录音...");

				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * 定时刷新消息
	 */
	private Handler mHandler = new Handler() {
		// The only message handled is REFRESH_MESSAGE, and updateMessage(true) queues it again
		// each time, which keeps one poll cycle going until onStop.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_MESSAGE:
				updateMessage(true);

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 录音超过15秒时自动停止并发送录音文件
	 */
	private Handler stopRecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Both values are compared as strings; a newer recording has a different startTime, so
			// the timer of an older one does nothing.
			if (String.valueOf(startTime).equals(String.valueOf(msg.obj))) {
				endTime = System.currentTimeMillis();

				layout_recording_container
						.setBackgroundResource(R.drawable.voice_cancel);
				tv_record_hint.setText(R.string.move_up_to_cancel);
				tv_record_hint.setBackgroundColor(Color.parseColor("#00000000"));

				// If up() already stopped this recording, isRecording is false and the timer does
				// nothing.
				if (isRecording) {
					isRecording = false;
					recordUtils.stopRecord();
					layout_recording_container.setVisibility(View.GONE);
					// A cancel gesture still in force when the timer fires deletes the file and
					// sends nothing.
					if (undoSend) {
						deleteFile(mFileDir, mFileName);
						undoSend = false;
					} else {
						if (undoSend) {
							deleteFile(mFileDir, mFileName);
							undoSend = false;
						} else {
							// Duration is rounded up to whole seconds and kept between 1 and 15:
							// 15000 ms gives 15, and 15001 ms gives 16, which is clamped to 15.
							recordDuration = (endTime - startTime) % 1000 == 0 ? (endTime - startTime) / 1000
									: (endTime - startTime) / 1000 + 1;
							if (recordDuration == 0) {
								recordDuration = 1;
							}
							if (recordDuration > 15) {
								recordDuration = 15;
							}

						}
						// 构造语音消息并发送
						ChatMessageBean chatMessage = new ChatMessageBean(); // 将录音文件的名字发过去
						// The message id is the device id followed by the current milliseconds
						// until the server returns its own id. showTime is set again in sendVoice.
						chatMessage.setBabyId(bid);
						chatMessage.setSendTime(System.currentTimeMillis());
						chatMessage.setShowTime(String.valueOf(false));
						chatMessage.setMessageTitle("cysarix");
						chatMessage
								.setStatus(ChatMessageBean.MessageStatus.STATUS_UNSENT
										.getStatus());
						chatMessage
								.setSendType(ChatMessageBean.SendType.TYPE_USER_TO_BABY
										.getType());
						chatMessage
								.setMessageType(ChatMessageBean.MessageType.VOICE
										.getType());
						chatMessage.setMessageContent(mFileDir + "/"
								+ mFileName);
						chatMessage.setMessageContentMore(String
								.valueOf(recordDuration));
						chatMessage.setMessageId(bid
								+ String.valueOf(System.currentTimeMillis()));
						chatMessage.setSenderId(uid);

						messageList.add(chatMessage);

						// The new message is always the last row, so its position is size - 1.
						sendVoice(chatMessage, messageList.size() - 1, false);
					}

				}
			}
		};
	};

	private void up() {
		LogUtil.i("info", "up...");
		// Clearing the pressed flag first also cancels a start that is still queued.
		isPressedToRecord = false;
		bt_press_to_speak
				.setText(R.string.button_pushtotalk);
		bt_press_to_speak.setBackgroundResource(R.drawable.voice_normal);
		tv_record_hint.setText(R.string.move_up_to_cancel);
		tv_record_hint.setBackgroundColor(Color.parseColor("#00000000"));

		if (isRecording) {
			endTime = System.currentTimeMillis();
			isRecording = false;
			recordUtils.stopRecord();
			layout_recording_container.setVisibility(View.GONE);
			// Recordings under 500 ms are deleted and only a toast is shown.
			if (endTime - startTime < 500) {
				deleteFile(mFileDir, mFileName);
				LogUtil.i("info", "录音时间短，语音已经被删除");
				Toast.makeText(this, R.string.record_time_too_short,
						Toast.LENGTH_SHORT).show();
			} else {
				// Release in the cancel zone deletes the file and resets the hint and background
				// for the next press.
				if (undoSend) {
					deleteFile(mFileDir, mFileName);
					layout_recording_container
							.setBackgroundResource(R.anim.record_anim);
					tv_record_hint.setText(R.string.move_up_to_cancel);
					tv_record_hint
							.setBackgroundColor(Color.parseColor("#00000000"));
					undoSend = false;
				} else {
					// Same rounding as the auto-stop: 2300 ms gives 3 seconds, clamped to the
					// range 1 to 15.
					recordDuration = (endTime - startTime) % 1000 == 0 ? (endTime - startTime) / 1000
							: (endTime - startTime) / 1000 + 1;
					if (recordDuration == 0) {
						recordDuration = 1;
					}
					if (recordDuration > 15) {
						recordDuration = 15;
					}

					LogUtil.i("info", "准备发送数据...");
					ChatMessageBean chatMessage = new ChatMessageBean(); // 将录音文件的名字发过去
					chatMessage.setBabyId(bid);
					chatMessage.setSendTime(System.currentTimeMillis());
					chatMessage.setShowTime(isShowTime());
					chatMessage.setMessageTitle("cysarix");
					chatMessage
							.setStatus(ChatMessageBean.MessageStatus.STATUS_UNSENT
									.getStatus());
					chatMessage
							.setSendType(ChatMessageBean.SendType.TYPE_USER_TO_BABY
									.getType());
					chatMessage
							.setMessageType(ChatMessageBean.MessageType.VOICE
									.getType());
					chatMessage.setMessageContent(mFileDir + "/" + mFileName);
					chatMessage.setMessageContentMore(String
							.valueOf(recordDuration));
					chatMessage.setMessageId(bid
							+ String.valueOf(System.currentTimeMillis()));
					chatMessage.setSenderId(uid);

					messageList.add(chatMessage);

					sendVoice(chatMessage, messageList.size() - 1, false);
				}

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches between text mode (input field and send button) and voice mode (talk button).
		case R.id.bt_voice:
			bt_voice.setVisibility(View.GONE);
			bt_keyboard.setVisibility(View.VISIBLE);
			bt_press_to_speak.setVisibility(View.VISIBLE);
			bt_send.setVisibility(View.GONE);
			et_sms.setVisibility(View.GONE);
			break;
		case R.id.bt_keyboard:
			bt_voice.setVisibility(View.VISIBLE);
			bt_keyboard.setVisibility(View.GONE);
			bt_press_to_speak.setVisibility(View.GONE);
			bt_send.setVisibility(View.VISIBLE);
			et_sms.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_send:
			// Whitespace-only input trims to empty and gets a toast instead of being sent.
			String text = et_sms.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, R.string.can_not_send_empty_message,
						Toast.LENGTH_SHORT).show();
			} else {
				et_sms.setText("");
				ChatMessageBean chatMessage = new ChatMessageBean();
				chatMessage.setBabyId(bid);
				chatMessage.setSendTime(System.currentTimeMillis());
				chatMessage.setShowTime(String.valueOf(false));
				chatMessage.setMessageTitle("cysarix");
				chatMessage
						.setStatus(ChatMessageBean.MessageStatus.STATUS_UNSENT
								.getStatus());
				chatMessage
						.setSendType(ChatMessageBean.SendType.TYPE_USER_TO_BABY
								.getType());
				chatMessage.setMessageType(ChatMessageBean.MessageType.TEXT
						.getType());
				chatMessage.setMessageContent(text);
				chatMessage.setMessageContentMore("");
				chatMessage.setMessageId(bid
						+ String.valueOf(System.currentTimeMillis()));
				chatMessage.setSenderId(uid);
				// The message is shown before the request is made, then sent with its index as the
				// last row.
				messageList.add(chatMessage);
				adapterNotify(true);
				sendSms(chatMessage, messageList.size() - 1, false);
			}
			break;
		}
	}

	/**
	 * Missing files are skipped, and the result of delete is not checked.
	 */
	private void deleteFile(String dirPath, String... fileNames) {
		for (String fileName : fileNames) {
			File file = new File(dirPath, fileName);
			if (file.exists()) {
				file.delete();
			}
		}
		LogUtil.i("info", "删除语音ok...");
	}

	/**
	 * Guards positions that arrive in broadcasts; the default -1 and any index past the end are
	 * rejected.
	 */
	private boolean isValidPosition(int position) {
		return position >= 0 && position < messageList.size();
	}

	/**
	 * Linear scan by id; a null id never matches, so this returns false for it.
	 */
	private boolean containsMessageId(String messageId) {
		for (ChatMessageBean bean : messageList) {
			if (messageId != null && messageId.equals(bean.getMessageId())) {
				return true;
			}
		}
		return false;
	}

	private void getBabyInfoBean(String bid) {
		// A null bid leaves babyInfoBean as it was.
		if (bid != null) {
			babyInfoBean = babyInfoDao.queryForId(Long.parseLong(bid));
		}
	}

	private void sendVoice(final ChatMessageBean messageBean,
			final int position, boolean isResend) {

		// showTime is worked out before lastTimetoChat is updated, so it compares with the
		// previous send.
		messageBean.setShowTime(isShowTime());

		lastTimetoChat = System.currentTimeMillis();
		messageBean
				.setStatus(ChatMessageBean.MessageStatus.STATUS_SENDING
						.getStatus());
		// A resend keeps its row and only refreshes the send time in memory; a new message gets a
		// row created now.
		if (isResend) {
			messageBean.setSendTime(lastTimetoChat);
		} else {

			messageForBabyDao.create(messageBean);
		}

		adapterNotify(true);
		// The upload carries the device id and the duration in seconds taken from
		// messageContentMore.
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("did", bid)
				.putParam("length", messageBean.getMessageContentMore()).build();
		File file = new File(messageBean.getMessageContent());
		// With no file on disk no request is made, and the message stays marked as sending.
		if (file.exists()) {
			post = new HttpFileUpload(this, messageBean, messageForBabyDao,
					params, HttpURLConstant.RequestUrl.DEVICE_MSG_MEDIA) {
				@Override
				public void success(Map<String, Object> data) {
					isSending = false;
					LogUtil.i("info", "语音上传成功data=" + data.toString());
					soundUtils.startPlaySound(SoundUtils.AFTER_UPLOAD_VOICE);
					messageBean
							.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL
									.getStatus());
					// The server id replaces the temporary local id, and the list is re-sorted by
					// numeric id before the row is updated.
					messageBean.setMessageId(String.valueOf(data.get("id")));
					if (messageList.size() > 1) {
						Collections.sort(messageList,
								new Comparator<ChatMessageBean>() {

									@Override
									public int compare(ChatMessageBean lhs,
											ChatMessageBean rhs) {
										return Long.valueOf(lhs.getMessageId())
												.compareTo(Long.valueOf(rhs.getMessageId()));
									}
								});
					}
					messageForBabyDao.update(messageBean);
					adapter.notifyDataSetChanged();
					super.success(data);
				}

				@Override
				public void failure(int code) {
					isSending = false;
					LogUtil.i("info", "失败语音code========" + code);

					// A failed voice message keeps its row so the resend broadcast can retry it;
					// onDestroy deletes failed rows.
					messageBean
							.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
									.getStatus());
					adapter.notifyDataSetChanged();
					messageForBabyDao.update(messageBean);
					super.failure(code);
				}

			};
			post.execute();
			// isSending is set after execute and cleared in the success and failure callbacks.
			isSending = true;
		} else {
			LogUtil.i("info", "录音文件不存在.......");
		}

	}

	/**
	 * 
	 * @param messageBean
	 *            消息内容
	 * @param position
	 *            消息位置
	 * @param isResend
	 *            是否是重发
	 */
	private void sendSms(final ChatMessageBean messageBean,
			final int position, boolean isResend) {
		messageBean
				.setStatus(ChatMessageBean.MessageStatus.STATUS_SENDING
						.getStatus());
		messageBean.setShowTime(isShowTime());
		// A resend updates the existing row with a new send time, while a first send creates the
		// row.
		if (isResend) {
			ContentValues values = new ContentValues();
			values.put("SendTime",
					Long.valueOf(System.currentTimeMillis()));
			messageBean.setSendTime(values.getAsLong("SendTime"));
			messageForBabyDao.update(messageBean);
		} else {
			messageBean.setShowTime(isShowTime());
			messageForBabyDao.create(messageBean);
		}
		lastTimetoChat = System.currentTimeMillis();
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("content", messageBean.getMessageContent())
				.putParam("did", bid).build();
		// Set before the request so polling skips while this text is in flight; each callback
		// clears it.
		isSending = true;
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_MSG_TEXT, params,
				new DefaultHttpCallback(this) {

					@Override
					public void success(Map<String, Object> data) {
						isSending = false;
						LogUtil.i("info", "消息发送成功");
						messageBean
								.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL
										.getStatus());
						// The server id replaces the temporary one, and sorting by numeric id
						// places the message among the server-numbered rows.
						messageBean.setMessageId(String.valueOf(data
								.get("id")));
						messageBean
								.setStatus(
										ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL
												.getStatus());
						Collections.sort(messageList,
								new Comparator<ChatMessageBean>() {
									@Override
									public int compare(ChatMessageBean lhs,
											ChatMessageBean rhs) {
										return Long.valueOf(lhs.getMessageId())
												.compareTo(Long.valueOf(rhs.getMessageId()));
									}
								});
						adapterNotify(true);
						messageForBabyDao.update(messageBean);
					}

					@Override
					public void failure(int code) {
						super.failure(code);
						isSending = false;
						LogUtil.i("info", "短信发送失败的code====" + code);
						// A failure response and a network error both mark the message as failed
						// and save that status, which leaves it open to resend.
						messageBean
								.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
										.getStatus());
						adapterNotify(true);
						messageForBabyDao.update(messageBean);
					}

					@Override
					public void error(VolleyError error) {
						isSending = false;
						LogUtil.i("info", "短信发送失败!可能是没网络");
						messageBean
								.setStatus(
										ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
												.getStatus());
						adapterNotify(true);
						messageBean
								.setStatus(ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
										.getStatus());
						messageForBabyDao.update(messageBean);
						super.error(error);
					}
				});
	}

	/**
	 * 两次消息之间相隔时间少于三分钟就不显示时间
	 */
	private String isShowTime() {
		// Returns the string "true" when more than 180000 ms have passed since the last send: a
		// last send at 0 and now 200000 gives "true". Before any send, lastTimetoChat is 0, so the
		// first message shows its time.
		return (System.currentTimeMillis() - lastTimetoChat) > (3 * 60 * 1000) ? "true"
				: "false";
	}

	/**
	 * listview刷新
	 */
	private void adapterNotify(boolean isScrollToBottom) {
		// runOnUiThread runs at once when already on the UI thread and posts otherwise. The
		// selection below uses the adapter count at the time of the call.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		if (isScrollToBottom) {
			lv_sms.setSelection(adapter.getCount() - 1);
		}
	}

	/**
	 * listview刷新并定位到指定位置
	 */
	private void adapterNotify(int scrollTo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		// Callers pass a row index, which queryMessageFromNet sets to pageSize.
		lv_sms.setSelection(scrollTo);

	}

	/**
	 * 从网络获取本地最新一条消息之后的消息,正在发送消息时不获取
	 * 
	 * @param need2repeat
	 *            是否定时重复刷新
	 */
	private void updateMessage(boolean need2repeat) {
		// While a send is in flight no request is made, but a repeating call still queues the next
		// poll so the loop goes on.
		if (isSending) {
			layout_refresh.setRefreshing(false);
			if (need2repeat) {
				mHandler.sendEmptyMessageDelayed(REFRESH_MESSAGE, delayMillis);
			}
			return;
		} else {
			LogUtil.i("info", "updateMessage...");
			// Walks back from the end to the newest message that did not fail to send. For ids
			// 101, 102 and then a failed one, startId becomes 102; if none qualify, startId keeps
			// its previous value, 0 at first.
			for (int i = messageList.size() - 1; i >= 0; i--) {
				if (!ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
						.getStatus().equals(messageList.get(i).getStatus())) {
					startId = Long.parseLong(messageList.get(i).getMessageId());
					break;
				}
			}
			// Stores the poll time in seconds under "updateTime".
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("updateTime",
					System.currentTimeMillis() / 1000);
			editor.commit();
			// Asks for up to pageSize messages after startId, with no upper bound.
			HttpParamsBuild param = buildParamsOfQueryMessageFormNet2_1(
					startId, pageSize);
			queryMessageFromNet(param);
			if (need2repeat) {
				mHandler.sendEmptyMessageDelayed(REFRESH_MESSAGE, delayMillis);
			}
		}

	}

	// 按文件大小估算录音长度,结果不准确
	private int getVoiceLenght(long voiceLenght) {
		long lenghtUnit = 1024;
		long timeSec = voiceLenght / lenghtUnit;
		Log.i("info", "播放时间===" + timeSec);
		int voiceLenghtBar;
		if (timeSec >= 19) {
			voiceLenghtBar = 15;
		} else if (timeSec >= 18) {
			voiceLenghtBar = 14;
		} else if (timeSec >= 17) {
			voiceLenghtBar = 14;
		} else if (timeSec >= 17) {
			voiceLenghtBar = 14;
		} else if (timeSec >= 16) {
			voiceLenghtBar = 13;
		} else if (timeSec >= 15) {
			voiceLenghtBar = 13;
		} else if (timeSec >= 14) {
			voiceLenghtBar = 12;
		} else if (timeSec >= 13) {
			voiceLenghtBar = 11;
		} else if (timeSec >= 12) {
			voiceLenghtBar = 10;
		} else if (timeSec >= 11) {
			voiceLenghtBar = 9;
		} else if (timeSec >= 10) {
			voiceLenghtBar = 8;
		} else if (timeSec >= 9) {
			voiceLenghtBar = 8;
		} else if (timeSec >= 8) {
			voiceLenghtBar = 7;
		} else if (timeSec >= 7) {
			voiceLenghtBar = 6;
		} else if (timeSec >= 6) {
			voiceLenghtBar = 5;
		} else if (timeSec >= 5) {
			voiceLenghtBar = 5;
		} else if (timeSec >= 4) {
			voiceLenghtBar = 4;
		} else if (timeSec >= 3) {
			voiceLenghtBar = 3;
		} else if (timeSec >= 2) {
			voiceLenghtBar = 2;
		} else if (timeSec >= 1) {
			voiceLenghtBar = 2;
		} else if (timeSec >= 0) {
			voiceLenghtBar = 1;
		} else {
			voiceLenghtBar = 1;
		}
		return voiceLenghtBar;
	}

	/**
	 * 
	 * @param startId
	 *            为空时不放入参数
	 * @param size
	 *            为空时不放入参数
	 * @param endId
	 *            为空时不放入参数
	 * @return
	 */
	private HttpParamsBuild buildParamsOfQueryMessageFormNet3(Long startId,
			Integer size, Long endId) {
		// Fields passed as null are left out, so startId 102 with size 500 gives an object holding
		// only startId and size, sent as the "page" parameter.
		JSONObject obj = new JSONObject();

		try {
			if (startId != null) {
				obj.put("startId", startId);
			}
			if (size != null) {
				obj.put("size", size);
			}
			if (endId != null) {
				obj.put("endId", endId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String page = obj.toString();
		HttpParamsBuild params = HttpParamsBuild.newBuilder().putBaseParams()
				.putParam("did", bid).putParam("page", page)
				.build();
		return params;
	}

	private HttpParamsBuild buildParamsOfQueryMessageFormNet1(Integer pageSize) {
		return buildParamsOfQueryMessageFormNet3(null, pageSize, null);
	}

	/**
	 * Polling form: lower bound and size, with no endId.
	 */
	private HttpParamsBuild buildParamsOfQueryMessageFormNet2_1(Long startId,
			Integer pageSize) {
		return buildParamsOfQueryMessageFormNet3(startId, pageSize, null);
	}

	private HttpParamsBuild buildParamsOfQueryMessageFormNet2_2(
			Integer pageSize, Long endId) {
		return buildParamsOfQueryMessageFormNet3(null, pageSize, endId);
	}

	/**
	 * 网络请求宝贝留言信息,每次拿一页数据,并保存到数据库
	 */
	private void queryMessageFromNet(HttpParamsBuild params) {
		// Clears messageListNet so it holds only the new messages from this response.
		isQuerying = true;
		isLoadingVoice = true;
		messageListNet.clear();
		
		HttpRequest.httpCall(this, HttpURLConstant.RequestUrl.DEVICE_MSG_LIST, params,
				new DefaultHttpCallback(this) {

					@Override
					public void success(Map<String, Object> data) {
						layout_refresh.setRefreshing(false);
						isQuerying = false;
						messageListNet.clear();

						// The "messages" value is written back to JSON text and parsed with
						// fastjson into net beans.
						String messages = JSON.toJSONString(data
								.get("messages"));
						List<MessageForBabyNetBean> messageForBabyNetBeans = JSON
								.parseArray(messages,
										MessageForBabyNetBean.class);
						if (messageForBabyNetBeans != null) {
							// Reversed so the loop below goes through the messages in the opposite
							// order to the response.
							Collections.reverse(messageForBabyNetBeans);// 这里反转数组
							for (int i = 0; i < messageForBabyNetBeans.size(); i++) {
								ChatMessageBean chatMessageBean = new ChatMessageBean();
								chatMessageBean.setBabyId(messageForBabyNetBeans
										.get(i).getDeviceId());
								// Server send times are in seconds and are stored in milliseconds.
								chatMessageBean.setSendTime(messageForBabyNetBeans
										.get(i).getSendTime() * 1000L);

								long curTime = messageForBabyNetBeans.get(i)
										.getSendTime() * 1000L;
								chatMessageBean.setSendTime(curTime);

								// The time shows only when more than three minutes separate this
								// message from the previous one received, across requests too.
								if (curTime - timeFlag > 3 * 60 * 1000) {
									chatMessageBean
											.setShowTime("true");
								} else {
									chatMessageBean
											.setShowTime("false");
								}
								timeFlag = curTime;
								chatMessageBean.setMessageTitle("cysarix");
								chatMessageBean.setSendType(messageForBabyNetBeans
										.get(i).getSendType());
								// Every received message starts out as unread.
								chatMessageBean
										.setStatus(ChatMessageBean.MessageStatus.STATUS_UNREAD
												.getStatus());
								if ("text"
										.equals(messageForBabyNetBeans.get(i)
												.getType())) {
									chatMessageBean
											.setMessageType(ChatMessageBean.MessageType.TEXT
													.getType());
									chatMessageBean
											.setMessageContent(messageForBabyNetBeans
													.get(i).getContent());
								} else if ("media"
										.equals(messageForBabyNetBeans.get(i)
												.getType())) {
									chatMessageBean
											.setMessageType(ChatMessageBean.MessageType.VOICE
													.getType());
									// Voice messages point to a local path of device id plus send
									// time in milliseconds plus the suffix, the same name
									// downLoadVoice saves to in the same folder.
									chatMessageBean
											.setMessageContent(mFileDir
													+ "/"
													+ messageForBabyNetBeans
															.get(i)
															.getDeviceId()
													+ messageForBabyNetBeans
															.get(i)
															.getSendTime()
													* 1000L + "-cysarix.amr");
									chatMessageBean
											.setMessageContentMore(messageForBabyNetBeans
													.get(i).getLength());
								} else if ("image"
										.equals(messageForBabyNetBeans.get(i)
												.getType())) {
									// Images get the picture type and no content; a type other
									// than text, media or image leaves messageType unset.
									chatMessageBean
											.setMessageType(ChatMessageBean.MessageType.PICTURE
													.getType());
								}

								chatMessageBean
										.setMessageId(String
												.valueOf(messageForBabyNetBeans
														.get(i).getId()));
								// The raw server content is kept as the URL for every type;
								// downLoadVoice adds the service host in front of it.
								chatMessageBean
										.setUrl(messageForBabyNetBeans.get(i)
												.getContent());
								
								// 宝贝发的消息以设备id为发送者,用户发的消息以用户id为发送者
								if(ChatMessageBean.SendType.TYPE_BABY_TO_USER.getType()
										.equals(messageForBabyNetBeans.get(i).getSendType())){
									// Device-sent messages take the device id as sender, and
									// user-sent ones take the user id.
									chatMessageBean.setSenderId(messageForBabyNetBeans.get(i)
											.getDeviceId());
								}else if(ChatMessageBean.SendType.TYPE_USER_TO_BABY.getType()
										.equals(messageForBabyNetBeans.get(i).getSendType())){
									chatMessageBean.setSenderId(messageForBabyNetBeans.get(i)
											.getUserId());
								}

								// Skips ids already shown, so a message sent from this screen,
								// which now has its server id, is not added twice.
								if (!containsMessageId(chatMessageBean.getMessageId())) {
									messageListNet.add(chatMessageBean);
								}

							}
						

							Log.i("info",
									"messageListNet======"
											+ messageListNet.toString());

							if (messageListNet.size() > 0) {
								// New messages are appended without sorting, shown, then saved
								// with createOrUpdate so repeated rows overwrite.
								messageList.addAll(messageListNet);
								adapterNotify(pageSize);
								for (int i = 0; i < messageListNet.size(); i++) {
									messageForBabyDao
											.createOrUpdate(messageListNet
													.get(i));
								}
							}
							isLoadingVoice = false;
						}
					}

					@Override
					public void failure(int code) {
						layout_refresh.setRefreshing(false);
						isQuerying = false;
						Log.i("info", "宝贝留言获取失败code====" + code);
						isLoadingVoice = false;
						super.failure(code);
					}

					@Override
					public void error(VolleyError error) {
						layout_refresh.setRefreshing(false);
						isQuerying = false;
						super.error(error);
					}
				});
	}

	/**
	 * 用系统的DownloadManager下载语音
	 * 
	 * @param position
	 *            要下载语音的listview位置
	 */
	private void downLoadVoice(int position) {
		// The stored URL is relative, so the service host and a slash go in front of it.
		String url = HttpURLConstant.getServiceUrlHead() + "/"
				+ messageList.get(position).getUrl();
		LogUtil.i("info", "语音下载url===" + url);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The target name matches the local path set on receipt, so playback finds the file where
		// the download puts it.
		request.setDestinationInExternalPublicDir(voicesFileName,
				String.valueOf(messageList.get(position).getBabyId())
						+ messageList.get(position).getSendTime()
						+ "-cysarix.amr");// 文件保存路径
		mLoadId = downloadManager.enqueue(request);

	}

	@Override
	protected void onStop() {
		// When switching to another device the new screen has already set the globals, so they are
		// kept.
		if (!toChatWithOthers) {
			// 没有在和宝贝聊天,这样就会在宝贝消息来时弹出通知栏了
			GlobalData.IS_CHATING_WITH_BABY = false;
			GlobalData.IS_CHATING_BID = "";
		}
		// Removes the queued poll, so polling stops until onResume starts it again.
		mHandler.removeMessages(REFRESH_MESSAGE);// 断开updataMessage
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(resendReceiver);
		unregisterReceiver(loadVoiceReceiver);
		unregisterReceiver(loadVoiceFinishReceiver);
		unregisterReceiver(messageToMeReceiver);
		unregisterReceiver(markReadReceiver);
		// Failed messages are removed from the database when the screen is destroyed, so they are
		// not loaded next time.
		for (int i = 0; i < messageList.size(); i++) {
			if (ChatMessageBean.MessageStatus.STATUS_SEND_FAILED.getStatus()
					.equals(messageList.get(i).getStatus())) {
				messageForBabyDao.delete(messageList.get(i));
			}
		}
		// Runs after the failed rows are deleted, trimming the database to the newest 500 of the
		// list.
		deleteByMessageCounts();

		super.onDestroy();
	}

	/**
	 * 重发消息广播接收器
	 * 
	 */
	class ResendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("info", "重发消息");
			// A missing position gives -1, which isValidPosition rejects.
			int position = intent.getIntExtra("position", -1);
			if (!isValidPosition(position)) {
				return;
			}
			messageList
					.get(position)
					.setStatus(
							ChatMessageBean.MessageStatus.STATUS_SENDING
									.getStatus());
			// Only text and voice messages are resent, both with isResend true so their rows are
			// updated instead of created again.
			if (ChatMessageBean.MessageType.TEXT.getType().equals(
					messageList.get(position).getMessageType())) {
				sendSms(messageList.get(position), position, true);
			} else if (ChatMessageBean.MessageType.VOICE.getType().equals(
					messageList.get(position).getMessageType())) {
				sendVoice(messageList.get(position), position, true);
			} else if (ChatMessageBean.MessageType.PICTURE.equals(messageList
					.get(position).getMessageType())) {
			} else if (ChatMessageBean.MessageType.CALL.equals(messageList.get(
					position).getMessageType())) {
			} else if (ChatMessageBean.MessageType.VIDEO.equals(messageList
					.get(position).getMessageType())) {
			} else if (ChatMessageBean.MessageType.MAP.equals(messageList.get(
					position).getMessageType())) {
			}
		}
	}

	/**
	 * 
	 * 下载语音--消息列表加载语音需要从这里开始
	 * 
	 */
	class LoadVoiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("position", -1);
			if (!isValidPosition(position)) {
				return;
			}
			// The position is kept so a failed download can reset that row when the completion
			// broadcast arrives.
			mLoadPosition = position;
			downLoadVoice(mLoadPosition);

		}
	}

	/**
	 * 
	 * 下载语音完成广播接受器
	 * 
	 */
	class LoadVoiceFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				DownloadManager.Query query = new DownloadManager.Query();
				// A missing id defaults to 0. Only the download recorded in mLoadId is handled, so
				// downloads from elsewhere are ignored.
				long id = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (mLoadId == id) {// 只对自己的id处理，其他的不管
					query.setFilterById(id);
					Cursor cursor = downloadManager.query(query);
					if (cursor.moveToFirst()) {
						int fileUriIdx = cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
						String fileUri = cursor.getString(fileUriIdx);
						// A null local file name counts as failure, and the row is put back to
						// unread.
						if (fileUri != null) {
							LogUtil.i("info", "下载语音成功");
						} else {
							LogUtil.i("info", "下载语音失败");
							if (isValidPosition(mLoadPosition)) {
								messageList
										.get(mLoadPosition)
										.setStatus(
												ChatMessageBean.MessageStatus.STATUS_UNREAD
														.getStatus());
							}
						}
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}

			}

		}
	}

	/**
	 * 收到新留言广播时从网络刷新消息
	 * 
	 */
	class MessageToMeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("info", "messageToMeReceiver");
			// A one-off fetch that queues no extra poll, so only one poll cycle keeps running.
			updateMessage(false);

		}
	}

	/**
	 * 
	 * 将指定位置的消息状态设置为已读
	 * 
	 */
	class MarkReadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("info", "MarkReadReceiver");
			int position = intent.getIntExtra("position", -1);
			if (!isValidPosition(position)) {
				return;
			}
			// The status change is saved at once, so it survives a reload from the database.
			messageList
					.get(position)
					.setStatus(
							ChatMessageBean.MessageStatus.STATUS_MARKREAD
									.getStatus());
			messageForBabyDao.update(messageList.get(position));
		}
	}

	@Override
	public void onRefresh() {
		// The refresh indicator is cleared again by the list request callbacks, or at once by
		// updateMessage when a send is in flight.
		if (!layout_refresh.isRefreshing()) {
			layout_refresh.setRefreshing(true);
			updateMessage(false);
		}
	}

	/**
	 * 删除一周前的数据
	 */
	@SuppressWarnings("unused")
	private void deleteByTime() {
		if (messageList.size() > 50) {
			long one_week = 7 * 24 * 60 * 60 * 1000;
			for (int i = 0; i < messageList.size(); i++) {
				if (System.currentTimeMillis() - messageList.get(i).getSendTime() > one_week) {
					messageForBabyDao.delete(messageList.get(i));
				} else {
					break;
				}
			}
		}
	}

	/**
	 * 只保留最近500条数据
	 */
	private void deleteByMessageCounts() {
		int messageCount = 500;
		// Keeps the newest 500 in list order. With 620 messages, the first 120 entries of
		// messageList are deleted from the database.
		if (messageList != null && messageList.size() > messageCount) {
			int delete = messageList.size() - messageCount;
			// subList is a view of messageList, and the DAO deletes those rows in one call.
			List<ChatMessageBean> lst = messageList.subList(0, delete);
			messageForBabyDao.delete(lst);
		}
	}
}
