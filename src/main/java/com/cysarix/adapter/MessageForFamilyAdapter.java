/*
 * Builds chat rows for a message list, inflating a fresh right-hand or left-hand layout per call
 * depending on whether the uid cached at construction matches the sender, then filling it by
 * message type (text, voice or picture) and send/read status. Voice rows share adapter-wide state:
 * the animation drawable now running, the handler whose delayed message stops it, and the position
 * string of the row playing, so a new tap first stops the previous clip. Resend taps and first
 * plays of unread voice messages are reported as broadcasts carrying the row position. Picture
 * taps open a full-image activity with either a local path or a server URL.
 */
package com.cysarix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysarix.activity.OriginalImageActivity;
import com.cysarix.databeans.ChatMessageBean;
import com.cysarix.databeans.UserConfigBean;
import com.velneren.watch.R;
import com.http.utils.GetHttpUtils;
import com.http.utils.HttpURLConstant;
import com.logcat.logger.LogUtil;
import com.velneren.application.VelnerenWatchApplication;
import com.velneren.databeans.BabyDataBean;
import com.velneren.databeans.FamilyMemberDataBean;
import com.velneren.utils.SoundUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class MessageForFamilyAdapter extends BaseAdapter {
	private Context context;
	private List<ChatMessageBean> messageList;
	private SoundUtils soundUtils;
	private List<FamilyMemberDataBean> familyList;
	private SimpleDateFormat format;

	/**
	 * Animation of the voice row currently playing, kept across rows so the next tap on any row
	 * can stop it.
	 */
	private AnimationDrawable animationDrawable;
	private final int STOP_ANIM = 0;
	/**
	 * Handler holding the pending stop message; its queue is cleared and the field replaced on
	 * every voice tap.
	 */
	private Handler mVoiceHandler;
	/**
	 * Position of the playing row as a string, or empty once stopped; the stop message only acts
	 * when its what value still matches this.
	 */
	private String isPlayingVoiceId;

	private UserConfigBean userConfigBean;
	private BabyDataBean babyInfoBean;
	private ImageLoader imageLoader;
	/**
	 * Reused for every row's timestamp; only read right after being set.
	 */
	private Date date;
	private String uid;
	
	private String url;
	private String mFileName;
	private ImageView iv_play_anim;
	public MessageForFamilyAdapter(Context context, SoundUtils soundUtils,
			List<ChatMessageBean> messageList,
			List<FamilyMemberDataBean> familyList) {
		this.context = context;
		this.messageList = messageList;

		// Month-day and 24-hour time without a year, in the default locale and time zone.
		format = new SimpleDateFormat("MM-dd HH:mm");
		this.soundUtils = soundUtils;
		imageLoader = GetHttpUtils.getInstance(this.context).getImageLoader();
		// Read once here, so a later change to the cached uid is not seen; getView calls
		// uid.equals, so it must be non-null.
		uid = VelnerenWatchApplication.getInstance().getCacheData("uid");
		this.familyList = familyList;
	}
	@Override
	public int getCount() {
		// A null list shows as zero rows; getItem and getView still index the list directly.
		return messageList != null ? messageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when messages are inserted above.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Decides the layout side and, for pictures, whether a local file is tried before the
		// server copy.
		final boolean i_am_sender = uid.equals(messageList.get(position)
				.getSenderId());
		// convertView is ignored and every call inflates a new row, so no view state carries over
		// between messages.
		LinearLayout itemView = null;
		if (i_am_sender) {
			itemView = (LinearLayout) View.inflate(context,
					R.layout.item_message_right, null);
		} else {
			itemView = (LinearLayout) View.inflate(context,
					R.layout.item_message_left, null);
		}
		TextView tv_content = (TextView) itemView.findViewById(R.id.tv_content);
		TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
		TextView tv_second = (TextView) itemView.findViewById(R.id.tv_sec);
		ImageView iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
		final ImageView iv_content = (ImageView) itemView
				.findViewById(R.id.iv_content);
		final ImageView iv_status_unread = (ImageView) itemView
				.findViewById(R.id.iv_status_unread);
		ImageView iv_status_send_failure = (ImageView) itemView
				.findViewById(R.id.iv_status_send_failure);
		final ImageView iv_play_anim = (ImageView) itemView.findViewById(R.id.iv_play_anim);
		ProgressBar pb_status = (ProgressBar) itemView
				.findViewById(R.id.pb_status);

		// The position is sent rather than the message, so the receiver must look it up in the
		// same list before that list changes.
		iv_status_send_failure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						"android.intent.action.RESEND_MESSAGE");
				intent.putExtra("position", position);
				context.sendBroadcast(intent);
			}
		});
		
		// The same icon is used as the placeholder and the error image for the sender's head
		// picture.
		ImageLoader.ImageListener listener_head = ImageLoader.getImageListener(iv_head,R.drawable.icon_name,R.drawable.icon_name);
		imageLoader.get(messageList.get(position).getPersonHeadImage(), listener_head);
		
		if (ChatMessageBean.MessageType.TEXT.getType().equals(
				messageList.get(position).getMessageType())) {
			iv_content.setVisibility(View.GONE);
			iv_play_anim.setVisibility(View.GONE);
			tv_content.setVisibility(View.VISIBLE);
			tv_content
					.setText(messageList.get(position).getMessageContent());
			// Only the string "true", in any case, shows the time; null or any other value hides
			// it.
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
			// Unsent and sending show the progress bar, failed shows the resend icon, and the
			// other known statuses hide both; an unknown status leaves the layout's default
			// visibility.
			if (ChatMessageBean.MessageStatus.STATUS_UNSENT.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 准备发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
			} else if (ChatMessageBean.MessageStatus.STATUS_SENDING.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 正在发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				
			} else if (ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
					.getStatus().equals(
							messageList.get(position).getStatus())) {
				// 发送失败
				iv_status_send_failure.setVisibility(View.VISIBLE);
				pb_status.setVisibility(View.GONE);
				iv_status_send_failure.setVisibility(View.VISIBLE);
			} else if (ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL
					.getStatus().equals(
							messageList.get(position).getStatus())) {
				// 发送成功
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_UNREAD.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 未读状态
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_MARKREAD.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 已读状态
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
			}
		} else if (ChatMessageBean.MessageType.VOICE.getType().equals(
				messageList.get(position).getMessageType())) {
			iv_content.setVisibility(View.GONE);
			iv_play_anim.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.VISIBLE);
			// Same time rule as the text branch; here the message's second field holds the clip
			// length in seconds.
			if (Boolean.parseBoolean(messageList.get(position).getShowTime())) {
				date = new Date(messageList.get(position).getSendTime());
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(format.format(date));
			} else {
				tv_time.setText("--:--");
				tv_time.setVisibility(View.GONE);
			}
			// A length of "0" hides the label; "5" shows 5" next to the bubble.
			if ("0".equals(messageList.get(position)
					.getMessageContentMore())) {
				tv_second.setVisibility(View.GONE);
			} else {
				tv_second.setVisibility(View.VISIBLE);
				tv_second
						.setText(messageList.get(position)
								.getMessageContentMore()
								+ "\"");
			}
			if (ChatMessageBean.MessageStatus.STATUS_UNSENT.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 准备发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_SENDING.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 正在发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
					.getStatus().equals(
							messageList.get(position).getStatus())) {
				// 发送失败
				iv_status_send_failure.setVisibility(View.VISIBLE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL
					.getStatus().equals(
							messageList.get(position).getStatus())) {
				// 发送成功
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_UNREAD.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 未读状态
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				// The unread dot is shown only on messages from other people, even though both
				// sides can carry the unread status.
				if (uid.equals(messageList.get(position)
						.getSenderId())) {
					iv_status_unread.setVisibility(View.GONE);
				} else {
					iv_status_unread.setVisibility(View.VISIBLE);
				}
			} else if (ChatMessageBean.MessageStatus.STATUS_MARKREAD.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 已读状态
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			}

			// The row is freshly inflated and not yet laid out, so the bubble is measured first:
			// the width is its minimum plus seconds × 15 px (5 s adds 75 px). A non-integer length
			// throws NumberFormatException.
			tv_content.setText("");
			tv_content.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			tv_content
					.setWidth(Integer.parseInt(messageList.get(
							position)
							.getMessageContentMore())
							* 15 + tv_content.getMeasuredWidth());
			// Playing a clip restarts the shared animation on this row and arms a timer to stop it
			// after the clip's length.
			tv_content.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("HandlerLeak")
				@Override
				public void onClick(View v) {
					// Stops whichever row was animating and parks its drawable on frame index 3
					// before this row starts.
					if (animationDrawable != null
							&& animationDrawable.isRunning()) {
						LogUtil.i("info", "animationDrawable.isRunning()");
						animationDrawable.stop();
						animationDrawable.selectDrawable(3);
						isPlayingVoiceId = "";
					}
					// The image view's drawable must be an AnimationDrawable, or this cast throws.
					animationDrawable = (AnimationDrawable) iv_play_anim.getDrawable();
					animationDrawable.start();
					isPlayingVoiceId = String.valueOf(position);
					// Clears the previous handler's pending stop message so an earlier timer
					// cannot stop this clip early.
					if (mVoiceHandler != null) {
						mVoiceHandler.removeCallbacksAndMessages(null);
					}
					// Created on the click's thread, so the stop runs on the UI thread.
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (isPlayingVoiceId
									.equals(String.valueOf(msg.what))) {
								animationDrawable.stop();
								animationDrawable.selectDrawable(3);
								isPlayingVoiceId = "";
							}
						}
					};
					mVoiceHandler = mHandler;
					// what is the position and the delay is seconds × 1000; a 5-second clip stops
					// its animation after 5000 ms unless another tap comes first.
					mHandler.sendEmptyMessageDelayed(position, Integer
							.parseInt(messageList.get(position).getMessageContentMore()) * 1000);

					// A first play marks the in-memory bean as read, hides the dot and broadcasts
					// the position so the receiver loads the voice; later plays pass the stored
					// content path to SoundUtils.
					if (ChatMessageBean.MessageStatus.STATUS_UNREAD.getStatus()
							.equals(messageList.get(position)
									.getStatus())) {
						// 未读的语音 加载后并阅读
						messageList.get(position)
								.setStatus(ChatMessageBean.MessageStatus.STATUS_MARKREAD
										.getStatus());
						iv_status_unread.setVisibility(View.GONE);

						Intent intent = new Intent("android.intent.action.LOAD_VOICE_ACTION");
						intent.putExtra("position", position);
						context.sendBroadcast(intent);
					} else {
						// 已读语音
						LogUtil.i("info", "播放语音的路径="
								+ messageList.get(position)
										.getMessageContent());
						soundUtils.preLoadVoice(messageList.get(position)
								.getMessageContent());
					}
				}
			});
		} else if (ChatMessageBean.MessageType.PICTURE.getType().equals(
				messageList.get(position).getMessageType())) {
			iv_play_anim.setVisibility(View.GONE);
			iv_content.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
			tv_second.setVisibility(View.GONE);
			if (Boolean.parseBoolean(messageList.get(position).getShowTime())) {
				date = new Date(messageList.get(position).getSendTime());
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(format.format(date));
			} else {
				tv_time.setText("--:--");
				tv_time.setVisibility(View.GONE);
			}
			if (ChatMessageBean.MessageStatus.STATUS_UNSENT.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 准备发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_SENDING.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 正在发送
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.VISIBLE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_SEND_FAILED
					.getStatus().equals(
							messageList.get(position).getStatus())) {
				// 发送失败
				iv_status_send_failure.setVisibility(View.VISIBLE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_SEND_SUCCESSFUL
					.getStatus().equals(
							messageList.get(position).getStatus())) {
				// 发送成功
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_UNREAD.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 未读状态
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			} else if (ChatMessageBean.MessageStatus.STATUS_MARKREAD.getStatus()
					.equals(messageList.get(position).getStatus())) {
				// 已读状态
				iv_status_send_failure.setVisibility(View.GONE);
				pb_status.setVisibility(View.GONE);
				iv_status_unread.setVisibility(View.GONE);
			}


			// The second field holds the picture size as "width*height", e.g. "400*720"; the '*'
			// is escaped because split takes a regex, and a missing part throws.
			final ViewGroup.LayoutParams params = iv_content.getLayoutParams();
			String[] width_height = messageList.get(position).getMessageContentMore().split("\\*");
			double width =  Double.parseDouble(width_height[0]);
			double height =  Double.parseDouble(width_height[1]);

			// The longer side is capped at 180 dp, and the other side is scaled by the same ratio
			// but kept at least 120 dp; with a 360 px cap, "400*720" gives a scale of 2 and a
			// width of 200 px before the dp conversion and minimum. Pictures within the cap keep
			// their inflated layout size.
			int max = DensityUtil.dip2px(context, 180.0F);
			if (height >= width) {
				if (height > max) {
					params.height = max;
					double scale = height / max;
					int dipWidth = DensityUtil.px2dip(context, (int) (width / scale));
					if (dipWidth < 120) {
						params.width = DensityUtil.dip2px(context, 120.0F);
					} else {
						params.width = DensityUtil.dip2px(context, dipWidth);
					}
				}
			} else {
				if (width > max) {
					params.width = max;
					double scale = width/ max;
					int dipHeight = DensityUtil.px2dip(context, (int) (height / scale));
					if (dipHeight < 120) {
						params.height = DensityUtil.dip2px(context, 120.0F);
					} else {
						params.height = DensityUtil.dip2px(context, dipHeight);
					}
				}
			}

			// FIT_XY stretches the bitmap to the computed box, and the 70 dp minimums stop very
			// small pictures from shrinking further.
			iv_content.setScaleType(ImageView.ScaleType.FIT_XY);
			iv_content.setLayoutParams(params);

			iv_content.setMinimumHeight(DensityUtil.dip2px(context, 70.0F));
			iv_content.setMinimumWidth(DensityUtil.dip2px(context, 70.0F));
			iv_content.setAdjustViewBounds(true);

			// The sender first decodes the local file named in the message content; if it fails to
			// decode, both sides load from the service URL head plus "/" plus the message's url.
			if (i_am_sender) {
				Bitmap bitmap = BitmapFactory.decodeFile(messageList.get(position).getMessageContent());
				if(bitmap == null){
					url = HttpURLConstant.getServiceUrlHead()
							+ "/" + messageList.get(position).getUrl();
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, iv_content);
				}else{
					iv_content.setImageBitmap(bitmap);
				}
			} else {
				url = HttpURLConstant.getServiceUrlHead() + "/"
						+ messageList.get(position).getUrl();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, iv_content);
			}
			// i_am_sender is captured per row so the viewer chooses between the local path and the
			// URL in the same way as the thumbnail.
			iv_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lookOriginalImage(position, i_am_sender);
				}
			});
		}
		return itemView;
	}
	
	/**
	 * A sender with a non-empty local path passes it as "path"; otherwise, and for any received
	 * picture, the service URL is passed as "url".
	 */
	private void lookOriginalImage(int position ,boolean i_am_sender) {
		Intent intent = new Intent(context, OriginalImageActivity.class);
		String path;
		if(i_am_sender){
			path = messageList.get(position).getMessageContent();
			if(TextUtils.isEmpty(path)){
				String url = HttpURLConstant.getServiceUrlHead()
						+ "/" + messageList.get(position).getUrl();
				intent.putExtra("url", url);
			}else{
				intent.putExtra("path", path);
			}
		}else{
			String url = HttpURLConstant.getServiceUrlHead() + "/"
					+ messageList.get(position).getUrl();
			intent.putExtra("url", url);
		}
        // The transition override casts the context, so this adapter must be built with an
        // Activity.
        context.startActivity(intent);  
        ((Activity) context).overridePendingTransition(R.anim.activity_enter_alpha,  
                R.anim.activity_exit_alpha); 
	}
	
}
