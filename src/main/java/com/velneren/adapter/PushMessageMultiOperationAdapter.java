/*
 * Binds push messages to selectable rows for bulk actions, pairing each entry with a checked flag
 * from a map keyed by row position. Rows are recycled through a ViewHolder that also holds a radio
 * button. Each row shows an unread marker, a numbered title, the detail text with the baby name
 * substituted, the time, and the selection state. The list and the map are supplied and swapped
 * together, so keys must match list positions.
 */
package com.velneren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velneren.databeans.MessageDataBean;
import com.velneren.drawer.fragment.PushMessageFragment;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 推送消息多选操作Adapter
 */
@SuppressLint("InflateParams")
public class PushMessageMultiOperationAdapter extends BaseAdapter
{
	private Context context;
	private List<MessageDataBean> messageDataBeans;
	/**
	 * Keyed by row position, not by message id, so it must be rebuilt whenever the list order or
	 * size changes.
	 */
	private HashMap<Integer, Boolean> messageItemChecked;
	private boolean isDebug = true;
	private SimpleDateFormat df;
	private Date date;

	public PushMessageMultiOperationAdapter(Context context, List<MessageDataBean> messageDataBeans, HashMap<Integer, Boolean> messageItemChecked)
	{
		this.context = context;
		this.messageDataBeans = messageDataBeans;
		this.messageItemChecked = messageItemChecked;
	}

	/**
	 * Replaces the list and the map together so their positions stay aligned; notifyDataSetChanged
	 * is left to the caller.
	 */
	public void setMessageDataBeans(List<MessageDataBean> messageDataBeans, HashMap<Integer, Boolean> messageItemChecked)
	{
		this.messageDataBeans = messageDataBeans;
		this.messageItemChecked = messageItemChecked;
	}

	public int getCount()
	{
		if (messageDataBeans != null)
		{
			return messageDataBeans.size();
		} else
		{
			return 0;
		}
	}

	public Object getItem(int position)
	{
		// Unlike the other message adapters, this returns the MessageDataBean itself.
		return messageDataBeans.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_centre_list_multi_operation_item, null);			
			viewHolder.id_image = (ImageView) convertView.findViewById(R.id.ItemImage);
			viewHolder.id_text = (TextView) convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_detail = (TextView) convertView.findViewById(R.id.ItemDetail);
			viewHolder.id_time = (TextView) convertView.findViewById(R.id.time);	
			viewHolder.rb = (RadioButton)convertView.findViewById(R.id.rb_message_selected);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The marker is hidden with INVISIBLE, not GONE, so it keeps its space and the text stays
		// aligned between read and unread rows.
		if (messageDataBeans.get(position).getReadFlag() == 0)
		{
			viewHolder.id_image.setVisibility(View.VISIBLE);
		} else
		{
			viewHolder.id_image.setVisibility(View.INVISIBLE);
		}
		
		//replace the BABY placeholder with the current baby name
		viewHolder.id_text.setText(new StringBuilder(String.valueOf(position + 1)).append(". ").append(messageDataBeans.get(position).getMessageType()).toString());
		// Every "BABY" becomes PushMessageFragment's static babyLikName, as read when this row is
		// bound.
		viewHolder.id_detail.setText(messageDataBeans.get(position).getMessageDetail().replace("BABY", PushMessageFragment.babyLikeName));
		viewHolder.id_time.setText(DateUtils.MillisToData(messageDataBeans.get(position).getPositionTime()).toLocaleString());
		
		// The map value is auto-unboxed; a position with no entry gives null and throws
		// NullPointerException, so the map needs a value for every row.
		viewHolder.rb.setChecked(messageItemChecked.get(position));
		
		return convertView;
	}

	public static class ViewHolder
	{
		ImageView id_image;
		TextView id_text;
		TextView id_detail;
		TextView id_time;
		RadioButton rb;
	}
}
