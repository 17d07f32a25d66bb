package com.velneren.adapter;

import android.content.Context;

import com.velneren.watch.R;

/**
 * 历史轨迹页面的功能宫格
 * <p>
 * The item order is fixed: 0 steps, 1 calories, 2 history map, as HistroyTraceFragment's
 * onItemClick expects. The cells only carry an icon and a label. The step, calorie and distance
 * values are written by the fragment into its own views (R.id.bushu and R.id.bushu1 in the
 * fragment layout), not into these cells.
 */
public class HistroyFunctionListAdapter extends MainfunctionListAdapter {

	public HistroyFunctionListAdapter(Context c) {
		super(c, R.array.histroy_function_names, new int[] { R.drawable.histroy_func_step, R.drawable.histroy_func_calorie, R.drawable.histroy_func_map },
				R.layout.histroy_function_grid_item);
	}
}
