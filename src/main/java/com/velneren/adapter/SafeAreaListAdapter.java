/*
 * Supplies one list row per safe area: getView inflates the row layout once per recycled view and
 * caches its four child views in a ViewHolder stored as the view's tag. It then fills the icon,
 * name, radius and address from the entry at that position. The list starts empty; setSafeAreas
 * swaps in the caller's list, and the caller then calls notifyDataSetChanged so the list view
 * re-reads getCount.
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

import com.velneren.databeans.SafeAreaDataBean;
import com.velneren.watch.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class SafeAreaListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so edits made through getSafeAreas change what the next getView reads.
	 */
	private List<SafeAreaDataBean> safeAreas;
	private Context context;

	public SafeAreaListAdapter(Context context) {
		this.safeAreas = new ArrayList<SafeAreaDataBean>();
		this.context = context;
	}

	public List<SafeAreaDataBean> getSafeAreas() {
		return safeAreas;
	}

	public void setSafeAreas(List<SafeAreaDataBean> safeAreas) {
		this.safeAreas = safeAreas;
	}

	@Override
	public int getCount() {
		return safeAreas.size();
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
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int idex, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.safe_area_list_item, null);
			viewHolder.id_image = convertView.findViewById(R.id.ItemImage);
			viewHolder.id_text = convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_radius = convertView.findViewById(R.id.radius);
			viewHolder.id_detail = convertView.findViewById(R.id.ItemDetail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			convertView.setTag(viewHolder);
		}

		viewHolder.id_image.setImageResource(R.drawable.safe_area);
		viewHolder.id_text.setText(safeAreas.get(idex).getSafeAreaName());
		// The int cast drops any fraction, so a radius of 150.7 shows as "150M ".
		viewHolder.id_radius.setText((int) safeAreas.get(idex).getSafeAreaRadius() + "M ");
		viewHolder.id_detail.setText(safeAreas.get(idex).getAddress());

		return convertView;
	}

	public static class ViewHolder {
		ImageView id_image;
		TextView id_text;
		TextView id_detail;
		TextView id_radius;
	}
}
