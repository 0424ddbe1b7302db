/*
 * Shows a category's products as pages in a ViewPager, loading one page at a time on worker
 * threads and handing results to mHandler on the UI thread. onCreate reads the category from the
 * Intent, resets shared state and requests page 1. That result sets pageCount, builds the adapter
 * and prefetches page 2. Later pages are prefetched as the user swipes and appended only while the
 * user is on the last loaded page. State sits in public static fields that initValues resets on
 * each creation, and the adapter calls back through jump to play a video.
 */
package com.telvozo.tv_shopping.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.adapter.ViewPagerAdapter;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.PlayList;
import com.telvozo.tv_shopping.net.NetHelper;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 二、三级分类详细页
 * 
 */
public class ListDialog extends Activity implements ViewPagerAdapter.DoCallBack {
	private static final String TAG = "ListDialog";
	private static final int LOAD_CURRENT_PAGE = 0;
	private static final int LOAD_PRE_PAGE = 1;
	private static final int LOAD_NEXT_PAGE = 2;
	private static final int LOAD_FAILED = 3;

	public static int nextFocusId;

	public static ImageView iv_float_focus;
	public static int xBefore, yBefore;
	public static boolean animFlag;

	private ViewPagerAdapter mAdapter;
	private LayoutInflater mInflater;
	public static View mainView;
	private Resources mRes;
	private NetHelper mNetHelper;
	private ViewPager vp_commlist;

	private TextView tv_page;

	/**
	 * Stays -1 when the Intent has no classId, and then neither loader makes a request.
	 */
	public static int classId;
	/**
	 * Zero-based index of the page in view; the label shows currentPage + 1.
	 */
	public static int currentPage;
	public static int pageCount;
	public static int nextPage;
	public static String listType;
	private static final int PAGE_SIZE = 8;
	private String listTitle;

	private List<List<CommodityInfo>> pageList;

	public static int width, height, spacing;
	public static int left, top, floatWidth, floatHeight;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case LOAD_CURRENT_PAGE:
				List<CommodityInfo> productListCurrent = (List<CommodityInfo>) msg.obj;
				// pageCount is taken from the first product, so page 1 must hold at least one
				// item.
				pageCount = productListCurrent.get(0).getPageCount();
				setfocusPage(currentPage + 1);
				loadCurrentPage(productListCurrent);
				// Together with the increment in loadCurrentPage, nextPage goes from 1 to 3 before
				// page 2 arrives.
				nextPage++;
				// currentPage is still 0 here, so this prefetches page 2.
				loadNextData(currentPage + 2);
				break;
			case LOAD_NEXT_PAGE:
				List<CommodityInfo> productListNext = (List<CommodityInfo>) msg.obj;
				loadNextPage(productListNext);
				break;
			case LOAD_FAILED:
				// A failed request of either kind, including a prefetch, hides the highlight and
				// shows the hint toast.
				iv_float_focus.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(),
						mRes.getString(R.string.hint_video_is_null),
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRes = getResources();
		mInflater = LayoutInflater.from(this);
		mNetHelper = new NetHelper(this);
		mainView = mInflater.inflate(R.layout.usual_list_main, null);
		setContentView(mainView);

		vp_commlist = (ViewPager) findViewById(R.id.vp_commlist);
		iv_float_focus = (ImageView) findViewById(R.id.iv_float_focus);

		width = (int) mRes.getDimension(R.dimen.list_item_width);
		height = (int) mRes.getDimension(R.dimen.list_item_height);
		spacing = (int) mRes.getDimension(R.dimen.home_spacing);

		left = (int) mRes.getDimension(R.dimen.list_float_left);
		top = (int) mRes.getDimension(R.dimen.list_float_top);

		floatWidth = (int) mRes.getDimension(R.dimen.list_float_width);
		floatHeight = (int) mRes.getDimension(R.dimen.list_float_height);

		// Extras are read before initView, which sets the title from listTitle.
		listType = getIntent().getStringExtra("listType");
		listTitle = getIntent().getStringExtra("listTitle");
		classId = getIntent().getIntExtra("classId", -1);

		initView();
		initValues();
		// Page numbers sent to the server start at 1.
		loadCurrentData(1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 网络加载当前页数据
	 * 
	 * @param pageNum
	 */
	private void loadCurrentData(final int pageNum) {
		new Thread() {
			@Override
			public void run() {
				if (classId != -1) {
					List<CommodityInfo> productList = mNetHelper.loadCommList(
							listType, classId, pageNum);
					Message msg = mHandler.obtainMessage();
					if (productList != null) {
						msg.what = LOAD_CURRENT_PAGE;
						msg.obj = productList;
					} else {
						msg.what = LOAD_FAILED;
					}
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 网络加载后一页数据
	 * 
	 * @param pageNum
	 */
	private void loadNextData(final int pageNum) {
		new Thread() {
			@Override
			public void run() {
				// No request goes out past the last page; e.g. with pageCount 3, swiping to the
				// third page asks for page 4 and nothing is sent.
				if (classId != -1 && pageNum <= pageCount) {
					List<CommodityInfo> productList = mNetHelper.loadCommList(
							listType, classId, pageNum);
					Message msg = mHandler.obtainMessage();
					if (productList != null) {
						msg.what = LOAD_NEXT_PAGE;
						msg.obj = productList;
					} else {
						msg.what = LOAD_FAILED;
					}
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * These fields are static and outlive the Activity, so each creation resets them.
	 */
	private void initValues() {
		currentPage = 0;
		nextPage = 1;
		isInit = true;
		nextFocusId = -1;
		animFlag = true;
		pageCount = 1;
	}

	private void initView() {
		tv_page = (TextView) findViewById(R.id.tv_page);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(listTitle);

		// Positions the floating highlight at the list margins using dimensions that onCreate
		// reads before calling initView.
		FrameLayout.LayoutParams sortLp = new FrameLayout.LayoutParams(
				floatWidth, floatHeight);
		sortLp.setMargins(left, top, 0, 0);
		iv_float_focus.setLayoutParams(sortLp);
	}

	private void loadCurrentPage(List<CommodityInfo> productList) {
		// Starts a fresh page list and adapter holding only this page.
		pageList = new ArrayList<List<CommodityInfo>>();
		pageList.add(productList);
		nextPage++;
		mAdapter = new ViewPagerAdapter(getApplicationContext(), pageList, this);
		vp_commlist.setAdapter(mAdapter);

		iv_float_focus.setVisibility(View.VISIBLE);
	}

	/**
	 * Set true in initValues; keeps the page-change listener from being attached more than once.
	 */
	public static boolean isInit;

	private void loadNextPage(List<CommodityInfo> productList) {
		// Appends only while the viewer is on the last loaded page: with pageCount 3, page 2
		// arrives with currentPage 0 and nextPage 3 and is added, but a page 3 refetched after
		// swiping back from it arrives with currentPage 1 and size 3 and is dropped.
		if (currentPage == pageList.size() - 1 && nextPage <= pageCount + 1) {
			nextPage++;
			mAdapter.addView(productList);
			mAdapter.notifyDataSetChanged();
			if (isInit) {
				// The listener is attached only once a second page exists, so no swipe-driven
				// prefetch happens before then.
				vp_commlist.setOnPageChangeListener(new MyPagerChangeListener());
				isInit = false;
			}
		}
	}

	private void setfocusPage(int pageNum) {
		// Page 2 of 3 reads "2/3" followed by the hint_page string.
		tv_page.setText(pageNum + "/" + pageCount
				+ mRes.getString(R.string.hint_page));
	}

	@Override
	public void jump(PlayList list) {
		Intent intentVideo = new Intent(getApplicationContext(), VideoViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("PlayList", list);
		intentVideo.putExtras(bundle);
		startActivity(intentVideo);
	}

	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.e("position=" + position, "------");
			setfocusPage(position + 1);
			currentPage = position;
			loadNextData(position + 2);
		}
	}

}
