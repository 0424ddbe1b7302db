package com.telvozo.tv_shopping;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvozo.tv_shopping.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not part of the test run): starts the shop server stand-in, then the app as the launcher does, on a
 * device whose Wi-Fi is connected, goes on to the HomeActivity that it starts and prints what Home shows.
 */
public class StartApp extends ShopTestBase {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app,
				SplashActivity.class.getName());
		Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		final HomeActivity home = next(HomeActivity.class);
		final ViewGroup list = (ViewGroup) home.findViewById(R.id.ll_small_list);
		waitFor("recommendations", () -> list.getChildCount() > 0);
		waitFor("images", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((ImageView) list.getChildAt(i).findViewById(R.id.iv_image)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		System.out.println("On top: " + home.getClass().getName());
		System.out.println("Recommendations shown: " + list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			Drawable image = ((ImageView) list.getChildAt(i).findViewById(R.id.iv_image)).getDrawable();
			System.out.println("  item id " + list.getChildAt(i).getId() + ": image " + image.getIntrinsicWidth() + "x"
					+ image.getIntrinsicHeight());
		}
	}
}
