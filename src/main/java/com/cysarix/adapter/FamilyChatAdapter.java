package com.cysarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysarix.databeans.BabyListBean;
import com.common.widget.circleimage.CircularImage;
import com.velneren.watch.R;
import com.http.utils.GetHttpUtils;

import java.util.HashMap;
import java.util.List;

public class FamilyChatAdapter extends BaseExpandableListAdapter{
	private Context context;
	
	private List<String> group;
	private List<List<BabyListBean>> child;
	private HashMap<String, Integer> newMessageCountMap;
	private com.android.volley.toolbox.ImageLoader imageLoader = null;
	
	public FamilyChatAdapter(Context context,List<String> group,List<List<BabyListBean>> child,HashMap<String, Integer> newMessageCountMap){
		this.context = context;
		this.group = group;
		this.child = child;
		this.newMessageCountMap = newMessageCountMap;
		
		imageLoader = GetHttpUtils.getInstance(context).getImageLoader();
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.family_chat_group_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textView.setText(group.get(groupPosition));
		holder.textView.setPadding(36, 10, 0, 10);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.family_chat_child_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.headImg = (CircularImage)convertView.findViewById(R.id.head_img);
			holder.tv_new_message_count = (TextView)convertView.findViewById(R.id.tv_new_message_count);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		BabyListBean mDatas = child.get(groupPosition).get(childPosition);
		holder.headImg.setTag(mDatas.getHeadImage()+childPosition);
		if (mDatas != null) {
			String url = (String) holder.headImg.getTag();
			if (url.equals(mDatas.getHeadImage()+childPosition)) {
				com.android.volley.toolbox.ImageLoader.ImageListener listener = ImageLoader
						.getImageListener(holder.headImg,
								R.drawable.ic_launcher, 0);
				imageLoader.get(child.get(groupPosition).get(childPosition).getHeadImage(), listener);
		}}
		if(groupPosition == 0){
			holder.textView.setText(child.get(groupPosition).get(childPosition).getNickName());
			
			Integer i = (newMessageCountMap.size()>0)?newMessageCountMap.get("device_new_message"+(child.get(groupPosition).get(childPosition).getId())):Integer.valueOf(0);
			if(i==null){
				i=0;
			}
			if(i==0){
				holder.tv_new_message_count.setText("");
				holder.tv_new_message_count.setVisibility(View.GONE);
			}
			else{
				holder.tv_new_message_count.setVisibility(View.VISIBLE);
				if(i<=99){
					holder.tv_new_message_count.setText(i+"");
				}
				else{
					holder.tv_new_message_count.setText("...");
				}
			}
		}
		else{
			holder.textView.setText(child.get(groupPosition).get(childPosition).getNickName()+context.getResources().getString(R.string.chat_all_group_name_tips));
			
			Integer i = newMessageCountMap.get("family_new_message"+(child.get(groupPosition).get(childPosition).getId()));
			if(newMessageCountMap.size()>0){
				if(i==null){
					i=0;
				}
			}
			else{
				i=0;
			}
			if(i==0){
				holder.tv_new_message_count.setText("");
				holder.tv_new_message_count.setVisibility(View.GONE);
			}
			else{
				holder.tv_new_message_count.setVisibility(View.VISIBLE);
				if(i<=99){
					holder.tv_new_message_count.setText(i+"");
				}
				else{
					holder.tv_new_message_count.setText("...");
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class ViewHolder{
		TextView textView;
		TextView tv_new_message_count;
		CircularImage headImg;
	}

}
