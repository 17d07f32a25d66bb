/*
 * Lists the bound watches from a list the caller supplies. Each row shows a head image loaded
 * through a shared Volley ImageLoader, the nickname, and "SN:" followed by the watch number. Rows
 * are recycled through ViewHolder, and each holder keeps its in-flight image request so that reuse
 * cancels the old load before starting a new one.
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

import com.android.volley.toolbox.ImageLoader;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.watch.R;
import com.http.utils.GetHttpUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class BindWatchListAdapter extends BaseAdapter{
    private String CurrentBabyId;
	private Context context;
	private ImageLoader imageLoader = null;
	/**
	 * The list is held by reference, so getCount follows the caller's changes once
	 * notifyDataSetChanged is called.
	 */
	private final List<BabyDataBean> bs;
	
	public BindWatchListAdapter(Context c, List<BabyDataBean> bs) {
		context = c;
		this.bs = bs;
		CurrentBabyId=AppConfig.getInstance().getDBValue("CurrentBabyId");
		imageLoader= GetHttpUtils.getInstance(c).getImageLoader();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bindwatch_list_item, null);
			viewHolder.id_image = (ImageView) convertView.findViewById(R.id.ItemImage);
			viewHolder.id_text = (TextView) convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_detail = (TextView) convertView.findViewById(R.id.itemDetail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			convertView.setTag(viewHolder);
		}
		// headimg0 is shown while the image loads and also if the load fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.id_image,
				R.drawable.headimg0, R.drawable.headimg0);
		// Cancelling the earlier request on a recycled row stops a late response for another
		// position from overwriting this row's image.
		if (viewHolder.imageContainer != null) {
			viewHolder.imageContainer.cancelRequest();
		}
		viewHolder.imageContainer = imageLoader.get(bs.get(position).getHeadImage(), listener);
		viewHolder.id_text.setText(bs.get(position).getBabyLikeName().toString());
		viewHolder.id_detail.setText("SN:"+bs.get(position).getBindWatchNo().toString());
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
