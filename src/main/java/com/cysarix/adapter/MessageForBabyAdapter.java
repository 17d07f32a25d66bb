/*
 * Binds a list of chat messages to row views for a conversation between the current user and a
 * baby's device. For each row, getView compares the sender id with the uid cached at construction
 * to pick a right-hand (own) or left-hand layout. It then loads the matching avatar through Volley
 * and fills in text or voice content with status indicators. Resend, voice download and mark-read
 * requests are not handled here; they leave as broadcasts that carry the row position. One
 * playing-voice animation is tracked across all rows through shared fields, so tapping a new voice
 * row stops the previous one.
 */
package com.cysarix.adapter;

import static com.cysarix.databeans.ChatMessageBean.MessageStatus.STATUS_MARKREAD;
import static com.cysarix.databeans.ChatMessageBean.MessageStatus.STATUS_SENDING;
import static com.cysarix.databeans.ChatMessageBean.MessageStatus.STATUS_SEND_FAILED;
import static com.cysarix.databeans.ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL;
import static com.cysarix.databeans.ChatMessageBean.MessageStatus.STATUS_UNREAD;
import static com.cysarix.databeans.ChatMessageBean.MessageStatus.STATUS_UNSENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.ChatMessageBean;
import com.cysarix.databeans.UserConfigBean;
import com.cysarix.main.BipApplication;
import com.cysarix.utils.SoundUtils;
import com.velneren.watch.R;
import com.http.utils.HttpCoreUtils;
import com.logcat.logger.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class MessageForBabyAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMessageBean> messageList;
	/**
	 * Scratch value reused by every getView call; it only lives long enough to be formatted.
	 */
	private Date date;
	private SimpleDateFormat format;
	private String mFileName;
	/**
	 * Animation of the voice row last tapped, shared by all rows so a new tap can stop the old
	 * one.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Row position, as a string, of the voice now animating; empty once it stops. It stays null
	 * until the first tap.
	 */
	private String isPlayingVoiceId;
	private final int STOP_ANIM = 0;
	/**
	 * Counts voice taps so that a delayed stop can tell whether a newer tap has replaced it.
	 */
	private int playSeq;
	private SoundUtils soundUtils;
	private boolean i_am_sender;
	private ImageLoader imageLoader;
	private ImageView iv_play_anim;
	private BabyInfoBean babyInfoBean;
	private UserConfigBean userConfigBean;
	private String uid;

	public MessageForBabyAdapter(Context ctx, SoundUtils soundUtils, List<ChatMessageBean> messageList, BabyInfoBean babyInfoBean, UserConfigBean userConfigBean) {
		this.context = ctx;
		this.messageList = messageList;
		// Uses the default locale and time zone and prints month-day then hour:minute, without a
		// year.
		format = new SimpleDateFormat("MM-dd HH:mm");
		this.soundUtils = soundUtils;
		imageLoader = HttpCoreUtils.getInstance(context).getImageLoader();
		this.babyInfoBean = babyInfoBean;
		this.userConfigBean = userConfigBean;
		// Read once here, so a uid cached later is not seen by this adapter. getView dereferences
		// it, so it must be non-null.
		uid = BipApplication.getInstance().getCacheData("uid");
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView index the list directly.
		return messageList != null ? messageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever messages are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LinearLayout itemView;
		final TextView tv_content;
		final TextView tv_time;
		final TextView tv_second;
		final ImageView iv_head;
		final ImageView iv_status_unread;
		final ImageView iv_status_send_failure;
		final ImageView iv_play_anim;
		final ProgressBar pb_status;

		// A fresh row is inflated on every call and convertView is ignored, so no stale state
		// carries over between rows.
		i_am_sender = uid.equals(messageList.get(position).getSenderId());
		if (i_am_sender) {
			itemView = (LinearLayout) View.inflate(context, R.layout.item_message_right, null);
		} else {
			itemView = (LinearLayout) View.inflate(context, R.layout.item_message_left, null);
		}

		tv_content = (TextView) itemView.findViewById(R.id.tv_content);
		tv_time = (TextView) itemView.findViewById(R.id.tv_time);
		tv_second = (TextView) itemView.findViewById(R.id.tv_sec);
		iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
		iv_status_unread = (ImageView) itemView.findViewById(R.id.iv_status_unread);
		iv_status_send_failure = (ImageView) itemView.findViewById(R.id.iv_status_send_failure);
		iv_play_anim = (ImageView) itemView.findViewById(R.id.iv_play_anim);
		pb_status = (ProgressBar) itemView.findViewById(R.id.pb_status);

		// The receiver of this broadcast decides how to resend; only the row position is sent.
		iv_status_send_failure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.RESEND_MESSAGE");
				intent.putExtra("position", position);
				context.sendBroadcast(intent);
			}
		});

		if (i_am_sender) {
			if (userConfigBean.getHeadImage() != null) {
				// The same drawable serves as both placeholder and error image while the URL
				// loads.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_head, R.drawable.icon_name, R.drawable.icon_name);
				imageLoader.get(userConfigBean.getHeadImage(), listener);
			} else {
				iv_head.setImageResource(R.drawable.icon_user_head_default);
			}
		} else {
			if (babyInfoBean.getHeadImage() != null) {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_head, R.drawable.icon_baby_head_default, R.drawable.icon_baby_head_default);
				imageLoader.get(babyInfoBean.getHeadImage(), listener);
			} else {
				iv_head.setImageResource(R.drawable.icon_baby_head_default);
			}
		}

		// Rows are told apart by comparing type strings. Types matching neither enum type nor "2"
		// get only the avatar and the listener above.
		if (ChatMessageBean.MessageType.TEXT.getType().equals(messageList.get(position).getMessageType())) {
			tv_content.setText(messageList.get(position).getMessageContent());
			// parseBoolean gives true only for "true" in any case, so a null or any other value
			// hides the timestamp.
			if (Boolean.parseBoolean(messageList.get(position).getShowTime())) {
				date = new Date(messageList.get(position).getSendTime());
				tv_time.setText(format.format(date));
				tv_time.setVisibility(View.VISIBLE);
			} else {
				tv_time.setText("--:--");
				tv_time.setVisibility(View.GONE);
			}
			tv_second.setVisibility(View.GONE);
			iv_status_unread.setVisibility(View.GONE);
			iv_play_anim.setVisibility(View.GONE);
			// A status matching none of these branches leaves the progress bar and failure icon at
			// their layout defaults.
			if (STATUS_UNSENT.getStatus().equals(messageList.get(position).getStatus())) {// 初始未发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
			} else if (STATUS_SENDING.getStatus().equals(messageList.get(position).getStatus())) {// 正在发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
			} else if (STATUS_SEND_FAILED.getStatus().equals(messageList.get(position).getStatus())) {// 发送失败
				iv_status_send_failure.setVisibility(View.VISIBLE);
				pb_status.setVisibility(View.GONE);
				iv_status_send_failure.setVisibility(View.VISIBLE);
			} else if (STATUS_SEND_SUCCESSFUL.getStatus().equals(messageList.get(position).getStatus())) {// 发送成功
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			} else if (STATUS_UNREAD.getStatus().equals(messageList.get(position).getStatus())) {// 未读
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			} else if (STATUS_MARKREAD.getStatus().equals(messageList.get(position).getStatus())) {// 已读
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			}
		} else if (ChatMessageBean.MessageType.VOICE.getType().equals(messageList.get(position).getMessageType())) {
			if (Boolean.parseBoolean(messageList.get(position).getShowTime())) {
				date = new Date(messageList.get(position).getSendTime());
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(format.format(date));
			} else {
				tv_time.setText("--:--");
				tv_time.setVisibility(View.GONE);
			}
			// Exactly "0" hides the seconds label. Any other value is shown with a trailing quote
			// mark, for example "4" becomes 4".
			if ("0".equals(messageList.get(position).getMessageContentMore())) {
				tv_second.setVisibility(View.GONE);
			} else {
				tv_second.setVisibility(View.VISIBLE);
				tv_second.setText(messageList.get(position).getMessageContentMore() + "\"");
			}
			iv_play_anim.setVisibility(View.VISIBLE);
			if (STATUS_UNSENT.getStatus().equals(messageList.get(position).getStatus())) {// 初始未发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (STATUS_SENDING.getStatus().equals(messageList.get(position).getStatus())) {// 正在发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (STATUS_SEND_FAILED.getStatus().equals(messageList.get(position).getStatus())) {// 发送失败
				iv_status_send_failure.setVisibility(View.VISIBLE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
				// A failed voice message shows the seconds label even when the duration is "0".
				tv_second.setVisibility(View.VISIBLE);
			} else if (STATUS_SEND_SUCCESSFUL.getStatus().equals(messageList.get(position).getStatus())) {// 发送成功
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (STATUS_UNREAD.getStatus().equals(messageList.get(position).getStatus())) {// 未读
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				// The unread dot appears only on received voice messages; the sender's own unread
				// messages never show it.
				if (uid.equals(messageList.get(position).getSenderId())) {// 如果是自己,不需要显示
					iv_status_unread.setVisibility(View.GONE);
				} else {
					iv_status_unread.setVisibility(View.VISIBLE);
				}
			} else if (STATUS_MARKREAD.getStatus().equals(messageList.get(position).getStatus())) {// 已读
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			}
			// Clearing the text first means the measurement below gives the empty bubble's minimum
			// width.
			tv_content.setText("");
			// The bubble widens by 15 px per second of audio from its measured minimum width, e.g.
			// "4" adds 60. The value must parse as an int.
			tv_content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			tv_content.setWidth(tv_content.getMeasuredWidth() + Integer.parseInt(messageList.get(position).getMessageContentMore()) * 15);
			// The broadcast repeats on every redraw of this row until the file exists at the path
			// stored as the message content.
			if (!isFileExist(messageList.get(position).getMessageContent())) {// 文件不存在,重新下载
				Intent intent = new Intent("android.intent.action.LOAD_VOICE_ACTION");
				intent.putExtra("position", position);
				context.sendBroadcast(intent);
			}
			tv_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops whatever voice is animating, including one on this same row, before
					// starting the new one.
					if (animationDrawable != null && animationDrawable.isRunning()) {
						LogUtil.i("info", "animationDrawable.isRunning()");
						animationDrawable.stop();
						animationDrawable.selectDrawable(3);
						isPlayingVoiceId = "";
					}
					// The play icon's drawable must be an AnimationDrawable or this cast throws.
					animationDrawable = (AnimationDrawable) iv_play_anim.getDrawable();
					animationDrawable.start();
					isPlayingVoiceId = String.valueOf(position);
					// Captured per tap; the handler below compares it with playSeq when its timer
					// fires.
					final int seq = ++playSeq;

					// A no-argument Handler binds to the looper of the calling thread, here the UI
					// thread running the click.
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// This stops the animation only if the tap that set this timer is
							// still the one playing. A timer from an earlier tap, even on the same
							// row, has an older seq and does nothing.
							if (seq == playSeq && isPlayingVoiceId.equals(String.valueOf(msg.what))) {
								animationDrawable.stop();
								animationDrawable.selectDrawable(3);
								isPlayingVoiceId = "";
							}
						}
					};
					// The message id is the row position and the delay is the duration in seconds
					// times 1000, for example "4" gives 4000 ms. It must parse as an int.
					mHandler.sendEmptyMessageDelayed(position, Integer.parseInt(messageList.get(position).getMessageContentMore()) * 1000);

					// Only the local bean and the dot change here; the broadcast at the end of
					// this method carries the position so the read state can be recorded
					// elsewhere.
					if (STATUS_UNREAD.getStatus().equals(messageList.get(position).getStatus())) {// 当前未读状态,点击之后更改为已读
						messageList.get(position).setStatus(STATUS_MARKREAD.getStatus());
						iv_status_unread.setVisibility(View.GONE);
					}

					LogUtil.i("info", "播放语音的路径=" + messageList.get(position).getMessageContent());
					// Playback is left to SoundUtils, which receives the local file path.
					soundUtils.preLoadVoice(messageList.get(position).getMessageContent());

					// Sent on every tap, whether or not the message was unread.
					Intent intent = new Intent("android.intent.action.BABY_MESSAGE_MARK_READ");
					intent.putExtra("position", position);
					context.sendBroadcast(intent);
				}
			});
		} else if ("2".equals(messageList.get(position).getMessageType())) {

		}
		return itemView;
	}

	/**
	 * Returns true only for an existing regular file; a directory at the path counts as missing
	 * and triggers a download.
	 */
	private boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return (file.exists() && file.isFile());
	}
}
