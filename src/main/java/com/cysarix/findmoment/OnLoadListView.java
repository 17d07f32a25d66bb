package com.cysarix.findmoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velneren.watch.R;

/**
 * 滑到底部时加载更多的 ListView: 停在最后一项时回调 onLoad, 底部显示"加载中", 加载完成后调 loadComplete
 */
public class OnLoadListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener onLoadListener;
	private final TextView loadingView;
	private boolean isLoading;
	private boolean atBottom;

	public OnLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 底部视图包一层, 隐藏"加载中"时高度为0
		LinearLayout footer = new LinearLayout(context);
		loadingView = new TextView(context);
		loadingView.setText(R.string.moment_loading);
		loadingView.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.moment_load_padding);
		loadingView.setPadding(padding, padding, padding, padding);
		loadingView.setVisibility(GONE);
		footer.addView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 本次加载结束, 隐藏"加载中"
	 */
	public void loadComplete() {
		isLoading = false;
		loadingView.setVisibility(GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && atBottom && !isLoading && onLoadListener != null) {
			isLoading = true;
			loadingView.setVisibility(VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}
}
