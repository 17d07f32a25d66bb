/*
 * Runs the chat screen between the signed-in user and one watch, which sends text and
 * press-and-hold voice messages and shows the history from a local database and the server.
 * onCreate loads the stored messages into messageList, which the adapter displays directly;
 * onResume and pushed broadcasts then fetch newer server messages, append them, save them and
 * start their voice downloads. Text goes out through sendSms and voice through down/up, the
 * delayed start and stop handlers and sendVoice. Each send marks a bean SENDING, writes it to the
 * database, and on success swaps its temporary id for the server id. Broadcast receivers act on
 * list positions for resend, mark-read, download-complete and re-download, so messageList is the
 * state every path shares.
 */
package com.velneren.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.loadimage.DownLoadVoices;
import com.data.json.JsonUtil;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.pellenor.database.service.MessageForBabyDatabaseService;
import com.pellenor.database.service.SMSSendToBabyDatabaseService;
import com.velneren.adapter.MessageAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.MessageForBabyDatabean;
import com.velneren.databeans.MessageForBabyDatabean.MessageStatus;
import com.velneren.databeans.MessageNetDataBean;
import com.velneren.utils.ChenJinShi;
import com.velneren.utils.GlobalData;
import com.velneren.utils.HttpVoiceUpload;
import com.velneren.utils.RecordUtils;
import com.velneren.utils.SoundUtils;
import com.velneren.watch.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageForBabyActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	/**
	 * Read from the same config key as babyId in init(); this copy is used as the "did" request
	 * parameter, as the prefix of temporary message ids and to look up the watch's data bean.
	 */
	private String mCurrentBabyId = AppConfig.getInstance().getDBValue("CurrentBabyId");

	// 短信发送广播
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * Actions for the receivers registered in init() and unregistered in onDestroy(); the intents
	 * for resend, mark-read and re-download carry an int "position" extra that indexes
	 * messageList.
	 */
	public static String ResendAction = "android.intent.action.RESEND_MESSAGE";
	public static String MarkReadAction = "android.intent.action.MARKREAD";
	public static String MessageToMeAction = "android.intent.action.MESSAGETOME";
	public static String ReLoadVoiceAction = "android.intent.action.RELOADVOICE";

	private EditText et_sms;

	private Button bt_send, bt_press_to_speak;
	private ImageButton bt_voice;
	private FrameLayout layout_keyboard;
	private FrameLayout layout_voice;
	private LinearLayout layout_input;
	private ImageView iv_time_limit;// 最大录音时间图标

	private TextWatcher watcher;

	private ListView lv_sms;

	private IntentFilter smsFilter;

	/**
	 * Backing list of the adapter, oldest first, with the newest at the end; receivers, send
	 * callbacks and the startId lookup all index into it.
	 */
	private List<MessageForBabyDatabean> messageList;
	/**
	 * Rows read from the database for this baby once in onCreate; the list is replaced, not
	 * merged.
	 */
	private List<MessageForBabyDatabean> messageListLocal;
	/**
	 * The batch from the latest server query; it is cleared at the start of every query and again
	 * when a reply is parsed.
	 */
	private ArrayList<MessageForBabyDatabean> messageListNet;

	// 录音动画 屏幕宽度
	private int mWidth;
	// 屏幕高度
	private int mHeight;
	private ImageView iv_record_anim_calcel;// 定义录音状态动画==取消录音
	private ImageView iv_record_anim;// 定义录音状态图片
	private TextView tv_record_hint;// 提示框
	private RecordUtils recordUtils;

	// 语音播放
	private SoundUtils soundUtils;

	private String mFileDir;
	private String mFileName;

	private AnimationDrawable ad_r;
	private RelativeLayout layout_record_anim;

	/**
	 * Start of the current recording; it is also the token carried by the 15 s timeout message and
	 * the prefix of the recording's file name.
	 */
	private long startTime;

	private long endTime;

	private long recordDuration;

	private AlertDialog dialog;

	/**
	 * Counts download-complete broadcasts and is only logged.
	 */
	private int flag;

	private HttpVoiceUpload post;

	private BindedWatchDatabaseService ads;
	private BabyDataBean babyDataBean;
	private String babyId;
	private String userId;
	private MessageForBabyDatabaseService<MessageForBabyDatabean> mds;
	private SMSSendToBabyDatabaseService sds;

	/**
	 * Set by move() while the finger is more than 100 px above the button; a set flag makes the
	 * release or the timeout delete the file instead of sending it.
	 */
	private boolean undoSend;
	/**
	 * Time of the last send, starting at 0, so the first send in a session always gets showTime
	 * "true".
	 */
	private long lastTimetoChat;
	/**
	 * isPressedToRecord follows the finger, while isRecording becomes true only when the 150 ms
	 * delayed start actually begins recording.
	 */
	private boolean isPressedToRecord;
	private boolean isRecording;

	private MessageAdapter adapter;

	/**
	 * The what codes that mHandler switches on.
	 */
	private final int STOP_ANIM = 0;
	private final int DELAY_RECORD = 1;
	private final int DISMISS_DIALOG = 2;
	private final int SHOW_DIALOG = 3;

	private final int REFRESH_MESSAGE = 5;
	/**
	 * Sequence number of the latest press, used as the what of the delayed start message so that a
	 * start scheduled by an earlier press is ignored.
	 */
	private int isRecordingId = 0;

	private ResendReceiver resendReceiver;
	private MarkReadReceiver markReadReceiver;
	private LoadVoiceReceiver loadVoiceReceiver;
	private MessageToMeReceiver messageToMeReceiver;
	private ReLoadVoiceReceiver reLoadVoiceReceiver;

	/**
	 * Fourteen frame drawables handed to recordUtils.updateMicStatus for the microphone level
	 * animation.
	 */
	private int[] picArr;

	private boolean isLoadingVoice = false;
	/**
	 * Page size of 100 sent with every message query.
	 */
	private final Long mLoadVoiceCounts = Long.valueOf(100);
	/**
	 * LoadVoiceTaskNumber is set to the batch size when voice downloads start, and
	 * LoadVoiceSuccessNumber grows by one per completed download with a local file.
	 */
	private int LoadVoiceTaskNumber;
	private int LoadVoiceSuccessNumber;
	private int LoadVoiceFailureNumber;

	/**
	 * Index in messageList of the message whose voice was last queued for re-download, read when
	 * that download completes.
	 */
	private int mReLoadPosition;

	/**
	 * Fires 15 s after a recording starts. The startTime carried in msg.obj must equal the current
	 * startTime, so a timeout left over from an earlier, already released recording is ignored.
	 * Example: recording A starts at 1000 ms and is released at 5000 ms, B starts at 9000 ms; A's
	 * timeout arrives at 16000 ms with 1000 ≠ 9000 and does nothing. isPressedToRecord is not
	 * cleared here, so the later up() only resets the button.
	 */
	private Handler stopRecordHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 最长录音时间到达后，停止录音，保存录音数据到SD卡

			if (String.valueOf(startTime).equals(String.valueOf(msg.obj))) {
				endTime = System.currentTimeMillis();
				// 录音动画转变
				iv_record_anim_calcel.setVisibility(View.GONE);
				iv_record_anim.setVisibility(View.VISIBLE);
				tv_record_hint.setText(R.string.move_up_to_cancel);
				tv_record_hint.setBackgroundColor(Color.parseColor("#00000000"));

				// False when up() already stopped this recording, in which case only the UI is
				// reset.
				if (isRecording) {
					isRecording = false;

					recordUtils.stopRecord();
					layout_record_anim.setVisibility(View.GONE);

					// 保存录音文件
					if (undoSend) {
						// 删除文件
						deleteFile(mFileDir, mFileName);
						undoSend = false;
					} else if (undoSend) {
						deleteFile(mFileDir, mFileName);
						undoSend = false;
					} else {
						// 保存文件,更改界面显示
						recordDuration = (endTime - startTime) % (1000) == 0 ? (endTime - startTime) / (1000) : (endTime - startTime) / (1000) + 1;
						if (recordDuration == 0L) {
							recordDuration = 1L;
						}
						if (recordDuration > 15L) {
							recordDuration = 15L;
						}
						// 操作列表
						MessageForBabyDatabean bean = new MessageForBabyDatabean();
						bean.setBabyId(babyId);
						bean.setSendTime(System.currentTimeMillis());
						bean.setShowTime(String.valueOf(false));
						bean.setMessageTitle("cysarix");
						bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_UNSENT.getStatus());
						bean.setSenderId(userId);
						bean.setMessageType(MessageForBabyDatabean.MessageType.VOICE.getType());
						bean.setMessageContent(mFileDir + "/" + mFileName);
						bean.setMessageContentMore(String.valueOf(recordDuration));
						// A temporary id built from the baby id and the current milliseconds; the
						// upload callback replaces it with the server id.
						bean.setMessageId(String.valueOf(mCurrentBabyId) + String.valueOf(System.currentTimeMillis()));
						bean.setChatType(MessageForBabyDatabean.ChatType.TYPE_BABY_AND_AMDIM.getType());
						messageList.add(bean);
						sendVoice(bean, messageList.size() - 1, false);
					}
				}
			}
		};
	};

	/**
	 * UI-thread handler for dialog, animation and refresh requests, selected by msg.what.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 根据Message来区分谁发送了Handler
			switch (msg.what) {
			case STOP_ANIM:
				ad_r.stop();
				break;
			case DISMISS_DIALOG:
				// 这里可以进行UI操作
				dialog.dismiss();
				break;
			case SHOW_DIALOG:
				// 这里可以进行UI操作
				recordTimeTooShort();
				break;
			case REFRESH_MESSAGE:
				refreshMessage();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Receives the delayed start posted by down() and starts recording only if no newer press has
	 * happened and the finger is still down.
	 */
	private Handler mStartRecordHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Example: press (id 1), release, press again (id 2) within 150 ms; message 1 arrives,
			// 1 ≠ 2, so only message 2 can start a recording.
			if (msg.what != isRecordingId) {
				Log.i("info", "已经点击了下一次录音,这次就取消录音..................................");
			} else {
				if (isPressedToRecord) {
					Log.i("info", "还按着，准备录音吧....");

					startTime = System.currentTimeMillis();
					isRecording = true;
					layout_record_anim.setVisibility(View.VISIBLE);
					// 时间限制的动画
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, Float.valueOf("0"), 1, 1, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
					scaleAnimation.setDuration(15000L);
					scaleAnimation.setFillAfter(true);
					iv_time_limit.startAnimation(scaleAnimation);

					// 设置延迟结束
					Message message = mHandler.obtainMessage();
					// The message comes from mHandler's pool, but sending it through
					// stopRecordHandler makes that handler its target.
					message.obj = startTime;
					stopRecordHandler.sendMessageDelayed(message, 15000);

					// Same "<millis>-cysarix.amr" naming that server messages use for their local
					// path, so a file name always starts with a millisecond time.
					mFileName = startTime + "-cysarix.amr";
					recordUtils.startRecord(mFileDir, mFileName);
					recordUtils.updateMicStatus(iv_record_anim, picArr);
				} else {
					// 长按判定时间内没有按住不动，取消录音
					Log.i("info", "瞎点，不录音...");
				}

				super.handleMessage(msg);
			}
		}
	};

	/**
	 * The order matters: the baby bean must exist before the title is set, init() creates the
	 * lists and database service that queryMessageFromDB needs, and initViews() creates the
	 * watcher and SoundUtils used by setListeners and the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenJinShi.chenJinShi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_baby_message);
		getActionBar().setHomeButtonEnabled(true);

		//设置title以及初始化程序
		getBabyDatabean();
		this.getActionBar().setTitle(babyDataBean.getBabyLikeName());
		init();
		initViews();
		setListeners();
		queryMessageFromDB();
		showHistoryMessage();
	}

	/**
	 * Marks this baby's chat as open so refreshMessage reacts to pushes, then fetches anything
	 * newer than the local history each time the screen returns.
	 */
	@Override
	public void onResume() {
		GlobalData.IS_CHATING_WITH_BABY = true;
		GlobalData.IS_CHATING_BID = babyId;
		queryMessageFromNet(getParamsForFirstQueryNet());
		super.onResume();
	}

	/**
	 * Walks from the newest message backwards and uses the first one not marked send-failed as
	 * startId, since failed sends still hold a temporary local id. Example: [41 successful, local
	 * failed] asks for messages after 41; an empty list or an all-failed list asks without a
	 * startId. Each id it reaches must parse as a long.
	 */
	private Params getParamsForFirstQueryNet() {
		if (messageList.size() > 0) {
			for (int i = messageList.size() - 1; i >= 0; i--) {
				if (!MessageStatus.STATUS_SEND_FAILED.getStatus().equals(messageList.get(i).getStatus())) {
					return buildParamsOfQueryMessageFormNet2_1(Long.parseLong(messageList.get(i).getMessageId()), mLoadVoiceCounts);
				} else {
					continue;
				}
			}
			return buildParamsOfQueryMessageFormNet1(mLoadVoiceCounts);
		} else {
			return buildParamsOfQueryMessageFormNet1(mLoadVoiceCounts);
		}
	}

	/**
	 * Must run before the views and queries: it creates the three lists, reads the user and baby
	 * ids, fixes the voice directory on external storage and registers the five receivers that
	 * onDestroy unregisters.
	 */
	private void init() {
		messageList = new ArrayList<MessageForBabyDatabean>();
		messageListLocal = new ArrayList<MessageForBabyDatabean>();
		messageListNet = new ArrayList<MessageForBabyDatabean>();
	
		userId = String.valueOf(AppConfig.getUserId());
		babyId = AppConfig.getInstance().getDBValue("CurrentBabyId");
		mFileDir = Environment.getExternalStorageDirectory().getPath() + "/voice";
		resendReceiver = new ResendReceiver();
		markReadReceiver = new MarkReadReceiver();
		loadVoiceReceiver = new LoadVoiceReceiver();
		messageToMeReceiver = new MessageToMeReceiver();
		reLoadVoiceReceiver = new ReLoadVoiceReceiver();

		// Only ACTION_DOWNLOAD_COMPLETE is registered from the DownloadManager actions, so the
		// load-voice receiver hears nothing else from it.
		IntentFilter filter2 = new IntentFilter(ResendAction);
		IntentFilter filter3 = new IntentFilter(MarkReadAction);
		IntentFilter filter4 = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);// 语音加载完成
		IntentFilter filter5 = new IntentFilter(MessageToMeAction);
		IntentFilter filter6 = new IntentFilter(ReLoadVoiceAction);

		registerReceiver(resendReceiver, filter2);
		registerReceiver(markReadReceiver, filter3);
		registerReceiver(loadVoiceReceiver, filter4);
		registerReceiver(messageToMeReceiver, filter5);
		registerReceiver(reLoadVoiceReceiver, filter6);
		mds = new MessageForBabyDatabaseService<MessageForBabyDatabean>(this);
	}

	/**
	 * Shows the short-recording dialog and queues DISMISS_DIALOG for 2 s later; the dialog field
	 * always holds the most recent one, which is what DISMISS_DIALOG closes.
	 */
	private void recordTimeTooShort() {
		View v = View.inflate(this, R.layout.message_dialog_bg, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		dialog = builder.create();
		dialog.show();
		// 延时销毁dialog
		mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, 2000);
	}

	/**
	 * initWatcher() is called here so that watcher exists before setListeners() attaches it.
	 */
	private void initViews() {
		et_sms = (EditText) findViewById(R.id.et_sms);
		bt_send = (Button) findViewById(R.id.bt_send);
		bt_voice = (ImageButton) findViewById(R.id.bt_voice);
		bt_press_to_speak = (Button) findViewById(R.id.bt_press_to_speak);
		layout_keyboard = (FrameLayout) findViewById(R.id.layout_keyboard);
		layout_voice = (FrameLayout) findViewById(R.id.layout_voice);
		layout_record_anim = (RelativeLayout) findViewById(R.id.recording_container);
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		iv_time_limit = (ImageView) findViewById(R.id.iv_time_limit);

		initWatcher();
		smsFilter = new IntentFilter(SENT_SMS_ACTION);
		lv_sms = (ListView) findViewById(R.id.lv_sms);

		// 录音动画
		mWidth = getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕宽度
		mHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度
		iv_record_anim_calcel = (ImageView) findViewById(R.id.mic_image_calcel);
		iv_record_anim = (ImageView) findViewById(R.id.mic_image);
		tv_record_hint = (TextView) findViewById(R.id.recording_hint);
		recordUtils = new RecordUtils(this);

		// 录音合集
		picArr = new int[14];
		// The frames are stored in this order, 01 to 14.
		picArr[0] = R.drawable.record_animate_01;
		picArr[1] = R.drawable.record_animate_02;
		picArr[2] = R.drawable.record_animate_03;
		picArr[3] = R.drawable.record_animate_04;
		picArr[4] = R.drawable.record_animate_05;
		picArr[5] = R.drawable.record_animate_06;
		picArr[6] = R.drawable.record_animate_07;
		picArr[7] = R.drawable.record_animate_08;
		picArr[8] = R.drawable.record_animate_09;
		picArr[9] = R.drawable.record_animate_10;
		picArr[10] = R.drawable.record_animate_11;
		picArr[11] = R.drawable.record_animate_12;
		picArr[12] = R.drawable.record_animate_13;
		picArr[13] = R.drawable.record_animate_14;

		soundUtils = new SoundUtils(this);// 初始化语音播放
	}

	/**
	 * Appends the stored rows to messageList before the adapter is built, so the first screen
	 * shows only local history.
	 */
	private void queryMessageFromDB() {
		messageListLocal = mds.getListRecord(MessageForBabyDatabean.class, "babyId=?", babyId);
		messageList.addAll(messageListLocal);
	}

	/**
	 * 从服务器拉取留言，加入列表并存入数据库
	 * 
	 * @param params 查询参数
	 */
	private void queryMessageFromNet(Params params) {
		// On success the reply's "messages" value is turned back into JSON and read by Jackson as
		// a List of MessageNetDataBean; if parsing fails, lst stays null and nothing is changed or
		// saved.
		messageListNet.clear();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_MSG_LIST, params, new DefaultHttpCallback(this, false, "", false) {

			@Override
			public void success(Map<String, Object> data) {

				String json = JsonUtil.objectToJson(data.get("messages"));
				TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
				JavaType jt = tf.constructParametricType(List.class, MessageNetDataBean.class);
				List<MessageNetDataBean> lst = null;
				try {
					lst = JsonUtil.getMapper().readValue(json, jt);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Also covers a reply whose "messages" value maps to JSON null.
				if (lst == null) {
					return;
				}

				// Cleared again because another query may have run between the request and this
				// reply.
				messageListNet.clear();
				// 基本转化
				for (int i = 0; i < lst.size(); i++) {
					MessageForBabyDatabean bean = new MessageForBabyDatabean();
					bean.setBabyId(lst.get(i).getDeviceId());
					// Server send times are in seconds and are stored in milliseconds; e.g. 1234
					// becomes 1234000.
					bean.setSendTime(lst.get(i).getSendTime() * 1000L);
					bean.setShowTime(String.valueOf(false));
					bean.setMessageTitle("cysarix");
					bean.setStatus(MessageStatus.STATUS_UNREAD.getStatus());
					// Send type "1" takes the user id as sender and "2" the device id; any other
					// value leaves the sender unset.
					if ("1".equals(lst.get(i).getSendType())) {
						bean.setSenderId(lst.get(i).getUserId());
					} else if ("2".equals(lst.get(i).getSendType())) {
						bean.setSenderId(lst.get(i).getDeviceId());
					}

					// Every server message is stored as voice; its local path is "<sendTime
					// ms>-cysarix.amr" in the voice directory and the server content becomes the
					// download url.
					bean.setMessageType(MessageForBabyDatabean.MessageType.VOICE.getType());// voice
					bean.setMessageContent(mFileDir + "/" + lst.get(i).getSendTime() * 1000L + "-cysarix.amr");
					bean.setUrl(lst.get(i).getContent());
					bean.setMessageContentMore("0");// 现在暂时没有此信息不知道怎么处理
					bean.setMessageId(lst.get(i).getId());

					bean.setChatType(MessageForBabyDatabean.ChatType.TYPE_BABY_AND_AMDIM.getType());

					messageListNet.add(bean);
				}
				// The batch is appended in the reverse of the server's order, and the end of
				// messageList is what the next startId lookup treats as newest.
				Collections.reverse(messageListNet);
				// Downloads start from messageListNet before the UI thread appends the batch to
				// messageList.
				queryVoicesFromNet();
				// 列表只在界面线程里改动，改完立即通知适配器
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						messageList.addAll(messageListNet);
						adapterNotify();
					}
				});
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MessageForBabyActivity.this, "更新了" + messageListNet.size() + "条数据", Toast.LENGTH_SHORT).show();
					}
				});
				// Saved right away on the callback's thread, while the list append is only queued
				// on the UI thread.
				mds.addRecords(messageListNet);
			}

			@Override
			public void failure(int code) {
				Log.i("info", "宝贝留言获取失败code====" + code);
				showAllError(code, true);
				super.failure(code);
			}

		});
	}

	@SuppressWarnings("unused")
	private void queryVoicesFromNet() {
		Log.i("info", "messageListNet======" + messageListNet.toString());
		if (messageListNet.size() > 0) {
			// 照例，音频列表架构完毕，只有播放的时候判断本地是否存在该文件
			DownLoadVoices downLoadVoices = new DownLoadVoices(MessageForBabyActivity.this, mFileDir, messageListNet, mLoadVoiceHandler);
			downLoadVoices.execute();

			isLoadingVoice = true;
			LoadVoiceTaskNumber = messageListNet.size();
		}
	}

	@SuppressWarnings("unused")
	private Params buildParamsOfQueryMessageFormNet3(Long startId, Long size, Long endId) {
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

		String page = Uri.encode(obj.toString());
		return Params.newBuilder().putParam("did", mCurrentBabyId).putParam("page", page).service().build();
	}

	/**
	 * A first page of pageSize messages with no id bounds.
	 */
	private Params buildParamsOfQueryMessageFormNet1(Long pageSize) {
		return buildParamsOfQueryMessageFormNet3(null, pageSize, null);
	};

	/**
	 * Up to pageSize messages after startId.
	 */
	private Params buildParamsOfQueryMessageFormNet2_1(Long startId, Long pageSize) {
		return buildParamsOfQueryMessageFormNet3(startId, pageSize, null);
	};

	@SuppressWarnings("unused")
	private Params buildParamsOfQueryMessageFormNet2_2(Long pageSize, Long endId) {
		return buildParamsOfQueryMessageFormNet3(null, pageSize, endId);
	}

	/**
	 * 事件监听
	 */
	private void setListeners() {
		// 发送短信
		bt_send.setOnClickListener(this);
		// 键盘转语音
		layout_keyboard.setOnClickListener(this);
		// 语音转键盘
		layout_voice.setOnClickListener(this);

		// 文字输入框重新赋值
		et_sms.addTextChangedListener(watcher);

		// 录音的监听控制
		bt_press_to_speak.setOnTouchListener(this);
	}

	/**
	 * 定义et_sms的watcher
	 */
	private void initWatcher() {
		// After every edit, a blank or whitespace-only box hides the send button and shows the
		// voice switch; any other text does the reverse.
		watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(s.toString().trim())) {
					bt_send.setVisibility(View.GONE);
					layout_voice.setVisibility(View.VISIBLE);
				} else {
					bt_send.setVisibility(View.VISIBLE);
					layout_voice.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Switches between text and voice input, or sends the typed text.
		switch (v.getId()) {
		// 点击录音键盘，录音键盘消失，触摸录音出现，文字编辑框消失
		case R.id.layout_voice:
			bt_press_to_speak.setVisibility(View.VISIBLE);
			layout_keyboard.setVisibility(View.VISIBLE);
			layout_voice.setVisibility(View.GONE);
			et_sms.setVisibility(View.GONE);
			bt_send.setVisibility(View.GONE);
			showSoftInput(false);
			break;
		// 点击文字键盘，文字编辑框显示，录音触摸隐藏，编辑框内容不变
		case R.id.layout_keyboard:
			layout_voice.setVisibility(View.VISIBLE);
			et_sms.setVisibility(View.VISIBLE);
			et_sms.setFocusable(true);// 让EditText获得焦点
			et_sms.setFocusableInTouchMode(true);
			et_sms.requestFocus();

			bt_press_to_speak.setVisibility(View.GONE);
			layout_keyboard.setVisibility(View.GONE);
			bt_send.setVisibility(View.GONE);
			showSoftInput(true);
			break;
		case R.id.bt_send:
			// setText("") fires the watcher, which hides the send button again.
			String sms = et_sms.getText().toString().trim();
			// 清空输入框
			et_sms.setText("");

			// 发送短信
			// 构建数据
			MessageForBabyDatabean bean = new MessageForBabyDatabean();
			bean.setBabyId(babyId);
			bean.setSendTime(System.currentTimeMillis());
			bean.setShowTime(String.valueOf(false));
			bean.setMessageTitle("cysarix");
			bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_UNSENT.getStatus());
			bean.setSenderId(userId);
			bean.setMessageType(MessageForBabyDatabean.MessageType.TEXT.getType());
			bean.setMessageContent(sms);
			bean.setMessageContentMore("");
			// A temporary id made of the baby id and the current milliseconds, replaced by the
			// server id when the send succeeds.
			bean.setMessageId(String.valueOf(mCurrentBabyId) + String.valueOf(System.currentTimeMillis()));
			bean.setChatType(MessageForBabyDatabean.ChatType.TYPE_BABY_AND_AMDIM.getType());

			// The bean is appended and shown before sendSms, and sendSms gets its index as size -
			// 1.
			messageList.add(bean);
			adapterNotify();
			sendSms(bean, messageList.size() - 1, false);
			break;

		default:
			break;
		}
	}

	private void sendSms(final MessageForBabyDatabean bean, final int position, boolean isResend) {
		// A resend arrives here already SENDING from ResendReceiver; new and resent messages both
		// show SENDING while the request is in flight.
		bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_SENDING.getStatus());

		// 操作数据库：新消息插入，重发消息只更新发送时间
		if (!isResend) {
			// Computed before lastTimetoChat is updated, so it measures the gap since the previous
			// send.
			bean.setShowTime(isShowTime());
			mds.addRecord(bean);
		} else {
			// A resend keeps its database row and only refreshes the SendTime column; the bean's
			// own send time is unchanged.
			ContentValues values = new ContentValues();
			values.put("SendTime", System.currentTimeMillis());
			mds.updateRecord(values, "messageId=?", bean.getMessageId());
		}
		lastTimetoChat = System.currentTimeMillis();

		// The text goes to the server as "content" for device "did".
		Params params = Params.newBuilder().putParam("did", mCurrentBabyId).putParam("content", bean.getMessageContent()).service().build();
		HttpUtils.httpCall(HttpURLConstant.RequestUrl.DEVICE_MSG_TEXT, params, new DefaultHttpCallback(this, false, "", false) {

			@Override
			public void success(Map<String, Object> data) {
				Log.i("info", "短信发送成功");
				bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus());
				adapterNotify();
				// 发送成功更改数据库=============
				ContentValues values = new ContentValues();
				// The row is found by the old temporary id, so the bean's id must be replaced only
				// after this update.
				values.put("Status", MessageForBabyDatabean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus());
				values.put("MessageId", String.valueOf(data.get("id")));
				mds.updateRecord(values, "messageId=?", bean.getMessageId());
				bean.setMessageId(String.valueOf(data.get("id")));
			}

			@Override
			public void failure(int code) {
				Log.i("info", "短信发送失败的code====" + code);
				// Only the in-memory status changes here, and adapterNotify redraws the row as
				// failed.
				bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_SEND_FAILED.getStatus());
				adapterNotify();
				showAllError(code, true);
			}

		});

	}

	private boolean saveMessageToDB(MessageForBabyDatabean bean) {
		boolean flag = false;

		return flag;
	}

	private void adapterNotify() {
		// Posts to the UI thread, so it can be called from network callbacks; it then scrolls to
		// the last row (index -1 when the list is empty).
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				lv_sms.setSelection(adapter.getCount() - 1);
			}
		});

	}

	/**
	 * 控制虚拟键盘的显示与隐藏
	 * 
	 * @param flag 为true时显示，否则隐藏
	 */
	private void showSoftInput(boolean flag) {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// With no focused view, neither showing nor hiding happens.
		View view = getCurrentFocus();
		if (view != null) {
			if (flag) {
				// toggleSoftInput toggles the keyboard rather than forcing it open.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		}

	}

	/**
	 * 根据当前的babyId查询本地数据库，得到babyId对应的DataBean
	 */
	private void getBabyDatabean() {
		// onCreate uses the result right away for the title, so a watch with no stored row for
		// this id has no bean to name it.
		ads = new BindedWatchDatabaseService(this);
		babyDataBean = ads.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", mCurrentBabyId);
	}

	private void showAllError(final int code, boolean runOnUi) {
		try {
			// Maps an error code to a string resource by name by reflection; e.g. code 401 looks
			// up R.string.error_401. A code with no matching string throws NoSuchFieldException,
			// which is caught, and nothing is shown.
			Field field = R.string.class.getDeclaredField("error_" + code);
			// The field is static, so the argument to getInt is ignored.
			final int filedId = field.getInt(field);
			// The direct branch must be called on the UI thread; every call shown here passes
			// true.
			if (!runOnUi) {
				Toast.makeText(MessageForBabyActivity.this, getResources().getString(R.string.send_sms_failure) + "," + getResources().getString(filedId), Toast.LENGTH_LONG).show();
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MessageForBabyActivity.this, getResources().getString(R.string.send_sms_failure) + "," + getResources().getString(filedId), Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down, up and move on the talk button are handled.
		if (v.getId() == R.id.bt_press_to_speak) {
			switch (event.getAction()) {
			// 按下操作
			case MotionEvent.ACTION_DOWN:
				down();
				break;
			// 抬起操作
			case MotionEvent.ACTION_UP:
				up();
				break;
			// 移动操作
			case MotionEvent.ACTION_MOVE:
				move(event);
				break;
			}
		}
		// The event is always consumed, so the button gets no normal click handling.
		return true;
	}

	// 按下话筒
	private void down() {
		// The sound plays on every down, even when a press is already active.
		Log.i("info", "down");
		soundUtils.startPlaySound(SoundUtils.QRCODE_COMPLETED);
		// 更改按钮状态，改变标志位，延时开始录音
		if (!isPressedToRecord) {
			// The guard keeps repeated down events of one press from scheduling a second start.
			bt_press_to_speak.setBackgroundResource(R.drawable.voice_pressed);
			isPressedToRecord = true;
			bt_press_to_speak.setText(R.string.button_talk_stop);
			// 录音序号过大时归零
			if (isRecordingId > 999999) {
				// After the id passes 999999 it is reset, so the next press gets id 1.
				isRecordingId = 0;
			}
			// The 150 ms delay tells a tap from a hold; the start handler checks this id and
			// isPressedToRecord before recording.
			mStartRecordHandler.sendEmptyMessageDelayed(++isRecordingId, 150L);
		}
	}

	// 移动
	private void move(MotionEvent event) {
		// 按住时根据手指位置切换取消状态
		if (isPressedToRecord) {

			// The y coordinate is relative to the button, so the cancel state needs the finger
			// more than 100 px above its top edge.
			if (event.getY() < (-100F)) {
				iv_record_anim.setVisibility(View.GONE);// 隐藏录音图标
				iv_record_anim_calcel.setVisibility(View.VISIBLE);// 显示取消录音图标
				tv_record_hint.setText(R.string.up_to_cancel);// 改变录音提示
				tv_record_hint.setBackgroundColor(Color.parseColor("#99ff0000"));// 改变提示框的颜色
				undoSend = true;
			} else {
				iv_record_anim_calcel.setVisibility(View.GONE);// 隐藏取消录音图标
				iv_record_anim.setVisibility(View.VISIBLE);// 显示正常说话状态图标
				tv_record_hint.setText(R.string.move_up_to_cancel);// 改变取消录音提示
				tv_record_hint.setBackgroundColor(Color.parseColor("#00000000"));// 改变提示框的颜色
				undoSend = false;
			}
		}
	}

	// 释放
	private void up() {
		Log.i("info", "up");
		// Clearing this first makes a start still pending from this press do nothing when it
		// arrives.
		isPressedToRecord = false;
		bt_press_to_speak.setText(R.string.button_pushtotalk);
		bt_press_to_speak.setBackgroundResource(R.drawable.voice_normal);
		iv_record_anim_calcel.setVisibility(View.GONE);// 隐藏取消录音图标
		iv_record_anim.setVisibility(View.VISIBLE);// 显示正常说话状态图标
		tv_record_hint.setText(R.string.move_up_to_cancel);// 改变取消录音提示
		tv_record_hint.setBackgroundColor(Color.parseColor("#00000000"));// 改变提示框的颜色

		// False when released within the 150 ms start delay or after the 15 s timeout already
		// stopped the recording.
		if (isRecording) {
			endTime = System.currentTimeMillis();
			isRecording = false;
			recordUtils.stopRecord();
			// Recordings under 300 ms are deleted without a message or dialog.
			layout_record_anim.setVisibility(View.GONE);
			// 如果录音时间过短就不保存文件
			if ((endTime - startTime) < 300L) {
				// 删除文件
				deleteFile(mFileDir, mFileName);
				Log.i("info", "录音时间短，语音已经被删除");
			} else {
				// 如果手指上滑了，删除文件
				if (undoSend) {
					// 删除文件,恢复标志位初始值
					deleteFile(mFileDir, mFileName);

					undoSend = false;

				} else {
					// Rounds up to whole seconds and clamps to 15; e.g. 2300 ms gives 2300 % 1000
					// = 300, so 2 + 1 = 3 s.
					recordDuration = (endTime - startTime) % (1000) == 0 ? (endTime - startTime) / (1000) : (endTime - startTime) / (1000) + 1;
					if (recordDuration == 0L) {
						recordDuration = 1L;
					}
					if (recordDuration > 15L) {
						recordDuration = 15L;
					}
					// 操作列表
					MessageForBabyDatabean bean = new MessageForBabyDatabean();
					bean.setBabyId(babyId);
					bean.setSendTime(System.currentTimeMillis());
					bean.setShowTime(String.valueOf(false));
					bean.setMessageTitle("cysarix");
					bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_UNSENT.getStatus());
					bean.setSenderId(userId);
					bean.setMessageType(MessageForBabyDatabean.MessageType.VOICE.getType());// voice
					bean.setMessageContent(mFileDir + "/" + mFileName);
					bean.setMessageContentMore(String.valueOf(recordDuration));
					// Temporary id, replaced by the server id in the upload callback.
					bean.setMessageId(String.valueOf(mCurrentBabyId) + String.valueOf(System.currentTimeMillis()));
					bean.setChatType(MessageForBabyDatabean.ChatType.TYPE_BABY_AND_AMDIM.getType());
					messageList.add(bean);
					sendVoice(bean, messageList.size() - 1, false);
				}

			}

		}
	}

	/**
	 * 发送语音
	 * 
	 * @param bean
	 * @param position
	 * @param isResend
	 */
	private void sendVoice(final MessageForBabyDatabean bean, final int position, boolean isResend) {
		// Recomputed on resend as well, so a resent voice can gain or lose its time label.
		bean.setShowTime(isShowTime());
		lastTimetoChat = System.currentTimeMillis();
		bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_SENDING.getStatus());
		// 存入数据库
		if (isResend) {
			bean.setSendTime(lastTimetoChat);
			// List.remove(Object) drops the first element equal to bean; when that is its old
			// slot, the bean ends up at the end, e.g. [a,b,c] with b resent becomes [a,c,b].
			messageList.add(bean);
			messageList.remove(bean);
			// The old row is deleted and the bean inserted again, so the row carries the new send
			// time and show-time flag.
			mds.deleteRecord("messageId=?", bean.getMessageId());
			mds.addRecord(bean);
		} else {
			mds.addRecord(bean);
		}

		adapterNotify();

		Params params = Params.newBuilder().putParam("did", mCurrentBabyId).service().build();
		// messageContent holds the local file path for voice beans.
		File file = new File(bean.getMessageContent());
		// If the file is gone, nothing is uploaded; the bean stays SENDING and only a log line is
		// written.
		if (file.exists()) {
			post = new HttpVoiceUpload(this, bean, isResend, params) {

				@Override
				public void success(Map<String, Object> data) {
					Log.i("info", "语音上传成功data=" + data.toString());
					soundUtils.startPlaySound(SoundUtils.AFTER_UPLOAD_VOICE);
					// The chime plays and the row shows as sent before the database update.
					bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus());
					adapter.notifyDataSetChanged();

					// 发送成功更改数据库=============
					ContentValues values = new ContentValues();
					values.put("Status", MessageForBabyDatabean.MessageStatus.STATUS_SEND_SUCCESSFUL.getStatus());
					values.put("SendTime", bean.getSendTime());
					values.put("ShowTime", bean.getShowTime());
					// The row is matched by the old temporary id, then the bean takes the server
					// id.
					values.put("MessageId", String.valueOf(data.get("id")));
					mds.updateRecord(values, "messageId=?", bean.getMessageId());
					bean.setMessageId(String.valueOf(data.get("id")));
					super.success(data);
				}

				@Override
				public void failure(int code) {
					Log.i("info", "失败语音code========" + code);
					// The failure is saved to the database too, so the send-failed status remains
					// after the screen is reopened.
					bean.setStatus(MessageForBabyDatabean.MessageStatus.STATUS_SEND_FAILED.getStatus());
					adapter.notifyDataSetChanged();
					// 更改数据库=============
					ContentValues values = new ContentValues();
					values.put("Status", MessageForBabyDatabean.MessageStatus.STATUS_SEND_FAILED.getStatus());
					values.put("SendTime", bean.getSendTime());
					values.put("ShowTime", bean.getShowTime());
					mds.updateRecord(values, "messageId=?", bean.getMessageId());
					showAllError(code, true);
					super.failure(code);
				}
			};
			post.execute();
		} else {
			Log.i("info", "录音文件不存在.......");
		}

	}

	private void showHistoryMessage() {
		// 设置adapter
		adapter = new MessageAdapter(this, babyId, soundUtils, messageList);
		// The adapter shares messageList itself, so changes to the list show up after a notify
		// without rebuilding the adapter.
		if (messageList != null) {
			lv_sms.setAdapter(adapter);
			lv_sms.setSelection(messageList.size() - 1);
		}

		// 设置监听器
		lv_sms.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row only hides the keyboard.
		showSoftInput(false);
	}

	/**
	 * 删除指定路径，指定文件名的文件
	 * 
	 * @param fileDir
	 * @param fileNames
	 */
	private void deleteFile(String fileDir, String... fileNames) {
		// Accepts several names in one directory; missing files are skipped.
		for (String fileName : fileNames) {
			File f = new File(fileDir, fileName);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	@Override
	protected void onStop() {
		// While this is false, refreshMessage ignores new-message pushes; onResume sets it back.
		GlobalData.IS_CHATING_WITH_BABY = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Each of the five receivers from init() is unregistered here.
		soundUtils.stopPlayBySoundPool();
		unregisterReceiver(resendReceiver);
		unregisterReceiver(markReadReceiver);
		unregisterReceiver(loadVoiceReceiver);
		unregisterReceiver(messageToMeReceiver);
		unregisterReceiver(reLoadVoiceReceiver);

		super.onDestroy();
	}

	class ResendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("info", "重发消息");
			// -1 is the default, so an intent without a position is dropped by isValidPosition.
			int position = intent.getIntExtra("position", -1);
			if (!isValidPosition(position)) {
				return;
			}

			// The status is set before sending, and only text and voice messages are resent below.
			messageList.get(position).setStatus(MessageForBabyDatabean.MessageStatus.STATUS_SENDING.getStatus());

			// Text and voice are compared through getType(), matching how beans store their type.
			if (MessageForBabyDatabean.MessageType.TEXT.getType().equals(messageList.get(position).getMessageType())) {
				sendSms(messageList.get(position), position, true);
			} else if (MessageForBabyDatabean.MessageType.VOICE.getType().equals(messageList.get(position).getMessageType())) {
				sendVoice(messageList.get(position), position, true);
			} else if (MessageForBabyDatabean.MessageType.PICTURE.equals(messageList.get(position).getMessageType())) {

			} else if (MessageForBabyDatabean.MessageType.CALL.equals(messageList.get(position).getMessageType())) {

			} else if (MessageForBabyDatabean.MessageType.VIDEO.equals(messageList.get(position).getMessageType())) {

			} else if (MessageForBabyDatabean.MessageType.MAP.equals(messageList.get(position).getMessageType())) {

			}
		}
	}

	class MarkReadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The row is updated in memory and in the database, with no adapter notify here.
			int position = intent.getIntExtra("position", -1);
			if (!isValidPosition(position)) {
				return;
			}

			// STATUS_MARKREAD overwrites whatever status the message had.
			messageList.get(position).setStatus(MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD.getStatus());

			ContentValues values = new ContentValues();
			values.put("Status", MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD.getStatus());
			mds.updateRecord(values, "messageId=?", messageList.get(position).getMessageId());

			Log.i("info", "标记为已读已读position=" + position);

		}
	}

	class LoadVoiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs for every completed download in the system, not only this screen's.
			flag++;
			Log.i("info", "flag----------------------------------------" + flag);
			DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				DownloadManager.Query query = new DownloadManager.Query();

				// The download's id is used to query DownloadManager for its local file.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				query.setFilterById(id);
				Cursor c = dManager.query(query);
				if (c.moveToFirst()) {
					// A non-null local file name counts as success for any completed download.
					String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					// get file
					if (filename != null) {
						LoadVoiceSuccessNumber++;
						Log.i("info", "下载语音成功");

						// 重新下载的语音：播放前更改状态
						if (id == MessageForBabyActivity.this.id) {
							// Only the download whose id matches the one stored in id, from
							// ReLoadVoiceReceiver or mLoadVoiceHandler, marks message
							// mReLoadPosition read and preloads it for playback.
							messageList.get(mReLoadPosition).setStatus(MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD.getStatus());
							adapterNotify();
							// 更新数据库
							ContentValues values = new ContentValues();
							values.put("Status", MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD.getStatus());
							mds.updateRecord(values, "messageId=?", messageList.get(mReLoadPosition).getMessageId());

							// 播放单条语音
							soundUtils.preLoadVoice(messageList.get(mReLoadPosition).getMessageContent());
						}
					} else {
						Log.i("info", "语音下载失败");
					}
				}
				// The cursor is closed whether or not it had a row.
				c.close();
			} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
				long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
				dManager.remove(ids);
				Toast.makeText(MessageForBabyActivity.this, "已经取消下载", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class MessageToMeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("info", "messageToMeReceiver");
			// New messages are fetched only while the chat is marked open.
			refreshMessage();

		}
	}

	class ReLoadVoiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("info", "ReLoadVoiceReceiver");
			// Unlike the other receivers, a missing position defaults to 0, the oldest message.
			int position = intent.getIntExtra("position", 0);
			if (!isValidPosition(position)) {
				return;
			}
			mReLoadPosition = position;
			// The stored url is relative and is joined to the service url head with "/".
			String url = HttpURLConstant.getServiceUrlHead() + "/" + messageList.get(mReLoadPosition).getUrl();
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setVisibleInDownloadsUi(true);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			request.setTitle("Cysarix");// 标题
			// 存到 mFileDir (即外部存储的 voice 目录); Android 10 起公共目录只能是标准目录, 故用文件地址
			request.setDestinationUri(Uri.fromFile(new File(mFileDir, messageList.get(mReLoadPosition).getSendTime() + "-cysarix.amr")));// 语音格式
			// The enqueue id is kept so LoadVoiceReceiver can tell this download from the others;
			// a newer re-download replaces it.
			MessageForBabyActivity.this.id = downloadManager.enqueue(request);
		}
	}

	private boolean isValidPosition(int position) {
		// Positions come from intents, so every receiver checks the index against the current list
		// size first.
		return position >= 0 && position < messageList.size();
	}

	/**
	 * 判断是不是要显示时间
	 * 
	 * @return 距上次发送超过5分钟时为"true"
	 */
	private String isShowTime() {
		// Five minutes is 300000 ms; e.g. a send 301 s after the previous one returns "true", and
		// the first send, with lastTimetoChat 0, always does.
		if ((System.currentTimeMillis() - lastTimetoChat) > 1000 * 60 * 5) {
			return "true";
		} else {
			return "false";
		}
	}

	/**
	 * 根据语音文件大小估算播放时间
	 */
	@SuppressWarnings("unused")
	private int getVoiceLenght(long size) {
		int length = 0;
		// Whole kilobytes by integer division; e.g. 10240 bytes gives 10 KB.
		long sizeConversion = size / 1024;
		Log.i("info", "播放时间===" + sizeConversion);
		// A step table from kilobytes to seconds capped at 15; e.g. 10 KB gives 8 s, 19 KB or more
		// gives 15 s.
		if (sizeConversion >= 19L) {
			length = 15;
		} else if (sizeConversion >= 18L) {
			length = 14;
		} else if (sizeConversion >= 17L) {
			length = 14;
		} else if (sizeConversion >= 16L) {
			length = 13;
		} else if (sizeConversion >= 15L) {
			length = 13;
		} else if (sizeConversion >= 14L) {
			length = 12;
		} else if (sizeConversion >= 13L) {
			length = 11;
		} else if (sizeConversion >= 12L) {
			length = 10;
		} else if (sizeConversion >= 11L) {
			length = 9;
		} else if (sizeConversion >= 10L) {
			length = 8;
		} else if (sizeConversion >= 9L) {
			length = 8;
		} else if (sizeConversion >= 8L) {
			length = 7;
		} else if (sizeConversion >= 7L) {
			length = 6;
		} else if (sizeConversion >= 6L) {
			length = 5;
		} else if (sizeConversion >= 5L) {
			length = 5;
		} else if (sizeConversion >= 4L) {
			length = 4;
		} else if (sizeConversion >= 3L) {
			length = 3;
		} else if (sizeConversion >= 2L) {
			length = 2;
		} else if (sizeConversion >= 1L) {
			length = 2;
		} else if (sizeConversion >= 0L) {
			// Files under 1024 bytes give 0 KB and a length of 1 s.
			length = 1;
		} else {
			length = 1;
		}

		return length;

	}

	/**
	 * 拉取新的通知和消息
	 */
	@SuppressWarnings("unused")
	private void refreshMessage() {
		// Does nothing while the chat screen is not marked open.
		if (!GlobalData.IS_CHATING_WITH_BABY) {
			Log.i("info", "不在聊天界面...");
		} else {
			Params params = null;
			// Same startId choice as getParamsForFirstQueryNet: the newest message not marked
			// send-failed, or no startId if there is none.
			if (messageList.size() > 0) {
				for (int i = messageList.size() - 1; i >= 0; i--) {
					if (!MessageStatus.STATUS_SEND_FAILED.getStatus().equals(messageList.get(i).getStatus())) {
						params = buildParamsOfQueryMessageFormNet2_1(Long.parseLong(messageList.get(i).getMessageId()), mLoadVoiceCounts);
						break;
					} else {
						continue;
					}
				}
				// Every message was send-failed, so the first page is fetched without a startId.
				if (params == null) {
					params = buildParamsOfQueryMessageFormNet1(mLoadVoiceCounts);
				}
			} else {
				params = buildParamsOfQueryMessageFormNet1(mLoadVoiceCounts);
			}
			queryMessageFromNet(params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Raises the app's playback volume by one step up to the maximum, and lowers it to no
			// less than 1.
			if (SoundUtils.currentStreamVolume < SoundUtils.maxStreamVolume) {
				SoundUtils.currentStreamVolume += 1.0F;
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (SoundUtils.currentStreamVolume > 1.0F) {
				SoundUtils.currentStreamVolume -= 1.0F;
			}
			break;
		}
		// The key event is still passed on after the volume field changes.
		return super.onKeyDown(keyCode, event);
	}

	// 当前重新下载语音的下载任务id
	private long id = 0L;

	/**
	 * DownLoadVoices gets this handler in queryVoicesFromNet; each message it receives must carry
	 * a Long download id in obj, and that value replaces the id field that LoadVoiceReceiver
	 * compares against.
	 */
	private Handler mLoadVoiceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Overwrites the id set by ReLoadVoiceReceiver, so only the latest stored download id
			// triggers the mark-read and preload path.
			id = (Long) msg.obj;
		};
	};

}
