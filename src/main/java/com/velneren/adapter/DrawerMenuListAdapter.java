/*
 * Builds the fixed drawer menu. Names come from a string array, and icons come from two parallel
 * arrays indexed by position, one normal and one selected. The row at selectIndex is highlighted,
 * and the message row shows a new-message dot when the flag is set. Callers change the index or
 * flag and then call notifyDataSetChanged to redraw.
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

import com.velneren.watch.R;

@SuppressLint("InflateParams")
public class DrawerMenuListAdapter extends BaseAdapter {
	private boolean showNewMessageFlag = false ;
	private Context context;
	private String[] mDrawerName;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectIndex is called.
     */
    private int selectIndex ;
    
	public DrawerMenuListAdapter(Context c) {
		context = c;
        mDrawerName = context.getResources().getStringArray(R.array.main_func_array);
	}
	// 抽屉面板选中项的资源数组
	private int[] mDrawerImageSelect = {
			R.drawable.drawer_realtime_location_press,
			R.drawable.drawer_histroy_location_press,
			R.drawable.drawer_message_press,
			R.drawable.drawer_safe_area_press,
			R.drawable.drawer_family_mb_press,
			R.drawable.drawer_my_baby_press
	};
	// 抽屉面板项目图标的资源数组
	private int[] mDrawerImage = {
			R.drawable.drawer_realtime_location,
			R.drawable.drawer_histroy_location,
			R.drawable.drawer_message,
			R.drawable.drawer_safe_area,
			R.drawable.drawer_family_mb,
			R.drawable.drawer_my_baby
	};
	@Override
	public int getCount() {
		// The count comes from the normal icon array, so the name array and the selected-icon
		// array need at least as many entries.
		return mDrawerImage.length;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Only stores the index. The highlight moves once the list view is refreshed.
	 */
	public void setSelectIndex(int index){
		this.selectIndex = index;
	}

	/**
	 * Only stores the flag. The dot appears or disappears on the next refresh.
	 */
	public void setNewMessageFlag(boolean haveNewMessage){
		showNewMessageFlag = haveNewMessage;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_menu_list_item, null);
			viewHolder.id_image = (ImageView) convertView.findViewById(R.id.ItemImage);
			viewHolder.id_text = (TextView) convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_tips = (ImageView) convertView.findViewById(R.id.new_mess_tips);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			convertView.setTag(viewHolder);
		}
		viewHolder.id_text.setText(mDrawerName[position]);
		// The selected row gets the opaque highlight colour and its selected icon, and every other
		// row is reset to transparent and its normal icon because rows are recycled.
		if(position == this.selectIndex){
			convertView.setBackgroundColor(0xff209e98);
			viewHolder.id_image.setImageResource(mDrawerImageSelect[position]);
		}else {
			convertView.setBackgroundColor(0x00000000);
			viewHolder.id_image.setImageResource(mDrawerImage[position]);
		}
		// Position 2 is the row whose icon is drawer_message. INVISIBLE keeps the dot's space in
		// the layout, so row text does not shift.
		if(position == 2 && showNewMessageFlag){
			viewHolder.id_tips.setVisibility(View.VISIBLE);
		}else {
			viewHolder.id_tips.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	public static class ViewHolder {
		ImageView id_image;
		TextView id_text;
		ImageView id_tips;
	}
}
