/*
 * Holds one process-wide Volley request queue and an image loader built on that same queue. Both
 * are created lazily on the first getInstance call, and later calls ignore their Context argument
 * and return the same object. Decoded bitmaps are cached in memory by URL, with sizes measured in
 * kilobytes against one eighth of the VM's maximum heap.
 */
package com.http.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley 请求队列和图片加载器, 每个进程一个实例
 */
public class GetHttpUtils {

	private static GetHttpUtils instance;

	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private GetHttpUtils(Context context) {
		// 用 Application 的 Context, 避免持有 Activity
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot build two queues.
	 */
	public static synchronized GetHttpUtils getInstance(Context context) {
		if (instance == null) {
			instance = new GetHttpUtils(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * 内存图片缓存, 大小为最大可用内存的 1/8 (单位 KB)
	 */
	private static class BitmapLruCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		BitmapLruCache() {
			// Capacity is in KB: with a 64 MB maxMemory this is 65536 / 8 = 8192 KB.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Row bytes times height gives the pixel buffer size, and dividing by 1024 matches the
			// capacity's KB unit; for example, a 200x100 ARGB_8888 bitmap is 800 * 100 / 1024 = 78
			// KB.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
