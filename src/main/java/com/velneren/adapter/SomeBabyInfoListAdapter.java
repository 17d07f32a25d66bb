package com.velneren.adapter;

import android.content.Context;

import com.velneren.watch.R;

/**
 * 宝贝信息页面的功能宫格
 * <p>
 * The item order is fixed: 0 find watch, 1 reward, 2 QR card, as BabyInfoFragment's onItemClick
 * expects.
 */
public class SomeBabyInfoListAdapter extends MainfunctionListAdapter {

	public SomeBabyInfoListAdapter(Context c) {
		super(c, R.array.some_baby_info_names, new int[] { R.drawable.baby_info_find_watch, R.drawable.baby_info_reward, R.drawable.baby_info_qr_card },
				R.layout.some_baby_info_grid_item);
	}
}
