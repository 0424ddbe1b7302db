/*
 * Checks AsyncImageLoader with file caching on: a found image reaches its callback as a bitmap on
 * the main looper's thread, and a missing one still calls back, with null.
 */
package com.telvozo.tv_shopping.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Looper;

import com.telvozo.tv_shopping.ShopTestBase;

import org.junit.Test;

public class AsyncImageLoaderTest extends ShopTestBase {
	@Test
	public void imagesArriveOnTheMainThreadAndAFailureAsNull() throws Exception {
		final Object[] got = new Object[4];
		AsyncImageLoader loader = new AsyncImageLoader(app);
		loader.setCache2File(true);
		loader.downloadImage("http://shop.example/img/icon/1.png", true, (Bitmap bitmap, String url) -> {
			got[0] = bitmap;
			got[1] = Thread.currentThread();
		});
		loader.downloadImage("http://shop.example/img/icon/none.png", true, (Bitmap bitmap, String url) -> {
			got[2] = url;
			got[3] = bitmap;
		});
		// The second callback is recognised by its url, because its bitmap is expected to be null.
		waitFor("both callbacks", () -> got[1] != null && got[2] != null);
		assertNotNull(got[0]);
		assertEquals(Looper.getMainLooper().getThread(), got[1]);
		assertNull(got[3]);
	}
}
