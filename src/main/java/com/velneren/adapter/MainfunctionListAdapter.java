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

/**
 * 实时定位页面的功能宫格
 * <p>
 * The item order is fixed: 0 locate now, 1 call, 2 listen, 3 chat. RealTimeTraceFragment_Amap and
 * RealTimeTraceFragment_Gmap dispatch their clicks on these positions, so keep the names in
 * R.array.main_function_names and the icons below in the same order.
 */
@SuppressLint("InflateParams")
public class MainfunctionListAdapter extends BaseAdapter {
	private Context context;
	// 功能名称：立即定位、打电话、监听、微聊
	private String[] mFunctionName;
	// 功能图标，顺序与名称一致
	private int[] mFunctionImage;
	private int mItemLayout;

	public MainfunctionListAdapter(Context c) {
		this(c, R.array.main_function_names, new int[] { R.drawable.main_func_locate, R.drawable.main_func_call,
				R.drawable.main_func_listen, R.drawable.main_func_chat }, R.layout.main_function_grid_item);
	}

	/**
	 * 其他页面的功能宫格共用此实现，只是名称、图标和格子布局不同
	 */
	protected MainfunctionListAdapter(Context c, int names, int[] images, int itemLayout) {
		context = c;
		mFunctionName = context.getResources().getStringArray(names);
		mFunctionImage = images;
		mItemLayout = itemLayout;
	}

	/**
	 * The shorter of the two arrays decides the count, so a name array that is shorter than the
	 * icons cannot make getView index past its end.
	 */
	@Override
	public int getCount() {
		return Math.min(mFunctionImage.length, mFunctionName.length);
	}

	@Override
	public Object getItem(int position) {
		return mFunctionName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(mItemLayout, null);
			viewHolder.id_image = (ImageView) convertView.findViewById(R.id.ItemImage);
			viewHolder.id_text = (TextView) convertView.findViewById(R.id.ItemTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 复用的格子仍显示上一项内容，所以图标和名称每次都要重新设置
		viewHolder.id_image.setImageResource(mFunctionImage[position]);
		viewHolder.id_text.setText(mFunctionName[position]);
		return convertView;
	}

	public static class ViewHolder {
		ImageView id_image;
		TextView id_text;
	}
}
