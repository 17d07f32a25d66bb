package com.cysarix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysarix.databeans.BabyListBean;
import com.velneren.watch.R;
import com.http.utils.HttpCoreUtils;

import java.util.List;

@SuppressLint("InflateParams") public class BindWatchListAdapter extends BaseAdapter {
	private Context context;
	private final List<BabyListBean> bs;
	private ImageLoader imageLoader = null;
	
	public BindWatchListAdapter(Context context,List<BabyListBean> bs) {
		this.context = context;
		this.bs = bs; 
		imageLoader = HttpCoreUtils.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return bs.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bindwatch_list_item, null);
			viewHolder.id_image = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			viewHolder.id_text = (TextView) convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_detail = (TextView) convertView
					.findViewById(R.id.itemDetail);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
			convertView.setTag(viewHolder);
		}

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.id_image,
				R.drawable.head_img_bg2, R.drawable.head_img_bg2);
		if (viewHolder.imageContainer != null) {
			viewHolder.imageContainer.cancelRequest();
		}
		viewHolder.imageContainer = imageLoader.get(bs.get(position).getHeadImage(), listener);

		viewHolder.id_text.setText(bs.get(position).getNickName().toString());
		viewHolder.id_detail.setText("SN:"+bs.get(position).getNo().toString());

		return convertView;
	}

	public static class ViewHolder {
		ImageView id_image;
		TextView id_text;
		TextView id_detail;
		ImageView id_admin_flag;
		ImageLoader.ImageContainer imageContainer;
	}
}
