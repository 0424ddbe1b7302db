package com.telvozo.tv_shopping;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import shop.ShopServer;

/** Starts the shop server stand-in and a Wi-Fi network, and does the host's part that Robolectric leaves out. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected Application app;
	protected ShopServer shop;

	@Before
	public void startShop() throws Exception {
		shop = ShopServer.start();
		// this device trusts the stand-in's self-signed key, as it would the real server's certificate
		HttpsURLConnection.setDefaultSSLSocketFactory(ShopServer.tls().getSocketFactory());
		app = RuntimeEnvironment.getApplication();
		wifi(true);
	}

	/** What a phone's scanner reads from a QR code bitmap. */
	public static String scan(Bitmap bmp) throws Exception {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	/** The text that a TextView below parent shows. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Gives the app's threads (loads, timers) millis of real time, then runs what they posted to the main looper. */
	protected static void settle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and its clock until cond holds: the app's network work runs on real threads. */
	protected void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Waits for the activity that the app starts next, and builds it as the system would. */
	protected <T extends Activity> T next(final Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("start of " + type.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			fail("started " + started[0]);
		}
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
