package com.velneren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velneren.watch.R;

/**
 * 亲情称呼宫格Adapter
 * <p>
 * Shows one preset relation name per cell on a coloured background. A tap is handled entirely by
 * RelateNameSettingActivity, which sends the tapped name at once, so the adapter keeps no
 * selection state.
 */
@SuppressLint("InflateParams")
public class RelationAdapter extends BaseAdapter {
	private Context context;
	// 亲情称呼名称
	private String[] mRelation;
	// 每个格子的背景图
	private int[] mRelationImage;

	/**
	 * Both arrays are kept by reference. The backgrounds need not match the names in length:
	 * they are reused in turn (position modulo their count), because the caller passes four
	 * backgrounds whenever the name array does not have exactly six entries.
	 */
	public RelationAdapter(Context c, String[] relation, int[] relationImage) {
		context = c;
		mRelation = relation;
		mRelationImage = relationImage;
	}

	@Override
	public int getCount() {
		return mRelation != null ? mRelation.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mRelation[position];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.relation_grid_item, null);
			viewHolder.id_text = (TextView) convertView.findViewById(R.id.relation_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.id_text.setText(mRelation[position]);
		// 背景图循环使用；没有背景图时保留布局中的默认背景
		if (mRelationImage != null && mRelationImage.length > 0) {
			viewHolder.id_text.setBackgroundResource(mRelationImage[position % mRelationImage.length]);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView id_text;
	}
}
