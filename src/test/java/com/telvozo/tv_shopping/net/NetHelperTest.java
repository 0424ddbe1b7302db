/*
 * Tests NetHelper against the test shop server and the locally saved lists: paging by eight with
 * the page count carried on the items, ordering, play counting, login, and behaviour once the
 * server is down.
 */
package com.telvozo.tv_shopping.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvozo.tv_shopping.ShopTestBase;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.util.DataHelper;

import java.util.List;

import org.junit.Test;

import shop.ShopServer;

public class NetHelperTest extends ShopTestBase {
	private void assertPage(List<CommodityInfo> page, int pageCount, int... ids) {
		assertEquals(ids.length, page.size());
		// The page total travels on the items; only the first one's is checked.
		assertEquals(pageCount, page.get(0).getPageCount());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], page.get(i).getId());
		}
	}

	@Test
	public void localListsArePagedByEightNewestFirst() {
		// Ten items give pages of eight and two; each id goes into both history and favourites.
		for (int id = 1; id <= 10; id++) {
			CommodityInfo comm = new CommodityInfo();
			comm.setId(id);
			DataHelper.saveHistoryList(app, comm, DataHelper.HISTORY_LIST);
			DataHelper.saveHistoryList(app, comm, DataHelper.COLLECT_LIST);
		}
		NetHelper net = new NetHelper(app);
		// "history" goes with 2 and "collect" with 3, the same class ids Home's menu sends for
		// these lists; ids come newest first, 10 down to 3.
		assertPage(net.loadCommList("history", 2, 1), 2, 10, 9, 8, 7, 6, 5, 4, 3);
		assertPage(net.loadCommList("history", 2, 2), 2, 2, 1);
		assertPage(net.loadCommList("collect", 3, 1), 2, 10, 9, 8, 7, 6, 5, 4, 3);
		assertPage(net.loadCommList("collect", 3, 2), 2, 2, 1);
		// A page past the last returns null, not an empty list.
		assertNull(net.loadCommList("history", 2, 3));
		assertNull(net.loadCommList("collect", 3, 3));
	}

	@Test
	public void serverListsArePagedAndHotIsMostPlayedFirst() {
		NetHelper net = new NetHelper(app);
		assertEquals(8, net.loadCommList("classify", 1, 1).size());
		assertEquals(2, net.loadCommList("classify", 1, 2).get(0).getPageCount());
		assertEquals(2, net.loadCommList("classify", 1, 2).size());
		assertNull(net.loadCommList("classify", 1, 3));
		List<CommodityInfo> hot = net.loadCommList("hot", 1, 1);
		for (int i = 1; i < hot.size(); i++) {
			// The hot list comes in non-increasing play count.
			assertTrue(hot.get(i - 1).getPlayCount() >= hot.get(i).getPlayCount());
		}
	}

	@Test
	public void aPlayIsCountedOnTheServer() {
		NetHelper net = new NetHelper(app);
		int before = net.loadCommById(5).getPlayCount();
		assertTrue(net.playCount(5));
		assertEquals(before + 1, net.loadCommById(5).getPlayCount());
		// An unknown id gives false when counted and null when loaded.
		assertFalse(net.playCount(999));
		assertNull(net.loadCommById(999));
	}

	@Test
	public void aNetworkFailureGivesNoProductOrFavouritesInsteadOfACrash() {
		NetHelper net = new NetHelper(app);
		DataHelper.saveAccountList(app, net.login("zhangsan@shop.example", "123456"));
		// Login and save happen while the server is up; once it stops, both loads must return null
		// rather than throw.
		ShopServer.stop();
		assertNull(net.loadCommById(1));
		assertNull(net.loadCollectList());
	}

	@Test
	public void loginNeedsTheRightPasswordAndThePollANewLogin() {
		NetHelper net = new NetHelper(app);
		assertNull(net.login("zhangsan@shop.example", "nope"));
		assertEquals(101, net.login("zhangsan@shop.example", "123456").getUid());
		// checkLogin is the QR login poll; with no login made on a phone it returns null.
		assertNull(net.checkLogin());
	}
}
