/*
 * Drives ListDialog under Robolectric for a server category and for the history and collect lists
 * kept on the device. Each test opens the activity, waits for its views, and checks the title, the
 * page counter and the items. The first test also checks the PlayList that a click hands to
 * VideoViewActivity.
 */
package com.telvozo.tv_shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.ShopTestBase;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.PlayList;
import com.telvozo.tv_shopping.util.DataHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListDialogTest extends ShopTestBase {
	/**
	 * Sets the list type, class id and a title of "T" plus that id, then runs setup() so the
	 * activity is created, resumed and visible.
	 */
	private ListDialog open(String type, int classId) {
		Intent intent = new Intent(app, ListDialog.class).putExtra("listType", type).putExtra("classId", classId)
				.putExtra("listTitle", "T" + classId);
		return Robolectric.buildActivity(ListDialog.class, intent).setup().get();
	}

	@Test
	public void firstPageShowsEightProductsAndPreloadsTheNext() throws Exception {
		final ListDialog list = open("classify", 1);
		final ViewPager pager = (ViewPager) list.findViewById(R.id.vp_commlist);
		// An adapter count of 2 means page 2 was loaded ahead while page 1 shows.
		waitFor("next page preloaded", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals("T1", text(list.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("1/2" + app.getString(R.string.hint_page), text(list.getWindow().getDecorView(), R.id.tv_page));
		// Items get view ids 10 to 17 for positions 0 to 7, so id 17 existing means all eight are
		// there, each tagged with its product id in the order NetHelper returns for page 1.
		waitFor("first page views", () -> list.findViewById(17) != null);
		List<CommodityInfo> page = new com.telvozo.tv_shopping.net.NetHelper(app).loadCommList("classify", 1, 1);
		for (int i = 0; i < 8; i++) {
			View item = list.findViewById(10 + i);
			assertEquals(page.get(i).getId(), item.getTag());
			assertEquals(page.get(i).getName(), text(item, R.id.tv_title));
		}
		// Id 12 is position 2 (12 - 10), which becomes the PlayList index, along with page 1 of 2
		// and category 1.
		list.findViewById(12).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		PlayList playList = (PlayList) play.getSerializableExtra("PlayList");
		assertEquals(2, playList.getIndex());
		assertEquals(1, playList.getPageNum());
		assertEquals(2, playList.getMaxPage());
		assertEquals(1, playList.getCid());
		assertEquals(page.get(0).getId(), playList.getProductIds()[0]);
	}

	@Test
	public void historyAndCollectAreReadFromLocalStorage() throws Exception {
		for (int id = 1; id <= 3; id++) {
			CommodityInfo comm = new CommodityInfo();
			comm.setId(id);
			comm.setName("h" + id);
			comm.setIconUrl("http://shop.example/img/icon/" + id + ".png");
			DataHelper.saveHistoryList(app, comm, "HistoryList");
			if (id == 2) {
				DataHelper.saveHistoryList(app, comm, "CollectList");
			}
		}
		// Saved in the order 1, 2, 3, so the newest, h3, sits first at id 10; only id 2 was
		// collected, so the collect list has no view 11.
		final ListDialog history = open("history", 2);
		waitFor("history", () -> history.findViewById(12) != null);
		assertEquals("h3", text(history.findViewById(10), R.id.tv_title));
		assertEquals("1/1" + app.getString(R.string.hint_page), text(history.getWindow().getDecorView(), R.id.tv_page));

		final ListDialog collect = open("collect", 3);
		waitFor("collect", () -> collect.findViewById(10) != null);
		assertEquals("h2", text(collect.findViewById(10), R.id.tv_title));
		assertEquals(null, collect.findViewById(11));
	}

	@Test
	public void anEmptyListToasts() throws Exception {
		// Category 10 gives no products here, and no collect entry is saved in this test; the
		// toast is reset in between so the second wait cannot pass on the first toast.
		open("classify", 10);
		waitFor("toast", () -> app.getString(R.string.hint_video_is_null).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		open("collect", 3);
		waitFor("toast", () -> app.getString(R.string.hint_video_is_null).equals(ShadowToast.getTextOfLatestToast()));
	}
}
