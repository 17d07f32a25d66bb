/*
 * Lists the user's own moments, each row showing the publish date split into month-day and year,
 * optional text, a status label and an optional thumbnail loaded through Universal Image Loader.
 * Rows are recycled through a ViewHolder kept in the view's tag. Before filling, the content and
 * thumbnail views are tagged with their value followed by the position, and those tags are read
 * back to decide whether to fill them. publishTime is taken as seconds and turned into
 * milliseconds for the date helpers.
 */
package com.cysarix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarix.databeans.CheckFindMomentBean;
import com.cysarix.utils.TimeLogicUtil;
import com.velneren.watch.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyMomentAdapter extends BaseAdapter {
	
	 private List<CheckFindMomentBean> findMomentBeans;
	 private Context mContext;
	 
	 class ViewHolder {
		 TextView mMonthAndDay;
		 TextView mYear;
		 TextView mMyContent;
		 TextView mMyStatus;
		 ImageView mMyMomentIMG;
	 }
	 
	 public MyMomentAdapter(Context context,List<CheckFindMomentBean> datas) {
		 mContext = context;
		 findMomentBeans= datas;
	}

	@Override
	public int getCount() {
		// A null or empty list both give zero rows.
		return findMomentBeans != null && findMomentBeans.size() != 0 ? findMomentBeans.size() : 0;
	}

	@Override
	public CheckFindMomentBean getItem(int position) {
		// Returns null only when the list is null; an out-of-range position still throws.
		return findMomentBeans != null ? findMomentBeans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_mymoment_list, null);
			holder.mMonthAndDay = (TextView)convertView.findViewById(R.id.tv_monthandday);
			holder.mYear = (TextView)convertView.findViewById(R.id.tv_year);
			holder.mMyContent = (TextView)convertView.findViewById(R.id.tv_mymoment_content);
			holder.mMyStatus = (TextView)convertView.findViewById(R.id.tv_mymoment_status);
			holder.mMyMomentIMG = (ImageView)convertView.findViewById(R.id.iv_mymoment_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CheckFindMomentBean mDatas = findMomentBeans.get(position);
		// Tags are the value with the position appended, so content "abc" at position 3 becomes
		// "abc3"; a null thumbnail URL gives "null3".
		holder.mMyMomentIMG.setTag(mDatas.getThumbnailUrl()+position);
		holder.mMyContent.setTag(mDatas.getContent()+position);
		
		// mDatas was already dereferenced above, so this check cannot prevent a null-bean crash.
		if(null != mDatas && findMomentBeans.size() > 0){
			String pageTagIMG = (String) holder.mMyMomentIMG.getTag();
			String pageTagContent = (String) holder.mMyContent.getTag();
			// Empty content hides the text; otherwise the text is filled and shown only when the
			// tag matches.
			if(!TextUtils.isEmpty(mDatas.getContent())) {
				if(pageTagContent.equals(mDatas.getContent()+position)) {
					holder.mMyContent.setVisibility(View.VISIBLE);
					holder.mMyContent.setText(mDatas.getContent());
				}
			} else {
				holder.mMyContent.setVisibility(View.GONE);
			}
			
			// Only status 2 shows the status label; every other value hides it, which also resets
			// recycled rows.
			if(mDatas.getStatus() == 2){
				holder.mMyStatus.setVisibility(View.VISIBLE);
			} else {
				holder.mMyStatus.setVisibility(View.GONE);
			}
			// Only a null URL hides the image; an empty string is still passed to the loader.
			if(mDatas.getThumbnailUrl() != null ) {
				if(pageTagIMG.equals(mDatas.thumbnailUrl+position)) {
					holder.mMyMomentIMG.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mDatas.getThumbnailUrl(), holder.mMyMomentIMG);
				}
			} else {
				holder.mMyMomentIMG.setVisibility(View.GONE);
			}
			// publishTime is in seconds; multiplying by 1000L gives milliseconds, so 1500000000
			// becomes 1500000000000.
			String monthAndDay = TimeLogicUtil.getMonthAndDayByTimeStamp((long)(mDatas.publishTime * 1000L));
			String year = TimeLogicUtil.getYearByTimeStamp((long)(mDatas.publishTime * 1000L));
			holder.mMonthAndDay.setText(monthAndDay);
			holder.mYear.setText(year);
		}
		return convertView;
	}
}
