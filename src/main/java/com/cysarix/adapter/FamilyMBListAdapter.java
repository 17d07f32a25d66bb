package com.cysarix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarix.databeans.FamilyMbBean;
import com.cysarix.main.BipApplication;
import com.velneren.watch.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") public class FamilyMBListAdapter extends BaseAdapter {

	private List<FamilyMbBean> familyList = new ArrayList<FamilyMbBean>();

	private Context context;

	public FamilyMBListAdapter(Context context, List<FamilyMbBean> familyList) {
		this.context = context;
		this.familyList = familyList;
	}

	@Override
	public int getCount() {
		return familyList.size();
	}

	@Override
	public Object getItem(int position) {
		return familyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int idex, View convertView, ViewGroup parent) {

		FamilyMbBean member = familyList.get(idex);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.familymb_list_item, null);
			viewHolder.id_image = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			viewHolder.id_title = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			viewHolder.id_phone = (TextView) convertView
					.findViewById(R.id.itemDetail);
			viewHolder.is_admin = (TextView) convertView
					.findViewById(R.id.isadmin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		if (member.getIsAdmin() == 1) {
			viewHolder.is_admin.setText(R.string.baby_admin);
		
		
		} else {
			viewHolder.is_admin.setText("");
		}
		
		String currentAccount = BipApplication.getInstance().getCacheData("currentAccount");
		String relation = familyList.get(idex).getRelateName();
		if(TextUtils.isEmpty(relation)){
			relation = context.getResources().getString(R.string.family_mb_relation);
		}
		else{
			if(relation.equalsIgnoreCase("administrator") || relation.equalsIgnoreCase("管理员")){
				relation = context.getResources().getString(R.string.baby_admin);
			}
			else if (relation.equalsIgnoreCase("familyMember") || relation.equalsIgnoreCase("亲人")){
				relation=context.getResources().getString(R.string.family_mb_relation);
			}
		}
		
		if (member.getPhone() != null && member.getPhone().equals(currentAccount)) {
			String temp=context.getString(R.string.baby_with_me)+"("+context.getString(R.string.baby_reationship_brige)+" "+relation+")";
			viewHolder.id_title.setText(temp);
		}
		else{
			String temp=context.getString(R.string.baby_reationship_brige)+" "+relation;
			viewHolder.id_title.setText(temp);
		}
		Log.i("info", "member.getState="+member.getState());
		// state 2: invitation still waiting to be accepted
		if (member.getState()==2) {
			viewHolder.id_phone.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.id_phone.setText(member.getPhone() +" "+context.getResources().getString(R.string.wait_for_accept));
		}else{
			viewHolder.id_phone.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.id_phone.setText(member.getPhone());
		}
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public static class ViewHolder {
		ImageView id_image;
		TextView id_title;
		TextView id_phone;
		TextView is_admin;
	}

}
