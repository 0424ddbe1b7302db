/*
 * Robolectric tests of the start screen against the test shop server, each launched with the
 * launcher intent: after the update check it goes on to Home, shows an upgrade popup or, at the
 * next start, the welcome image. Tests that change shop.app restore it in finally, so a failed
 * wait can't leave a changed setting behind.
 */
package com.telvozo.tv_shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvozo.tv_shopping.ui.HomeActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends ShopTestBase {
	private SplashActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	@Test
	public void startGoesOnToHomeAfterTheUpdateCheck() throws Exception {
		SplashActivity splash = launch();
		next(HomeActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void welcomeImageFromTheUpdateCheckShowsAtTheNextStart() throws Exception {
		shop.app.put("launcher_url", "http://shop.example/img/big/1.png");
		try {
			launch();
			next(HomeActivity.class);
		} finally {
			// Cleared before the second launch, so the image it shows must come from what the
			// first start stored rather than from a new check.
			shop.app.put("launcher_url", "");
		}
		final View screen = launch().findViewById(R.id.ll_screen);
		// The background counts as the welcome image once it is a bitmap as wide as that image,
		// 400 pixels.
		waitFor("welcome image", () -> screen.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) screen.getBackground()).getBitmap().getWidth() == 400);
	}

	@Test
	public void leavingBeforeTheCheckEndsShowsNoUpgradeAndOpensNoHome() throws Exception {
		shop.app.put("version_code", 2);
		try {
			// Finishing at once leaves the check running; the real-time sleep lets its network
			// thread end before the version is reset.
			launch().finish();
			Thread.sleep(1000);
		} finally {
			shop.app.put("version_code", 1);
		}
		// Three seconds of looper time run whatever the check posted and any delayed step; neither
		// a popup nor Home may result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app).getLatestPopupWindow());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutWifiItToastsAndFinishes() {
		wifi(false);
		SplashActivity splash = launch();
		// No waiting is needed: the toast and the finish happen within setup, and no Home is
		// started.
		assertEquals(app.getString(R.string.hint_unconnect), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	private View upgradePopup() throws Exception {
		shop.app.put("version_code", 2).put("version_name", "2.0");
		try {
			launch();
			waitFor("upgrade popup", () -> shadowOf(app).getLatestPopupWindow() != null);
		} finally {
			shop.app.put("version_code", 1).put("version_name", "1.0");
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View view = popup.getContentView();
		// The popup shows the server's new version name.
		assertEquals("2.0", ((TextView) view.findViewById(R.id.tv_version_new)).getText().toString());
		return view;
	}

	@Test
	public void upgradeDownloadsWithProgressThenInstallsAndGoesHome() throws Exception {
		View popup = upgradePopup();
		final ProgressBar bar = (ProgressBar) popup.findViewById(R.id.pb_download);
		final Set<Integer> progress = new HashSet<Integer>();
		popup.findViewById(R.id.ib_upgrade).performClick();
		final Intent[] install = new Intent[1];
		waitFor("install intent", () -> {
			// Every poll records the bar's value; more than two distinct values show intermediate
			// steps, not only start and end.
			progress.add(bar.getProgress());
			return (install[0] = shadowOf(app).getNextStartedActivity()) != null;
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().getPath().endsWith("/tv_shopping.apk"));
		// Home still follows once the installer has been started.
		next(HomeActivity.class);
		assertTrue("progress seen: " + progress, progress.size() > 2);
	}

	@Test
	public void otherButtonSkipsToHome() throws Exception {
		upgradePopup().findViewById(R.id.ib_negative).performClick();
		assertNotNull(next(HomeActivity.class));
	}
}
