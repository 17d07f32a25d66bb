package com.cysarix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.common.widget.circleimage.CircularImage;
import com.velneren.watch.R;
import com.http.utils.HttpCoreUtils;
import com.logcat.logger.LogUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class BabyHeadImghListAdapter extends BaseAdapter{
	
	private Context context;
	private final List<String> headImgUrl;
	
	private com.android.volley.toolbox.ImageLoader imageLoader = null;
	
	private boolean isShowAllListBtn = false;
	
	public BabyHeadImghListAdapter(Context context,List<String> headImgUrl,boolean isShowAllListBtn){
		LogUtil.e("getView"," dasfdasfdasfa");
		this.context = context;
		this.headImgUrl = headImgUrl;
		this.isShowAllListBtn = isShowAllListBtn;
		
		imageLoader = HttpCoreUtils.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return (headImgUrl == null || headImgUrl.size()==0)?0:isShowAllListBtn?headImgUrl.size()+1:headImgUrl.size();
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
		LogUtil.e("getView", position+" ================  "+convertView);
		ViewHolder viewHolder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.baby_headimg_h_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.headImg = (CircularImage)convertView.findViewById(R.id.head_img);
			viewHolder.backimg = (ImageView)convertView.findViewById(R.id.back_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		if(viewHolder.imageContainer != null){
			viewHolder.imageContainer.cancelRequest();
			viewHolder.imageContainer = null;
		}

		if(position == headImgUrl.size() && isShowAllListBtn){  //最后一个item使用固定图标
			viewHolder.headImg.setTag(""+position);
			String url = (String)viewHolder.headImg.getTag();
				if(url.equals(""+position)){
					viewHolder.headImg.setImageResource(R.drawable.icon_all_normal);
				}
		}
		else{
			viewHolder.headImg.setTag(headImgUrl.get(position));
			String url = (String)viewHolder.headImg.getTag();
			if(url.equals(headImgUrl.get(position))){
				com.android.volley.toolbox.ImageLoader.ImageListener listener =
						 ImageLoader.getImageListener(viewHolder.headImg, R.drawable.ic_launcher, R.drawable.ic_launcher);
				 viewHolder.imageContainer = imageLoader.get(headImgUrl.get(position), listener);
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		CircularImage headImg;
		ImageView backimg;
		ImageLoader.ImageContainer imageContainer;
	}

}
