/*
 * Lists history trace points. Each row shows a place icon, the location text or a failure string,
 * and a time converted from the point's millisecond value by DateUtils and formatted with
 * toLocaleString. The adapter accepts a null list and reports zero rows until setMessageDataBeans
 * supplies one.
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

import com.velneren.databeans.HistroyTraceDataBean;
import com.velneren.util.DateUtils;
import com.velneren.watch.R;

import java.util.List;

@SuppressLint("InflateParams")
public class HistroyLocationListAdapter extends BaseAdapter {
	private Context context;
    private List<HistroyTraceDataBean> hTraceList;
	/**
	 * Replaces the list reference. Rows change only after notifyDataSetChanged.
	 */
	public void setMessageDataBeans(List<HistroyTraceDataBean> hTraceList) {
		this.hTraceList = hTraceList;
    }
	
	public HistroyLocationListAdapter(Context c) {
		context = c;
	}
	@Override
	public int getCount() {
		// A null list gives 0, so the ListView can be attached before data arrives.
		return hTraceList != null ? hTraceList.size(): 0;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.histroy_trace_list_item, null);
			viewHolder.id_image= (ImageView) convertView.findViewById(R.id.ItemImage);
			viewHolder.id_text= (TextView) convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_time= (TextView) convertView.findViewById(R.id.ItemDetail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			convertView.setTag(viewHolder);
		}
		// Returns the inflated but unfilled view when there is no data to bind.
		if (hTraceList == null || hTraceList.size() == 0) {
			return convertView;
		}
		viewHolder.id_image.setImageResource(R.drawable.ico_place);
		// Only a null location shows GEO_LOCATION_FAILED. An empty string is shown as it is.
		if (hTraceList.get(position).getLocation() == null) {
			viewHolder.id_text.setText(context.getResources().getString(R.string.GEO_LOCATION_FAILED));
		} else {
			viewHolder.id_text.setText(hTraceList.get(position).getLocation());
		}
		// The value from DateUtils.MillisToData is turned into display text by its toLocaleString,
		// which follows the device locale.
		viewHolder.id_time.setText(DateUtils.MillisToData(hTraceList.get(position).getHistroyTraceTime()).toLocaleString());
		return convertView;
	}
	
	public static class ViewHolder {
		ImageView id_image;
		TextView id_text;
		TextView id_time;
	}
}
