/*
 * Robolectric tests of the home screen against the test shop server: the recommendation cells and
 * the big image that follows focus, the play queue a click starts, the menu buttons and the
 * two-press back exit, and the account flows, which are password login, QR login made on a phone
 * and picked up by the app's poll, the saved-account popup and logout. Helpers turn drawables back
 * into bitmaps and fetch images straight from the server, so a shown image can be matched with its
 * source.
 */
package com.telvozo.tv_shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.ShopTestBase;
import com.telvozo.tv_shopping.entity.AccountInfo;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.PlayList;
import com.telvozo.tv_shopping.net.NetHelper;
import com.telvozo.tv_shopping.util.DataHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends ShopTestBase {
	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Null for drawables that aren't bitmaps, so waits go on until a bitmap is shown.
	 */
	static Bitmap bitmapOf(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * Reads an image straight from the server to compare with what the screen shows; the stream is
	 * closed even if decoding throws.
	 */
	static Bitmap fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void recommendationsFillTheSmallListAndFocusShowsTheBigImage() throws Exception {
		HomeActivity home = home();
		final ViewGroup list = (ViewGroup) home.findViewById(R.id.ll_small_list);
		// Waits for the eight recommendation cells; their ids run from 10 in list order.
		waitFor("recommendations", () -> list.getChildCount() == 8);
		// the big image that the first turn or focus asked for arrives, so that it can't replace a later one
		settle(500);
		List<CommodityInfo> ads = new NetHelper(app).loadSmallList();
		int[] ids = new int[8];
		for (int i = 0; i < 8; i++) {
			assertEquals(10 + i, list.getChildAt(i).getId());
			ids[i] = ads.get(i).getId();
		}
		final View item = home.findViewById(13);
		// Calling the focus listener directly drives the same handling that focus on item 13
		// would.
		item.getOnFocusChangeListener().onFocusChange(item, true);
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_current).getVisibility());
		// Only the focused cell shows the current marker; the first cell's is hidden again.
		assertEquals(View.GONE, home.findViewById(10).findViewById(R.id.iv_current).getVisibility());
		final ImageSwitcher big = (ImageSwitcher) home.findViewById(R.id.is_big_window);
		final Bitmap expected = fetch(ads.get(3).getIconBigUrl());
		waitFor("big image", () -> {
			Bitmap shown = bitmapOf(((ImageView) big.getCurrentView()).getDrawable());
			// The shown big image matches when its corner pixel equals that of the fourth
			// product's big image fetched from the server.
			return shown != null && shown.getPixel(0, 0) == expected.getPixel(0, 0);
		});

		item.performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		PlayList playList = (PlayList) play.getSerializableExtra("PlayList");
		// Item id 13 is position 3, counted from 0, and the queue holds all eight ids in list
		// order.
		assertEquals(3, playList.getIndex());
		assertEquals(Arrays.toString(ids), Arrays.toString(playList.getProductIds()));
		assertEquals("remmand", playList.getOrder());
	}

	@Test
	public void aShortRecommendationListTurnsWithinItsLength() throws Exception {
		JSONObject data = shop.data;
		Object ads = data.get("home_ad");
		// One recommendation, product 3, so the turning must wrap within a list of one.
		data.put("home_ad", new JSONArray().put(3));
		HomeActivity home;
		try {
			home = home();
			final ViewGroup list = (ViewGroup) home.findViewById(R.id.ll_small_list);
			waitFor("recommendations", () -> list.getChildCount() == 1);
		} finally {
			data.put("home_ad", ads);
		}
		// focus back on a menu button starts the turns again, if focus on the big window had stopped them
		home.findViewById(R.id.ib_contents).requestFocus();
		settle(200);
		// With one item the turn stays on it, so cell 10 keeps the current marker.
		assertEquals(View.VISIBLE, home.findViewById(10).findViewById(R.id.iv_current).getVisibility());
	}

	/**
	 * Returns the intent the click started, or null if none was started.
	 */
	private Intent click(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertList(Intent intent, String type, int classId, int title) {
		assertEquals(ListDialog.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getStringExtra("listType"));
		assertEquals(classId, intent.getIntExtra("classId", -1));
		assertEquals(app.getString(title), intent.getStringExtra("listTitle"));
	}

	@Test
	public void menuButtonsOpenTheirScreensAndBackTwiceLeaves() throws Exception {
		HomeActivity home = home();
		assertEquals(ContentsDialog.class.getName(), click(home, R.id.ib_contents).getComponent().getClassName());
		// New and hot lists use class id 1, history 2 and favourites 3, the values NetHelperTest
		// passes to loadCommList for them.
		assertList(click(home, R.id.ib_new), "new", 1, R.string.title_new);
		assertList(click(home, R.id.ib_hot), "hot", 1, R.string.title_hot);
		assertList(click(home, R.id.ib_history), "history", 2, R.string.title_history);
		assertList(click(home, R.id.ib_collect), "collect", 3, R.string.title_collect);

		// The first back only toasts a confirmation; the second finishes.
		press(home, KeyEvent.KEYCODE_BACK);
		assertFalse(home.isFinishing());
		assertEquals(app.getString(R.string.hint_back_confirm_home), ShadowToast.getTextOfLatestToast());
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
	}

	/**
	 * Sends both down and up, so handling on either action is covered.
	 */
	static void press(android.app.Activity activity, int key) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	private void waitForAvatar(HomeActivity home) throws Exception {
		final ImageView photo = (ImageView) home.findViewById(R.id.iv_photo);
		// A bitmap 64 pixels wide is taken as the loaded avatar.
		waitFor("avatar", () -> bitmapOf(photo.getDrawable()) != null && bitmapOf(photo.getDrawable()).getWidth() == 64);
	}

	@Test
	public void loginWithEmailAndPasswordShowsTheAvatarAndSavesTheAccount() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.ib_login).performClick();
		View login = popup().getContentView();
		((EditText) login.findViewById(R.id.et_email)).setText("zhangsan@shop.example");
		EditText key = (EditText) login.findViewById(R.id.et_key);
		key.setText("wrong");
		// The Done action on the password field submits the login.
		key.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("failure toast", () -> "登录失败，请检查输入".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login leaves the saved login state false.
		assertFalse(DataHelper.readLoginState(app));

		key.setText("123456");
		key.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("login", () -> DataHelper.readLoginState(app));
		waitForAvatar(home);
		// Success closes the login popup and puts account 101 first in the saved list.
		assertFalse(popup().isShowing());
		assertEquals(101, DataHelper.readAccountList(app).get(0).getUid());
	}

	@Test
	public void qrLoginMadeOnAPhoneIsPickedUpByThePoll() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.ib_login).performClick();
		View login = popup().getContentView();
		// Decodes the QR code drawn as the background of tv_qr; it encodes the QR login URL
		// followed by this device's WLAN MAC address.
		String qr = scan(bitmapOf(login.findViewById(R.id.tv_qr).getBackground()));
		assertEquals(NetHelper.QR_LOGIN_URL + DataHelper.getWLANMACAddress(app), qr);
		// the phone's part: open the scanned page and log in there
		InputStream in = new URL(qr + "&email=lisi%40shop.example&password=abc123").openStream();
		in.close();
		// Home learns of the phone login only through its poll, so the wait runs until the saved
		// state turns true.
		waitFor("polled login", () -> DataHelper.readLoginState(app));
		waitForAvatar(home);
		assertEquals(102, DataHelper.readAccountList(app).get(0).getUid());
	}

	/**
	 * Builds an account whose avatar URL follows the server's per-uid image path.
	 */
	private static AccountInfo account(int uid, String email) {
		AccountInfo user = new AccountInfo();
		user.setUid(uid);
		user.setEmail(email);
		user.setPhotoUrl("http://shop.example/img/avatar/" + uid + ".png");
		return user;
	}

	/**
	 * Leaves the state a past login would: two saved accounts and the login flag set.
	 */
	private void loggedIn() {
		DataHelper.saveAccountList(app, account(102, "lisi@shop.example"));
		DataHelper.saveAccountList(app, account(101, "zhangsan@shop.example"));
		DataHelper.saveLoginState(app, true);
	}

	@Test
	public void accountPopupLogsOutOrOpensTheLogin() throws Exception {
		loggedIn();
		HomeActivity home = home();
		home.findViewById(R.id.ib_login).performClick();
		PopupWindow accounts = popup();
		View view = accounts.getContentView();
		// One row per saved account.
		assertEquals(2, ((ViewGroup) view.findViewById(R.id.ll_accounts)).getChildCount());
		view.findViewById(R.id.ib_login).performClick();
		assertFalse(accounts.isShowing());
		// The popup's login button swaps the account list for the login popup with its password
		// field.
		assertNotNull(popup().getContentView().findViewById(R.id.et_key));
		popup().dismiss();

		home.findViewById(R.id.ib_login).performClick();
		popup().getContentView().findViewById(R.id.ib_cancel).performClick();
		// Cancel in the account popup logs out and closes it.
		assertFalse(DataHelper.readLoginState(app));
		assertFalse(popup().isShowing());
	}

	@Test
	public void savedLoginShowsItsAvatarAtStart() throws Exception {
		loggedIn();
		// A saved login alone makes Home load the avatar at start.
		waitForAvatar(home());
	}
}
