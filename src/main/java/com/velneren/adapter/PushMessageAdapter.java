/*
 * Binds push-message entries to recycled list rows, reusing the message-centre row layout and a
 * ViewHolder. Each row shows a new-message icon when unread, a numbered title (for example "2. "
 * plus the type on the second row), a detail text with the baby name substituted, and the entry
 * time.
 */
package com.velneren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneren.databeans.MessageDataBean;
import com.velneren.drawer.fragment.PushMessageFragment;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;

import java.util.List;

/**
 * 推送消息列表Adapter
 */
@SuppressLint("InflateParams")
public class PushMessageAdapter extends BaseAdapter
{
	private Context context;
	private List<MessageDataBean> messageDataBeans;
	private boolean isDebug = true;

	public PushMessageAdapter(Context context, List<MessageDataBean> messageDataBeans)
	{
		this.context = context;
		this.messageDataBeans = messageDataBeans;
	}

	/**
	 * Swaps only the list reference; the list view redraws only after the owner calls
	 * notifyDataSetChanged.
	 */
	public void setMessageDataBeans(List<MessageDataBean> messageDataBeans)
	{
		this.messageDataBeans = messageDataBeans;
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
		// Returns the position boxed as an Integer rather than the bean at that position.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Views are found once, when the row is first inflated, and cached in its tag; recycled
		// rows skip the lookups.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_centre_list_item, null);
			viewHolder.id_image = (ImageView) convertView.findViewById(R.id.ItemImage);
			viewHolder.id_text = (TextView) convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_detail = (TextView) convertView.findViewById(R.id.ItemDetail);
			viewHolder.id_time = (TextView) convertView.findViewById(R.id.time);	
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A read flag of 0 means unread; any other value clears the icon with resource 0, so a
		// recycled row never shows a stale marker.
		if (messageDataBeans.get(position).getReadFlag() == 0)
		{
			viewHolder.id_image.setImageResource(R.drawable.new_message);
		} else
		{
			viewHolder.id_image.setImageResource(0);
		}
		
		//replace the BABY placeholder with the current baby name
		viewHolder.id_text.setText(new StringBuilder(String.valueOf(position + 1)).append(". ").append(messageDataBeans.get(position).getMessageType()).toString());
		// Every "BABY" is replaced with PushMessageFragment's static name.
		viewHolder.id_detail.setText(messageDataBeans.get(position).getMessageDetail().replace("BABY", PushMessageFragment.babyLikeName));
		// positionTime is converted by DateUtils.MillisToData and shown with toLocaleString in the
		// device locale.
		viewHolder.id_time.setText(DateUtils.MillisToData(messageDataBeans.get(position).getPositionTime()).toLocaleString());	
		return convertView;
	}

	public static class ViewHolder
	{
		ImageView id_image;
		TextView id_text;
		TextView id_detail;
		TextView id_time;
	}
}
