/*
 * Shows the family members of a watch. The admin flag chooses the icon and label, and server
 * relation keywords in English or Chinese are mapped to localized strings. The logged-in user's
 * own row gets a "me" prefix, and members in state 2 show their phone in red with a
 * waiting-for-accept note. Data comes in through setFamilys, which replaces the list reference.
 */
package com.velneren.adapter;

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

import com.velneren.config.AppConfig;
import com.velneren.databeans.FamilyMemberDataBean;
import com.velneren.watch.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FamilyMBListAdapter extends BaseAdapter{
	/**
	 * Starts empty, so getCount returns 0 until setFamilys is called.
	 */
	private List<FamilyMemberDataBean> familys = new ArrayList<FamilyMemberDataBean>();
	private Context context;
	
	public FamilyMBListAdapter(Context c) {
		context = c;
	}
	
	/**
	 * Returns the live list, so a caller's edits show up after notifyDataSetChanged.
	 */
	public List<FamilyMemberDataBean> getFamilys() {
		return familys;
	}

	public void setFamilys(List<FamilyMemberDataBean> familys) {
		this.familys = familys;
	}

	@Override
	public int getCount() {
		return familys.size();
	}
	@Override
	public Object getItem(int position) {
		return familys.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int idex, View convertView, ViewGroup parent) {
		FamilyMemberDataBean member = familys.get(idex);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.familymb_list_item, null);
			viewHolder.id_image = (ImageView) convertView.findViewById(R.id.ItemImage);
			viewHolder.id_title = (TextView) convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_phone = (TextView) convertView.findViewById(R.id.itemDetail);
			viewHolder.is_admin = (TextView) convertView.findViewById(R.id.isadmin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the value 1 counts as admin. Any other value is shown as a regular member.
		if (member.getFamilyAdmin()==1) {
			viewHolder.id_image.setImageResource(R.drawable.ico_admin);
			viewHolder.is_admin.setText(R.string.baby_admin);
		} else {
			viewHolder.id_image.setImageResource(R.drawable.ico_members);
			// Clearing the label matters because a recycled row may still hold admin text.
			viewHolder.is_admin.setText("");
		}
		
		String lp=AppConfig.getInstance().getFileValue("loginPhone");
		String relation = familys.get(idex).getFamilyMbRelation();
		// An empty relation falls back to the family-member label. Unrecognized relations are
		// shown as they are.
		if(TextUtils.isEmpty(relation)){
			relation = context.getResources().getString(R.string.family_mb_relation);
		}else if (relation.equalsIgnoreCase("administrator") || relation.equalsIgnoreCase("管理员")){
			relation = context.getResources().getString(R.string.baby_admin);
		}else if (relation.equalsIgnoreCase("familyMember") || relation.equalsIgnoreCase("亲人")) {
			relation = context.getResources().getString(R.string.family_mb_relation);
		}
		
		// The null check keeps equals off a missing phone. A match gives "<me>(<bridge>
		// <relation>)", and other rows get "<bridge> <relation>".
		if ( member.getFamilyMbPhone() != null && member.getFamilyMbPhone().equals(lp)){
			String temp = context.getString(R.string.baby_with_me) + "("
					+ context.getString(R.string.baby_reationship_brige) + " " + relation + ")";
			viewHolder.id_title.setText(temp);
		} else {
			String temp = context.getString(R.string.baby_reationship_brige) + " " + relation;
			viewHolder.id_title.setText(temp);
		}
		
		Log.i("info", "member.getState=" + member.getState());
		if (member.getState()==2) {
			viewHolder.id_phone.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.id_phone.setText(member.getFamilyMbPhone()+" "
					+context.getResources().getString(
							R.string.wait_for_accept));
		} else {
			// The colour is reset to black because a recycled row may have been red.
			viewHolder.id_phone.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.id_phone.setText(member.getFamilyMbPhone());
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
