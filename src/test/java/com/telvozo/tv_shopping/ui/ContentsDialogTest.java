/*
 * Tests the category grid: it fills from NetHelper.loadClassifyList, each cell is tagged with its
 * category id and opens ListDialog for it, an empty list leaves the grid empty, and the frame
 * scrolls sideways as focus moves across columns.
 */
package com.telvozo.tv_shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.ShopTestBase;
import com.telvozo.tv_shopping.entity.ClassInfo;
import com.telvozo.tv_shopping.net.NetHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class ContentsDialogTest extends ShopTestBase {
	private ContentsDialog open(final List<ClassInfo> cats) throws Exception {
		ContentsDialog dialog = Robolectric.buildActivity(ContentsDialog.class).setup().get();
		final ViewGroup grid = (ViewGroup) dialog.findViewById(R.id.rl_contents);
		// The grid is ready once it has one cell per category; cell ids run from 10 in list order.
		waitFor("categories", () -> grid.getChildCount() == cats.size());
		return dialog;
	}

	@Test
	public void categoriesAppearAndAClickOpensTheirList() throws Exception {
		List<ClassInfo> cats = NetHelper.loadClassifyList();
		ContentsDialog dialog = open(cats);
		for (int i = 0; i < cats.size(); i++) {
			assertEquals(cats.get(i).getId(), dialog.findViewById(10 + i).getTag());
		}
		// Id 12 is the third cell, so the started intent must carry the third category.
		dialog.findViewById(12).performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(ListDialog.class.getName(), list.getComponent().getClassName());
		assertEquals("classify", list.getStringExtra("listType"));
		assertEquals(cats.get(2).getId(), list.getIntExtra("classId", -1));
		assertEquals(cats.get(2).getTitle(), list.getStringExtra("listTitle"));
	}

	@Test
	public void anEmptyCategoryListLeavesTheGridEmpty() throws Exception {
		JSONObject data = shop.data;
		Object cats = data.get("categories");
		data.put("categories", new JSONArray());
		try {
			final ContentsDialog dialog = Robolectric.buildActivity(ContentsDialog.class).setup().get();
			// A non-null classList means the load finished even though no cell will appear; the
			// settle lets any posted layout run.
			waitFor("categories", () -> ReflectionHelpers.getField(dialog, "classList") != null);
			settle(300);
			assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.rl_contents)).getChildCount());
		} finally {
			data.put("categories", cats);
		}
	}

	@Test
	public void gridScrollsRightAtTheFifthColumnAndBackAtTheThird() throws Exception {
		ContentsDialog dialog = open(NetHelper.loadClassifyList());
		final View frame = dialog.findViewById(R.id.fl_contents);
		final int start = frame.getScrollX();
		// With ids from 10 and two cells per column, 18 sits in the fifth column and 14 in the
		// third.
		View fifth = dialog.findViewById(18);
		fifth.requestFocus();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitFor("scroll right", () -> frame.getScrollX() > start);
		settle(300);
		int right = frame.getScrollX();
		fifth.requestFocus();
		// A second right press from the fifth column leaves the scroll where the first put it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		settle(300);
		assertEquals(right, frame.getScrollX());
		dialog.findViewById(14).requestFocus();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Moving left from the third column brings the frame back to its starting offset.
		waitFor("scroll back", () -> frame.getScrollX() == start);
	}
}
