/*
 * Plays products in VideoViewActivity against the stub VideoView and the shop server, with the
 * test acting as the browser. A product's video page loads into the WebView, and browse() or
 * bridge() stands in for its script reporting the video's src. Idling the main looper lets the
 * stub player open that source, and toTheEnd() lets it complete. Tests check the bottom bar,
 * history, the OK menu, and that each failure is retried a set number of times before the next
 * product loads.
 */
package com.telvozo.tv_shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.ShopTestBase;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.PlayList;
import com.telvozo.tv_shopping.net.NetHelper;
import com.telvozo.tv_shopping.util.DataHelper;

import io.vov.vitamio.widget.VideoView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class VideoViewActivityTest extends ShopTestBase {
	private NetHelper net;
	private VideoViewActivity video;

	/**
	 * Plays position index of a page holding ids 1 to 8, returning once that product's video page
	 * is loaded.
	 */
	private void play(int index) throws Exception {
		int[] ids = new int[8];
		for (int i = 0; i < 8; i++) {
			ids[i] = i + 1;
		}
		start(index, ids);
		waitForPage(ids[index]);
	}

	/**
	 * Page 1 of 2 of category 1 in classify order is what lets the activity fetch page 2 after the
	 * last id.
	 */
	private void start(int index, int... ids) {
		net = new NetHelper(app);
		PlayList list = new PlayList();
		list.setIndex(index);
		list.setProductIds(ids);
		list.setOrder("classify");
		list.setCid(1);
		list.setPageNum(1);
		list.setMaxPage(2);
		video = Robolectric.buildActivity(VideoViewActivity.class,
				new Intent(app, VideoViewActivity.class).putExtra("PlayList", list)).setup().get();
	}

	private WebView web() {
		return (WebView) video.findViewById(R.id.webview);
	}

	private VideoView player() {
		return (VideoView) video.findViewById(R.id.buffer);
	}

	private void waitForPage(int id) throws Exception {
		final String url = net.loadCommById(id).getVideoUrl();
		waitFor("page of " + id, () -> url.equals(shadowOf(web()).getLastLoadedUrl()));
	}

	/** The browser's part: the page has loaded, and its script hands the video's src to the bridge. */
	private String browse() throws Exception {
		String url = shadowOf(web()).getLastLoadedUrl();
		shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
		// The \A delimiter makes Scanner return the whole page as one token.
		InputStream in = new URL(url).openStream();
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		Matcher m = Pattern.compile("<video[^>]* src=\"([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		bridge(m.group(1));
		return m.group(1);
	}

	private void bridge(String src) {
		((VideoViewActivity.InJavaScriptLocalObj) shadowOf(web()).getJavascriptInterface("local_obj")).showSource(src);
		// Idling runs work queued on the main thread, such as the open step that the stub's
		// setVideoURI posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void toTheEnd() {
		// Moves the looper's clock past the stub's nominal length, so the completion posted at
		// start() fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VideoView.DURATION + 1000));
	}

	@Test
	public void productVideoPlaysWithItsBottomBarAndNextAtTheEnd() throws Exception {
		play(0);
		View bar = video.findViewById(R.id.ll_bottom_float);
		CommodityInfo first = net.loadCommById(1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(first.getName(), text(bar, R.id.tv_comm_title));
		// The price shows as an integer part ending in a dot and a two-digit cents part, here
		// 12.05.
		assertEquals("12.", text(bar, R.id.tv_price_int));
		assertEquals("05", text(bar, R.id.tv_price_decimal));
		String src = browse();
		assertTrue(player().isPlaying());
		// mUri is the stub VideoView's private field holding the URI it was given.
		assertEquals(Uri.parse(src), ReflectionHelpers.getField(player(), "mUri"));
		assertEquals(1, DataHelper.readHistoryList(app, "HistoryList").get(0).getId());
		toTheEnd();
		waitForPage(2);
	}

	@Test
	public void centsAreRoundedNotCutByFloatError() throws Exception {
		// Position 5 is id 6, expected to show 3.59; a float lying just below its cents would lose
		// one cent if truncated.
		play(5);
		assertEquals("3.", text(video.findViewById(R.id.ll_bottom_float), R.id.tv_price_int));
		assertEquals("59", text(video.findViewById(R.id.ll_bottom_float), R.id.tv_price_decimal));
	}

	@Test
	public void aProductThatFailsToLoadIsSkipped() throws Exception {
		// The activity must pass over id 999 and load the page of id 2.
		start(0, 999, 2);
		waitForPage(2);
	}

	@Test
	public void theEndOfAPageGoesOnToTheNextPage() throws Exception {
		// Position 7 is the last id of page 1, so completion must load the first product of page
		// 2.
		play(7);
		browse();
		toTheEnd();
		waitForPage(net.loadCommList("classify", 1, 2).get(0).getId());
	}

	@Test
	public void okOpensTheMenuWhoseButtonsCollectBuyPlayAndSkip() throws Exception {
		play(0);
		browse();
		video.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(player().isPlaying());
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		View view = menu.getContentView();
		CommodityInfo first = net.loadCommById(1);
		assertEquals(first.getName(), text(view, R.id.tv_title));
		assertEquals("05", text(view, R.id.tv_price_decimal));

		// Collect toggles: the first click saves the product, the second removes it.
		view.findViewById(R.id.ib_collect).performClick();
		assertTrue(DataHelper.checkCollect(app, first, "CollectList"));
		view.findViewById(R.id.ib_collect).performClick();
		assertFalse(DataHelper.checkCollect(app, first, "CollectList"));

		view.findViewById(R.id.ib_buy).performClick();
		View qr = shadowOf(app).getLatestPopupWindow().getContentView();
		ImageView code = (ImageView) qr.findViewById(R.id.iv_qr);
		assertEquals(first.getStoreUrl(), scan(HomeActivityTest.bitmapOf(code.getDrawable())));
		ImageView store = (ImageView) qr.findViewById(R.id.iv_qr_type);
		assertEquals(R.drawable.qr_taobao, shadowOf(store.getDrawable()).getCreatedFromResId());
		shadowOf(app).getLatestPopupWindow().dismiss();

		view.findViewById(R.id.ib_detail).performClick();
		ListView details = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_detail);
		assertEquals(first.getDetails().length, details.getAdapter().getCount());
		shadowOf(app).getLatestPopupWindow().dismiss();

		// Play closes the menu and resumes the player; the menu then opens again for next, which
		// loads id 2, and for cancel, which finishes the activity.
		view.findViewById(R.id.ib_play).performClick();
		assertFalse(menu.isShowing());
		assertTrue(player().isPlaying());

		video.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ib_next).performClick();
		waitForPage(2);
		video.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ib_cancel).performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void anEmptySourceIsRetriedTwiceThenSkipped() throws Exception {
		play(0);
		String url = shadowOf(web()).getLastLoadedUrl();
		// Two empty sources each reload the same page, so the last loaded URL stays the product's;
		// the third moves on to id 2.
		for (int i = 0; i < 2; i++) {
			shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
			bridge(new String(""));
			assertEquals(url, shadowOf(web()).getLastLoadedUrl());
		}
		bridge(new String(""));
		waitForPage(2);
	}

	@Test
	public void aPageOnAnotherSiteIsReloadedTwiceThenSkipped() throws Exception {
		play(0);
		for (int i = 0; i < 3; i++) {
			// Reports a finished page on shop.example rather than the loaded video page; the third
			// such report gives up on the product.
			shadowOf(web()).getWebViewClient().onPageFinished(web(), "http://shop.example/video/1.html");
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitForPage(2);
	}

	@Test
	public void aStreamThePlayerCannotOpenReloadsThePageTwiceThenIsSkipped() throws Exception {
		play(0);
		String url = shadowOf(web()).getLastLoadedUrl();
		shadowOf(web()).getWebViewClient().onPageFinished(web(), url);
		// The stub player opens only http, https and file, so this source reaches the activity's
		// error listener; the page is reloaded and a dialog is left showing.
		bridge("rtsp://shop.example/media/1.mp4");
		assertEquals(url, shadowOf(web()).getLastLoadedUrl());
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// A second failure dismisses the earlier dialog and shows a new one; the third skips to id
		// 2.
		bridge("rtsp://shop.example/media/1.mp4");
		assertFalse(first.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		bridge("rtsp://shop.example/media/1.mp4");
		waitForPage(2);
	}
}
