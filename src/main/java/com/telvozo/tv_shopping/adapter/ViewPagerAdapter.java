/*
 * Pages a grid of product tiles in a ViewPager, one page per inner list of products.
 * instantiateItem builds each page through createView, which inflates one tile per product, places
 * the tiles in columns of two inside a RelativeLayout using ids of the form page*10+index, and
 * attaches click and key handlers. A click packs the page's product ids and the clicked position
 * into a PlayList and hands it to the dialog callback. Key handling reads and writes static fields
 * of ListDialog to move a shared focus frame through setFocusLacation and to carry focus across
 * page edges, while showItem fills each tile.
 */
package com.telvozo.tv_shopping.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.PlayList;
import com.telvozo.tv_shopping.net.AsyncImageLoader;
import com.telvozo.tv_shopping.ui.ListDialog;

import java.text.DecimalFormat;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * With two tiles per column, eight tiles make four columns whose ids end in 0 to 7, the digits
	 * the key handler tests.
	 */
	public static final int PAGE_SIZE = 8;

	private List<List<CommodityInfo>> pageList;

	private Context mContext;

	private LayoutInflater mInflater;

	private Resources mRes;

	private AsyncImageLoader loader;

	private DoCallBack mdoBack;

	private static View lastView;
	private static int lastPosition = -1;
	public interface DoCallBack {
		public void jump(PlayList playList);
	}

	public ViewPagerAdapter(Context context,
			List<List<CommodityInfo>> pageList, ListDialog listDialog) {
		this.pageList = pageList;
		mRes = context.getResources();
		loader = new AsyncImageLoader(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The dialog passed in is stored as the callback, so ListDialog must implement DoCallBack
		// to receive tile clicks.
		mdoBack = listDialog;
	}

	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		View pageView = null;
		try {
			// Pages are numbered from 1, so tile ids on the first page run from 10 upward.
			pageView = createView(pageList.get(position), position + 1);
			((ViewPager) view).addView(pageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Appends one more page of products, which getCount counts at once.
	 */
	public void addView(List<CommodityInfo> commList) {
		pageList.add(commList);
	}

	private boolean isFirstPage = true;

	public RelativeLayout createView(final List<CommodityInfo> productList,
			final int pageNum) {
		final RelativeLayout rll = new RelativeLayout(mContext);
		rll.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		rll.setClipToPadding(false);
		// Tile j is placed relative to tiles j-1 or j-2 by id, so those must already carry their
		// ids before the rules resolve.
		for (int j = 0; j < productList.size(); j++) {
			// id = 页码*10 + 序号，用10取余，判断当前焦点的位置。
			int vId;
			if (isFirstPage) {
				vId = pageNum * 10 + j;
			} else {
				vId = pageNum * 10 + j;
			}

			View v = mInflater.inflate(R.layout.usual_list_item, null);

			v.setId(vId);
			try {
				showItem(productList.get(j), v);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final int pIndex = j;
			RelativeLayout.LayoutParams appLpFirst = new RelativeLayout.LayoutParams(
					ListDialog.width, ListDialog.height);
			appLpFirst.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			appLpFirst.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams appLpBelow = new RelativeLayout.LayoutParams(
					ListDialog.width, ListDialog.height);

			// For odd j the tile sits under the one before it, e.g. id 13 goes under 12 with a top
			// margin.
			appLpBelow.addRule(RelativeLayout.BELOW, vId - 1);// 在某个ID下面
			appLpBelow.addRule(RelativeLayout.ALIGN_LEFT, vId - 1);// 对齐某左边ID
			appLpBelow.setMargins(0, ListDialog.spacing, 0, 0);

			RelativeLayout.LayoutParams appLpLeft = new RelativeLayout.LayoutParams(
					ListDialog.width, ListDialog.height);

			// For even j above 0 the tile starts a new column right of the tile two back, e.g. id
			// 14 beside 12 with its top aligned.
			appLpLeft.addRule(RelativeLayout.RIGHT_OF, vId - 2);
			appLpLeft.addRule(RelativeLayout.ALIGN_TOP, vId - 2);
			appLpLeft.setMargins(ListDialog.spacing, 0, 0, 0);

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The PlayList carries every id on this page in order, plus the clicked index,
					// the page number and the dialog's page count, class id and list type.
					int[] pIds = new int[productList.size()];
					for (int i = 0; i < productList.size(); i++) {
						pIds[i] = productList.get(i).getId();
					}

					PlayList playList = new PlayList();
					playList.setIndex(pIndex);
					playList.setMaxPage(ListDialog.pageCount);
					playList.setPageNum(pageNum);
					playList.setCid(ListDialog.classId);
					playList.setOrder(ListDialog.listType);
					playList.setProductIds(pIds);
					mdoBack.jump(playList);
				}
			});

			v.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					int focusedId = v.getId();	
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
						// Ids ending in 6 and 7 are the last column of a full page, so moving
						// right hides the frame and turns off the next animation.
						if (focusedId % 10 == 6) {
							ListDialog.animFlag = false;
							ListDialog.iv_float_focus.setVisibility(View.INVISIBLE);
						}
						if (focusedId % 10 == 7) {		
							ListDialog.animFlag = false;
							ListDialog.iv_float_focus.setVisibility(View.INVISIBLE);
							// From the bottom-right tile focus jumps to index 1 of the next page,
							// e.g. from 27 to 31.
							ListDialog.nextFocusId = (pageNum + 1) * 10 + 1;							
							try {
								ListDialog.mainView.findViewById(
										ListDialog.nextFocusId)
										.requestFocus();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
						// Ids 10 and 11 form the first column of page 1, so left there changes
						// nothing.
						if(focusedId>11){
							if (focusedId % 10 == 1) {
								ListDialog.animFlag = false;
								ListDialog.iv_float_focus.setVisibility(View.INVISIBLE);
							}
							if (focusedId % 10 == 0) {	
								ListDialog.animFlag = false;
								try {
									// From index 0 focus goes to id minus 4, index 6 of the
									// previous page, e.g. from 30 to 26, the top of that page's
									// last column.
									ListDialog.mainView.findViewById(
											v.getId() - 4)
											.requestFocus();
								} catch (Exception e) {
								}
								ListDialog.iv_float_focus.setVisibility(View.INVISIBLE);
							}
						}
						
						
					}

					// The position is stored on key down and the frame animated on key up; by then
					// the up event reaches whichever tile holds focus, so the move runs from the
					// old tile to the new one.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						ListDialog.xBefore = v.getLeft();
						ListDialog.yBefore = v.getTop();					
					}
					if (event.getAction() == KeyEvent.ACTION_UP) {
						setFocusLacation(v.getLeft(), v.getTop());
					}
					// Returning false leaves the default focus navigation in place.
					return false;
				}
			});

			v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

				}
			});

			// Index 0 anchors the page's top-left corner; odd indices go below and even ones to
			// the right.
			if (j == 0) {
				rll.addView(v, appLpFirst);
			} else if (j % 2 != 0) {
				rll.addView(v, appLpBelow);
			} else {
				rll.addView(v, appLpLeft);
			}
		}

		isFirstPage = false;

		return rll;
	}

	/** 移动焦点框 */
	private void setFocusLacation(int x, int y) {
		// Tile coordinates are relative to the page, so the dialog's left and top offsets are
		// added to both start and target.
		int targetX = x + ListDialog.left;		
		int targetY = y + ListDialog.top;
		ListDialog.xBefore = ListDialog.xBefore + ListDialog.left;
		ListDialog.yBefore = ListDialog.yBefore + ListDialog.top;

		ObjectAnimator transAnimatorX = ObjectAnimator.ofFloat(ListDialog.iv_float_focus, "x",
				ListDialog.xBefore, targetX);
		ObjectAnimator transAnimatorY = ObjectAnimator.ofFloat(ListDialog.iv_float_focus, "y",
				ListDialog.yBefore, targetY);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(transAnimatorY).with(transAnimatorX);
		animatorSet.setDuration(170);
		// A cleared flag makes the frame jump at once and re-arms the flag for the next move,
		// overriding the 170 set above.
		if (ListDialog.animFlag) {
			animatorSet.setDuration(170);
		} else {
			animatorSet.setDuration(0);
			ListDialog.animFlag = true;
		}
		animatorSet.setInterpolator(new DecelerateInterpolator(1.0f));// 越来越慢
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Because the flag is already true again after a jump, a frame hidden at a page
				// edge shows again once the jump ends.
				if (ListDialog.iv_float_focus.getVisibility()==View.INVISIBLE&&ListDialog.animFlag) {
					ListDialog.iv_float_focus.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

		});

		animatorSet.start();
	}

	/** 赋值操作 */
	private void showItem(CommodityInfo comm, View item) throws Exception {
		// The tile carries its product id as its tag.
		item.setTag(comm.getId());
		final ImageView iv_image = (ImageView) item
				.findViewById(R.id.iv_image);
		loader.setCache2File(true);
		loader.downloadImage(comm.getIconUrl(), true,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						Drawable remmandIcon;
						if (bitmap != null) {
							remmandIcon = new BitmapDrawable(bitmap);
						} else {
							remmandIcon = mRes.getDrawable(R.drawable.replace);
						}
						iv_image.setBackgroundDrawable(remmandIcon);

					}
				});

		TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
		TextView tv_collect = (TextView) item.findViewById(R.id.tv_collect);
		TextView tv_price_int = (TextView) item
				.findViewById(R.id.tv_price_int);
		TextView tv_price_decimal = (TextView) item
				.findViewById(R.id.tv_price_decimal);

		tv_title.setText(comm.getName());
		// The cents are rounded, so float error does not cut one off. For example, 12.05 shows as "12." and "05".
		if (comm.getPrice() < 10000) {
			tv_price_int.setText(((int) comm.getPrice()) + ".");
			int price = Math.round(100 * (float) (comm.getPrice() - (int) comm
					.getPrice()));
			// 分位不足两位时补零
			tv_price_decimal.setText(price >= 0 && price < 10 ? "0" + price : price + "");
		} else {
			// Prices of 10000 or more show in units of ten thousand with one decimal, e.g. 25000
			// becomes "2.5" followed by "万".
			DecimalFormat df = new DecimalFormat("###.0");
			tv_price_int.setText(df.format(comm.getPrice() / 10000.0) + "");
			tv_price_decimal.setText("万");
		}
		// The play count shows as a plain number.
		tv_collect.setText(comm.getPlayCount() + "");
	}

}
