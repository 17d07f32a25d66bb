/*
 * Adapts a list of SafeAreaDataBean entries to a list view: getCount reports the list size and
 * getView fills one row per position with the entry's name, its radius followed by "M ", and its
 * address. setSafeAreas swaps in a whole new list, and notifyDataSetChanged must be called
 * afterwards for the view to read it again. Each row is inflated once and then reused, with its
 * child views cached in a ViewHolder kept in the row's tag.
 */
package com.cysarix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarix.databeans.SafeAreaDataBean;
import com.velneren.watch.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class SafeAreaListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until setSafeAreas is called.
	 */
	private List<SafeAreaDataBean> safeAreas = new ArrayList<SafeAreaDataBean>();

	public List<SafeAreaDataBean> getSafeAreas() {
		return safeAreas;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show up at the next
	 * notifyDataSetChanged.
	 */
	public void setSafeAreas(List<SafeAreaDataBean> safeAreas) {
		this.safeAreas = safeAreas;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated, not
	 * each time it is reused.
	 */
	public static class ViewHolder {
		ImageView id_image;
		TextView id_text;
		TextView id_radius;
		TextView id_detail;
	}

	public SafeAreaListAdapter(Context context) {
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.safe_area_list_item, null);
			viewHolder.id_image = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			viewHolder.id_text = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			viewHolder.id_radius = (TextView) convertView
					.findViewById(R.id.radius);
			viewHolder.id_detail = (TextView) convertView
					.findViewById(R.id.ItemDetail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			convertView.setTag(viewHolder);
		}
		viewHolder.id_text.setText(safeAreas.get(position).getName());
		// Appends the radius and the suffix "M ", so a radius of 200 is shown as "200M ".
		viewHolder.id_radius
				.setText(new StringBuilder().append(
						safeAreas.get(position).getRadius()).append("M ")
						.toString());
		viewHolder.id_detail.setText(safeAreas.get(position).getAddress());

		return convertView;
	}

}
