package com.cysarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysarix.databeans.DiscoverDataBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velneren.watch.R;

import java.util.List;

/**
 * 消息页(演示)列表: 每项一张照片、名字和地址
 */
public class TestMessageAdapter extends BaseAdapter {

	private Context context;
	private List<DiscoverDataBean> discoverDataBeans;

	public TestMessageAdapter(Context context, List<DiscoverDataBean> discoverDataBeans) {
		this.context = context;
		this.discoverDataBeans = discoverDataBeans;
	}

	@Override
	public int getCount() {
		return discoverDataBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return discoverDataBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return discoverDataBeans.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_test_message, parent, false);
		}
		DiscoverDataBean bean = discoverDataBeans.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.name);
		((TextView) convertView.findViewById(R.id.address)).setText(bean.address);
		ImageLoader.getInstance().displayImage(bean.photo, (ImageView) convertView.findViewById(R.id.iv_head));
		return convertView;
	}
}
