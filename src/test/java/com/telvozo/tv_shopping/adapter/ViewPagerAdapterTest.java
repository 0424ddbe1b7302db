/*
 * Checks, without the server, how ViewPagerAdapter.createView fills one page: three products go
 * in, one cell each, with cell ids 10, 11 and 12 in page order.
 */
package com.telvozo.tv_shopping.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.ShopTestBase;
import com.telvozo.tv_shopping.entity.CommodityInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdapterTest {
	@Test
	public void pricesShowPaddedCentsOrTenThousands() {
		Application app = RuntimeEnvironment.getApplication();
		// 12.05 checks cents kept as two digits, 99 a whole price padded with 00, and 12999 the
		// switch to ten-thousands, where 1.2999 shows as 1.3 followed by 万.
		double[] prices = { 12.05, 99, 12999 };
		List<CommodityInfo> page = new ArrayList<CommodityInfo>();
		for (int i = 0; i < prices.length; i++) {
			CommodityInfo comm = new CommodityInfo();
			comm.setId(i + 1);
			comm.setPrice(prices[i]);
			comm.setPlayCount(7);
			comm.setIconUrl("http://shop.example/img/icon/" + (i + 1) + ".png");
			page.add(comm);
		}
		// The adapter gets an empty page list and null for its third argument; only createView is
		// exercised.
		View view = new ViewPagerAdapter(app, new ArrayList<List<CommodityInfo>>(), null).createView(page, 1);
		assertEquals("12.", ShopTestBase.text(view.findViewById(10), R.id.tv_price_int));
		assertEquals("05", ShopTestBase.text(view.findViewById(10), R.id.tv_price_decimal));
		assertEquals("99.", ShopTestBase.text(view.findViewById(11), R.id.tv_price_int));
		assertEquals("00", ShopTestBase.text(view.findViewById(11), R.id.tv_price_decimal));
		assertEquals("1.3", ShopTestBase.text(view.findViewById(12), R.id.tv_price_int));
		assertEquals("万", ShopTestBase.text(view.findViewById(12), R.id.tv_price_decimal));
		// The collect label shows the play count, 7, set above.
		assertEquals("7", ShopTestBase.text(view.findViewById(12), R.id.tv_collect));
	}
}
