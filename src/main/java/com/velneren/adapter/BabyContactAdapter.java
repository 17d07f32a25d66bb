package com.velneren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneren.databeans.BabyContactDataBeans;
import com.velneren.watch.R;

import java.util.List;

/**
 * 手表通讯录列表Adapter
 * <p>
 * Each row shows a contact's nickname and phone number. The row has no focusable or clickable
 * child, so the ListView's item click and long click (edit / delete dialog in
 * BabyContactActivity) reach the row.
 */
@SuppressLint("InflateParams")
public class BabyContactAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, not copied. BabyContactActivity refills this same list with clear and
	 * addAll and then calls notifyDataSetChanged.
	 */
	private List<BabyContactDataBeans> contacts;

	public BabyContactAdapter(Context c, List<BabyContactDataBeans> contacts) {
		context = c;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.baby_contact_list_item, null);
			viewHolder.id_image = (ImageView) convertView.findViewById(R.id.ItemImage);
			viewHolder.id_name = (TextView) convertView.findViewById(R.id.ItemTitle);
			viewHolder.id_phone = (TextView) convertView.findViewById(R.id.itemDetail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BabyContactDataBeans contact = contacts.get(position);
		viewHolder.id_image.setImageResource(R.drawable.baby_contact_head);
		// 昵称或号码为空时显示空白，不显示"null"
		String nickName = contact.getNickName();
		String phone = contact.getPhone();
		viewHolder.id_name.setText(nickName != null ? nickName : "");
		viewHolder.id_phone.setText(phone != null ? phone : "");
		return convertView;
	}

	public static class ViewHolder {
		ImageView id_image;
		TextView id_name;
		TextView id_phone;
	}
}
