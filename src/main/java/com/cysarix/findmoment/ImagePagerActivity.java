package com.cysarix.findmoment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysarix.publishmoment.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velneren.watch.R;

import java.util.List;

/**
 * 大图浏览: 左右滑动切换 image_urls 中的图片, 从第 image_index 张开始, 单击关闭
 */
public class ImagePagerActivity extends Activity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private TextView indicator;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		final List<String> urls = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		indicator = (TextView) findViewById(R.id.tv_image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photoView = new PhotoView(ImagePagerActivity.this, null);
				photoView.setContentDescription(getString(R.string.moment_picture));
				photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						finish();
					}
				});
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(urls.get(position), photoView);
				return photoView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position, urls.size());
			}
		});
		pager.setCurrentItem(index);
		showIndicator(index, urls.size());
	}

	private void showIndicator(int position, int count) {
		indicator.setText(getString(R.string.moment_picture_indicator, position + 1, count));
	}
}
