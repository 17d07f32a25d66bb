package com.cysarix.publishmoment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysarix.findmoment.PhotoViewAttacher;

/**
 * 查看原图用的图片控件, 单击时回调
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
