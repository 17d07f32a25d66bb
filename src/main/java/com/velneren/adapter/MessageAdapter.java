/*
 * Builds each chat row for one watch's conversation, using a right-hand layout for messages the
 * signed-in user sent and a left-hand one for all others, then filling in time, status icons and
 * content by message type. Text rows show their content. Voice rows show an empty bubble whose
 * width grows with the clip length. Tapping a voice bubble marks an unread clip read, starts that
 * row's animation, schedules the animation's stop after the clip length, and either passes the
 * file path to SoundUtils or broadcasts a reload request. Resend, mark-read and reload requests
 * leave the adapter as broadcasts carrying the row position. The baby record loaded in the
 * constructor supplies the avatar URL for incoming rows.
 */
package com.velneren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.activity.MessageForBabyActivity;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.MessageForBabyDatabean;
import com.velneren.utils.SoundUtils;
import com.velneren.watch.R;
import com.http.utils.GetHttpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面Adapter
 */
@SuppressLint("InflateParams")
public class MessageAdapter extends BaseAdapter {
	
	private Context context;
	// 当前手表id
	private String currentBabyId;
	private boolean i_am_sender;
	private List<MessageForBabyDatabean> messageList;
	private SimpleDateFormat format;
	private Date date;
	// 语音播放
	private SoundUtils soundUtils;
	private ImageView iv_play_anim;
	// 语音播放动画
	private AnimationDrawable animationDrawable;
	private ImageLoader imageLoader;
	private BindedWatchDatabaseService databaseService;
	private BabyDataBean babyDataBean;
	private String mFileName;
	private final int STOP_ANIM = 0;
	//是否播放中语音
	private String isPlayingVoiceId;
	/**
	 * Counts voice taps; each tap takes the next value, so a delayed stop can tell whether it
	 * still belongs to the newest tap.
	 */
	private int playSeq;

	public MessageAdapter(Context context, String currentBabyId,
			SoundUtils soundUtils, List<MessageForBabyDatabean> messageList) {
		this.context = context;
		this.currentBabyId = currentBabyId;
		this.messageList = messageList;
		// Formats send times as month-day hour:minute, without the year.
		format = new SimpleDateFormat("MM-dd HH:mm");
		this.soundUtils = soundUtils;
		imageLoader = GetHttpUtils.getInstance(context).getImageLoader();
		// Loads the baby record before any row is drawn, because getView reads its head image for
		// incoming rows.
		getBabyDatabean();
	}

	@Override
	public int getCount() {
		return messageList != null ? messageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the message bean itself, while getItemId returns only the position.
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so nothing from an
		// earlier row needs resetting here.
		String senderId = messageList.get(position).getSenderId();
		AppConfig.getInstance();
		// The sender id is compared as a string with the configured user id; a match marks the
		// message as outgoing and selects the right-hand layout.
		i_am_sender = senderId.equals(String.valueOf(AppConfig.getUserId()));
		LinearLayout itemView = null;
		if (i_am_sender) {
			itemView = (LinearLayout) View.inflate(context,
					R.layout.item_message_right, null);
		} else {
			itemView = (LinearLayout) View.inflate(context,
					R.layout.item_message_left, null);
		}
		TextView tv_content = (TextView) itemView
				.findViewById(R.id.tv_content);
		TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
		TextView tv_second = (TextView) itemView.findViewById(R.id.tv_sec);
		ImageView iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
		ImageView iv_status_unread = (ImageView) itemView
				.findViewById(R.id.iv_status_unread);
		ImageView iv_status_send_failure = (ImageView) itemView
				.findViewById(R.id.iv_status_send_failure);
		ImageView iv_play_anim = (ImageView) itemView
				.findViewById(R.id.iv_play_anim);
		ProgressBar pb_status = (ProgressBar) itemView
				.findViewById(R.id.pb_status);
		// The listener is attached on every row, but the icon is shown only for failed sends; a
		// tap broadcasts ResendAction with this row's position.
		iv_status_send_failure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MessageForBabyActivity.ResendAction);
				intent.putExtra("position", position);
				context.sendBroadcast(intent);
			}
		});

		if (i_am_sender) {
			iv_head.setImageResource(R.drawable.icon_name);
		} else {
			// Incoming rows load the baby's head image through Volley, which shows headimg0 both
			// while loading and if the load fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_head,
					R.drawable.headimg0, R.drawable.headimg0);
			imageLoader.get(babyDataBean.getHeadImage(), listener);
		}

		if (MessageForBabyDatabean.MessageType.TEXT.getType().equals(
				messageList.get(position).getMessageType())) {
			tv_content.setText(messageList.get(position).getMessageContent());
			// showTime is a string: only "true", in any letter case, shows the time; any other
			// value, including null, hides it.
			if (Boolean.parseBoolean(messageList.get(position).getShowTime())) {
				date = new Date(messageList.get(position).getSendTime());
				tv_time.setText(format.format(date));
				tv_time.setVisibility(View.VISIBLE);
			} else {
				tv_time.setText("--:--");
				tv_time.setVisibility(View.GONE);
			}
			// 文字不需要显示语音秒数
			tv_second.setVisibility(View.GONE);
			// 文字不需要显示未读标记
			iv_status_unread.setVisibility(View.GONE);
			// 文字不需要动画
			iv_play_anim.setVisibility(View.GONE);
			// Unsent and sending both show the spinner, failed shows the resend icon, and
			// successful, unread and read hide both; a status matching none of these leaves the
			// views as inflated.
			if (MessageForBabyDatabean.MessageStatus.STATUS_UNSENT.getStatus()
					.equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_SENDING
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_SEND_FAILED
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.VISIBLE);
				pb_status.setVisibility(View.GONE);
				iv_status_send_failure.setVisibility(View.VISIBLE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_SEND_SUCCESSFUL
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_UNREAD
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			}
		} else if (MessageForBabyDatabean.MessageType.VOICE.getType().equals(
				messageList.get(position).getMessageType())) {
			if (Boolean.parseBoolean(messageList.get(position).getShowTime())) {
				date = new Date(messageList.get(position).getSendTime());
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(format.format(date));
			} else {
				tv_time.setText("--:--");
				tv_time.setVisibility(View.GONE);
			}
			// The extra content field holds the clip length in seconds: "0" hides the label, and 7
			// is shown as 7".
			if ("0".equals(messageList.get(position).getMessageContentMore())) {
				tv_second.setVisibility(View.GONE);
			} else {
				tv_second.setVisibility(View.VISIBLE);
				tv_second.setText(messageList.get(position).getMessageContentMore() + "\"");
			}
			//语音动画显示
			iv_play_anim.setVisibility(View.VISIBLE);
			if (MessageForBabyDatabean.MessageStatus.STATUS_UNSENT.getStatus()
					.equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_SENDING
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_SEND_FAILED
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.VISIBLE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
				// A failed voice send shows the seconds label again, even when a zero length hid
				// it above.
				tv_second.setVisibility(View.VISIBLE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_SEND_SUCCESSFUL
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_UNREAD
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.VISIBLE);
			} else if (MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD
					.getStatus().equals(messageList.get(position).getStatus())) {
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			}
			// The text is cleared before measuring, so the base width is that of an empty bubble.
			tv_content.setText("");
			// 气泡宽度随语音秒数增长
			tv_content.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// setWidth takes pixels: a 4-second clip adds 4 * 15 = 60 to the measured width; a
			// length that isn't an integer string makes Integer.parseInt throw
			// NumberFormatException.
			tv_content.setWidth(Integer.parseInt(messageList.get(position)
							.getMessageContentMore()) * 15
					+ tv_content.getMeasuredWidth());
			tv_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A voice row's content is a local file path; whether that file exists decides
					// both the mark-read step and whether the clip is played or reloaded.
					File f = new File(messageList.get(position)
							.getMessageContent());
					// Only an unread clip whose file is present is marked read: the list entry
					// changes in place, the dot is hidden and MarkReadAction is broadcast with the
					// position.
					if (MessageForBabyDatabean.MessageStatus.STATUS_UNREAD
							.getStatus().equals(
									messageList.get(position).getStatus())
							&& f.exists() && f.isFile()) {
						messageList.get(position).setStatus(
								MessageForBabyDatabean.MessageStatus.STATUS_MARKREAD
										.getStatus());
						iv_status_unread.setVisibility(View.GONE);
						Intent intent = new Intent(
								MessageForBabyActivity.MarkReadAction);
						intent.putExtra("position", position);
						context.sendBroadcast(intent);
					}
					// The running drawable may belong to another row; stopping it first keeps only
					// one voice animation running at a time.
					if(animationDrawable!=null && animationDrawable.isRunning()){
						animationDrawable.stop();
						animationDrawable
								.selectDrawable(3);
						isPlayingVoiceId = "";
					}
					// The tapped row's drawable becomes the shared one, so the next tap or timer
					// acts on it.
					animationDrawable = (AnimationDrawable) iv_play_anim
							.getDrawable();
					animationDrawable.start();
					// The playing id is the row position as text. The delayed message's what
					// carries the same position and seq marks the tap, so a timer stops the
					// animation only if no voice, not even this one, was started meanwhile.
					isPlayingVoiceId = String.valueOf(position);
					final int seq = ++playSeq;
					// 语音时长结束后停止动画
					Handler mHandler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(seq == playSeq && isPlayingVoiceId.equals(String.valueOf(msg.what))){
								animationDrawable.stop();
								animationDrawable
										.selectDrawable(3);
								isPlayingVoiceId = "";
							}
						}
					};
					// The message code is the row position and the delay is the clip length in
					// milliseconds: a 5-second clip stops after 5000 ms, unless a later tap has
					// changed playSeq.
					mHandler.sendEmptyMessageDelayed(position,Integer.parseInt(messageList.get(position).getMessageContentMore())*1000);
					// The animation and timer above have already started; when the file is absent,
					// ReLoadVoiceAction is broadcast with the position instead of handing the path
					// to SoundUtils.
					if (f.exists() && f.isFile()) {
						soundUtils.preLoadVoice(messageList.get(position)
								.getMessageContent());
					} else {
						Log.i("info", "文件正在下载"+"or"+"文件下载失败");
						Intent intent = new Intent(
								MessageForBabyActivity.ReLoadVoiceAction);
						intent.putExtra("position", position);
						context.sendBroadcast(intent);
					}
				}
			});
		} else if ("2".equals(messageList.get(position).getMessageType())) {

		}
		return itemView;
	}

	/**
	 * Opens the bound-watch database and fetches the single BabyDataBean whose bindWatchBabyId
	 * equals currentBabyId.
	 */
	private void getBabyDatabean() {
		databaseService = new BindedWatchDatabaseService(context);
		babyDataBean = databaseService
				.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?",
						currentBabyId);
	}

}
