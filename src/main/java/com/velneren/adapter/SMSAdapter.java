/*
 * Binds SMS entries to recycled rows built from the outgoing-message layout, filling each row
 * according to its type. Type "1" shows the text and its send date, type "2" shows a voice-style
 * bubble with a click action, and other types keep the layout's defaults. On first inflation the
 * holder records the layout's default texts, visibilities and clickability, and every bind
 * restores them before applying the type, so settings from one type never leak into a recycled row
 * of another.
 */
package com.velneren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velneren.databeans.SMSToBabyDatabean;
import com.velneren.watch.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面Adapter
 */
@SuppressLint("InflateParams")
public class SMSAdapter extends BaseAdapter {

	private Context context;
	private List<SMSToBabyDatabean> smsList;
	private SimpleDateFormat format;
	private Date date;

	public SMSAdapter(Context context, List<SMSToBabyDatabean> smsList) {
		this.context = context;
		this.smsList = smsList;
	}

	/**
	 * Replaces only the list reference; rows refresh once the owner calls notifyDataSetChanged.
	 */
	public void setsmsList(List<SMSToBabyDatabean> smsList) {
		this.smsList = smsList;
	}

	@Override
	public int getCount() {
		return smsList != null ? smsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the SMS bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			// Every SMS row uses the right-hand layout, regardless of type.
			View itemView = View.inflate(context,
					R.layout.item_message_right, null);
			holder.tv_txt = (TextView) itemView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
			holder.tv_second = (TextView) itemView.findViewById(R.id.tv_sec);
			holder.iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
			holder.iv_status = (ImageView) itemView
					.findViewById(R.id.iv_status_unread);
			holder.iv_play_anim = (ImageView) itemView
					.findViewById(R.id.iv_play_anim);
			// These defaults are captured once, straight after inflation, before any binding has
			// changed them.
			holder.txtDefault = holder.tv_txt.getText();
			holder.timeDefault = holder.tv_time.getText();
			holder.secondDefault = holder.tv_second.getText();
			holder.animVisibility = holder.iv_play_anim.getVisibility();
			holder.statusVisibility = holder.iv_status.getVisibility();
			holder.txtClickable = holder.tv_txt.isClickable();
			convertView = itemView;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Restoring the defaults first means, for example, that a row last bound as type "2" loses
		// its play icon and click action when reused for type "1".
		holder.tv_txt.setText(holder.txtDefault);
		holder.tv_time.setText(holder.timeDefault);
		holder.tv_second.setText(holder.secondDefault);
		holder.iv_play_anim.setVisibility(holder.animVisibility);
		holder.iv_status.setVisibility(holder.statusVisibility);
		// Setting a click listener makes a view clickable, so removing it is followed by restoring
		// the layout's original clickable flag.
		holder.tv_txt.setOnClickListener(null);
		holder.tv_txt.setClickable(holder.txtClickable);
		if ("1".equals(smsList.get(position).getSmsType())) {
			holder.tv_txt.setText(smsList.get(position).getSmsContent());
			// Text rows show only the send date as year-month-day; the time of day is left out.
			format = new SimpleDateFormat("yyyy-MM-dd");
			date = new Date(smsList.get(position).getSendTime());
			holder.tv_time.setText(format.format(date));
		} else if ("2".equals(smsList.get(position).getSmsType())) {
			holder.tv_txt.setText("");
			holder.iv_play_anim.setVisibility(View.VISIBLE);
			holder.iv_status.setVisibility(View.GONE);
			// The seconds label is always the fixed text 4", whatever the entry holds, and a tap
			// shows a short toast.
			holder.tv_second.setText("4\"");
			holder.tv_txt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Toast.makeText(context, "hahah", Toast.LENGTH_SHORT).show();
				}
			});
		} else if ("3".equals(smsList.get(position).getSmsType())) {
		}

		return convertView;
	}

	static class Holder {
		TextView tv_txt;
		TextView tv_time;
		ImageView iv_head;
		ImageView iv_status;
		TextView tv_second;
		ImageView iv_play_anim;
		CharSequence txtDefault;
		CharSequence timeDefault;
		CharSequence secondDefault;
		int animVisibility;
		int statusVisibility;
		boolean txtClickable;
	}

}
