/*
 * Hands out bitmaps by URL: the constructor gives LoaderImpl the shared memory map and the app's
 * cache directory, downloadImage tries LoaderImpl's memory lookup and otherwise fetches on a new
 * thread, and postResult delivers either result through one main-looper Handler.
 */
package com.telvozo.tv_shopping.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片：先查内存（开启文件缓存时再查文件），否则在工作线程联网下载，回调总在主线程执行。
 */
public class AsyncImageLoader {
	/**
	 * This map is handed to LoaderImpl, whose lookups run on the calling thread and on download
	 * threads, hence the synchronized wrapper; soft references let the collector reclaim bitmaps
	 * when memory runs low.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private LoaderImpl impl;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public AsyncImageLoader(Context context) {
		impl = new LoaderImpl(imageCache);
		impl.setCachedDir(context.getCacheDir().getAbsolutePath());
	}

	public void setCache2File(boolean flag) {
		impl.setCache2File(flag);
	}

	public void downloadImage(final String url, final boolean cache2Memory, final ImageCallback callback) {
		final Bitmap bitmap = impl.getBitmapFromMemory(url);
		if (bitmap != null) {
			// Even a memory hit is posted, so the callback never runs inside this call.
			postResult(bitmap, url, callback);
			return;
		}
		new Thread() {
			public void run() {
				postResult(impl.getBitmapFromUrl(url, cache2Memory), url, callback);
			}
		}.start();
	}

	private void postResult(final Bitmap bitmap, final String url, final ImageCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				callback.onImageLoaded(bitmap, url);
			}
		});
	}
}
