/*
 * Checks DataHelper's local storage under Robolectric: the history and collect lists kept apart by
 * name, the account list with its saved login, and the QR bitmap it builds. Products come from
 * comm(), which sets only id and name, and lists are compared by id through ids().
 */
package com.telvozo.tv_shopping.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.telvozo.tv_shopping.ShopTestBase;
import com.telvozo.tv_shopping.entity.AccountInfo;
import com.telvozo.tv_shopping.entity.CommodityInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	static CommodityInfo comm(int id) {
		CommodityInfo comm = new CommodityInfo();
		comm.setId(id);
		comm.setName("p" + id);
		return comm;
	}

	private static int[] ids(List<CommodityInfo> list) {
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.get(i).getId();
		}
		return ids;
	}

	@Test
	public void historyIsNewestFirstAndUniqueById() {
		DataHelper.saveHistoryList(app, comm(1), DataHelper.HISTORY_LIST);
		DataHelper.saveHistoryList(app, comm(2), DataHelper.HISTORY_LIST);
		DataHelper.saveHistoryList(app, comm(3), DataHelper.HISTORY_LIST);
		// Saving 1 again moves it to the front instead of adding a copy, giving 1, 3, 2.
		DataHelper.saveHistoryList(app, comm(1), DataHelper.HISTORY_LIST);
		assertEquals("[1, 3, 2]", Arrays.toString(ids(DataHelper.readHistoryList(app, DataHelper.HISTORY_LIST))));
		// Nothing was saved under the collect name, so reading it gives null, not an empty list.
		assertNull("lists are kept apart by name", DataHelper.readHistoryList(app, DataHelper.COLLECT_LIST));
	}

	@Test
	public void collectTogglesAndAnEmptyListReadsAsNone() {
		DataHelper.saveHistoryList(app, comm(5), DataHelper.COLLECT_LIST);
		assertTrue(DataHelper.checkCollect(app, comm(5), DataHelper.COLLECT_LIST));
		assertFalse(DataHelper.checkCollect(app, comm(6), DataHelper.COLLECT_LIST));
		DataHelper.removeCollect(app, comm(5), DataHelper.COLLECT_LIST);
		assertFalse(DataHelper.checkCollect(app, comm(5), DataHelper.COLLECT_LIST));
		// Removing the only entry leaves a list that reads as null.
		assertNull(DataHelper.readHistoryList(app, DataHelper.COLLECT_LIST));
	}

	@Test
	public void accountsAreNewestFirstAndUniqueByUid() {
		AccountInfo a = new AccountInfo();
		a.setUid(101);
		a.setEmail("a@shop.example");
		AccountInfo b = new AccountInfo();
		b.setUid(102);
		b.setEmail("b@shop.example");
		DataHelper.saveAccountList(app, a);
		DataHelper.saveAccountList(app, b);
		// Saving a again puts uid 101 first while the count stays 2.
		DataHelper.saveAccountList(app, a);
		List<AccountInfo> accounts = DataHelper.readAccountList(app);
		assertEquals(2, accounts.size());
		assertEquals(101, accounts.get(0).getUid());
		assertEquals(102, accounts.get(1).getUid());

		DataHelper.saveLoginInfo(app, b);
		assertEquals(102, DataHelper.readLoginInfo(app, "b@shop.example").getUid());
		// Only the account passed to saveLoginInfo is found, even though a is in the account list.
		assertNull(DataHelper.readLoginInfo(app, "a@shop.example"));
	}

	@Test
	public void qrCodeIsDarkOnLightAndScans() throws Exception {
		String url = "http://shop.example/video/login/?guid=00:11:22:33:44:55";
		Bitmap bmp = DataHelper.Create2DCode(app, null, url, 2);
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pixel must be opaque black or opaque white, with no grey or transparency; the hex
		// value is the failure message.
		for (int p : pixels) {
			assertTrue(Integer.toHexString(p), p == 0xff000000 || p == 0xffffffff);
		}
		assertEquals(url, ShopTestBase.scan(bmp));
	}
}
