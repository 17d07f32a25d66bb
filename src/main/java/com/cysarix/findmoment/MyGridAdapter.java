package com.cysarix.findmoment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velneren.watch.R;

import java.util.ArrayList;

/**
 * 动态的缩略图网格: 每格一张图
 */
public class MyGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> urls;

	public MyGridAdapter(Context context, ArrayList<String> urls) {
		mContext = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			int size = mContext.getResources().getDimensionPixelSize(R.dimen.moment_grid_image);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setContentDescription(mContext.getString(R.string.moment_picture));
		}
		ImageLoader.getInstance().displayImage(urls.get(position), imageView);
		return imageView;
	}
}
