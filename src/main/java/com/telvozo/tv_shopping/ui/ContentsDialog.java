/*
 * Shows a grid of category tiles fetched off the main thread and lets the D-pad move a floating
 * highlight across them. initData's worker thread posts LOAD_SUCCESS to mHandler. mHandler builds
 * the tiles in showContentList, offsets the strip and focuses the first tile. Each tile's focus
 * listener records where focus left and animates iv_float_focus from there to the new tile. Its
 * key listener starts a Timer-driven horizontal scroll of fl_contents at fixed columns, and a
 * click opens ListDialog for that category. View changes requested by the loader thread or the
 * scroll Timer go through mHandler.
 */
package com.telvozo.tv_shopping.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.entity.ClassInfo;
import com.telvozo.tv_shopping.net.AsyncImageLoader;
import com.telvozo.tv_shopping.net.NetHelper;

import io.vov.vitamio.utils.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 二级分类
 * 
 */
public class ContentsDialog extends Activity {
	private int scollLength = 30;// 每次滑动距离
	/**
	 * Used as the Timer period in milliseconds, so a scroll run advances scollLength pixels about
	 * every 8 ms.
	 */
	private static final int scollSpeeding = 8;// 滑动时间控制
	/**
	 * A run keeps stepping while its total is within this bound, so it overshoots by one step: if
	 * it were 300 px, totals 0, 30 … 300 all pass, giving 11 steps and 330 px.
	 */
	private int scrollMaxLength;// 控制最大移动偏移
	/**
	 * Running total of the current scroll run; scroll() resets it and the Timer thread updates it.
	 */
	private int countLength;
	private int width, height, spacing;// 分类列表项尺寸及间距
	private int xPlus, marginInitPlus;// 分类列表移动偏移
	private int left, top, floatWidth, floatHeight;// 浮动焦点边距

	private ImageView iv_float_focus;
	/**
	 * Position of the tile that last lost focus, stored by onFocusChange and used by
	 * setFocusLacation as the animation start; being static, the values outlive this Activity
	 * instance.
	 */
	private static int xBefore, yBefore;
	private RelativeLayout rl_contents;
	private FrameLayout fl_contents;

	private Resources mRes;
	private LayoutInflater mInflater;
	private AsyncImageLoader mLoader;

	private static final int LOAD_SUCCESS = 0;
	private static final int LOAD_FAILED = 1;
	private static final int SCROLL_LEFT = 2;
	private static final int SCROLL_RIGHT = 3;

	private List<ClassInfo> classList = null;
	/**
	 * True after a rightward scroll; the key listener checks it so each direction scrolls once
	 * until the other direction undoes it.
	 */
	private boolean hasScroll = false;

	/**
	 * Created on the main thread with the Activity, so messages from the loader thread and the
	 * scroll Timer are handled on the UI thread; LOAD_FAILED has no case here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				showContentList();
				// A negative x shifts the content right by xPlus, giving the freshly built strip
				// its left margin.
				fl_contents.scrollBy(-xPlus, 0);
				// Tile ids start at 10 in showContentList, so this focuses the first tile and
				// fires its focus animation.
				findViewById(10).requestFocus();
				break;

			case SCROLL_RIGHT:
				fl_contents.scrollBy(scollLength, 0);
				break;

			case SCROLL_LEFT:
				fl_contents.scrollBy(-scollLength, 0);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRes = getResources();
		mInflater = LayoutInflater.from(this);
		mLoader = new AsyncImageLoader(this);

		// The layout must be set before the findViewById calls below can find these views.
		setContentView(R.layout.contents_main);
		fl_contents = (FrameLayout) findViewById(R.id.fl_contents);
		rl_contents = (RelativeLayout) findViewById(R.id.rl_contents);
		iv_float_focus = (ImageView) findViewById(R.id.iv_float_focus);

		width = (int) mRes.getDimension(R.dimen.contents_option_width);
		height = (int) mRes.getDimension(R.dimen.contents_option_height);
		spacing = (int) mRes.getDimension(R.dimen.home_spacing);

		xPlus = (int) mRes.getDimension(R.dimen.usual_margin_left);
		marginInitPlus = (int) mRes
				.getDimension(R.dimen.usual_margin_init_plus);
		scrollMaxLength = (int) mRes.getDimension(R.dimen.contents_scroll_length);
		left = (int) mRes.getDimension(R.dimen.contents_float_left);
		top = (int) mRes.getDimension(R.dimen.contents_float_top);

		floatWidth = (int) mRes.getDimension(R.dimen.contents_float_width);
		floatHeight = (int) mRes.getDimension(R.dimen.contents_float_height);
		scrollWidth = (int) mRes.getDimension(R.dimen.contents_scroll_width);

		initView();
		initData();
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

	private void initView() {
	}

	private void initData() {
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; a null result means the request failed, and an empty
				// one has no first item to focus.
				classList = NetHelper.loadClassifyList();
				Message msg = mHandler.obtainMessage();
				if (classList != null && classList.size() > 0) {
					msg.obj = classList;
					msg.what = LOAD_SUCCESS;
				} else {
					msg.what = LOAD_FAILED;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private int scrollWidth;

	/**
	 * 移动焦点块到选中子view位置
	 */
	private boolean isInit = true;

	private void setFocusLacation(View childView, final View iv_focus,
			final String imageUrl, int x, int y) {
		// Shift the tile's layout position by the float margins so the highlight lines up, e.g. a
		// tile at left 200 with left = 20 sends the float to x 180.
		x -= left;
		y -= top;
		// The start point gets the same shift because onFocusChange stores it as a raw layout
		// position.
		xBefore -= left;
		yBefore -= top;
		// Only the first move, made before isInit is cleared, gets this extra correction.
		if (isInit) {
			x += 3;// 移动修补边距
			y += marginInitPlus;
		}

		// Both moves run together for 170 ms.
		ValueAnimator transAnimatorX = ObjectAnimator.ofFloat(iv_float_focus,
				"x", new float[] { xBefore, x });
		ValueAnimator transAnimatorY = ObjectAnimator.ofFloat(iv_float_focus,
				"y", new float[] { yBefore, y });

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(transAnimatorY).with(transAnimatorX);
		animatorSet.setDuration(170);
		// Decelerating makes the highlight slow down as it reaches the tile.
		animatorSet.setInterpolator(new DecelerateInterpolator(1));
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// The tile's detail image is loaded only after the highlight has arrived.
				asynLoadImage(iv_focus, imageUrl);
				if (isInit) {
					// The first finished move reveals the floating highlight and clears isInit, so
					// the start-up offsets apply once.
					iv_float_focus.setVisibility(View.VISIBLE);
					isInit = false;
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.start();
	}

	/****************************************************************************
	 * 动态生成分类列表项
	 */
	private void showContentList() {
		// Clearing first keeps a repeated load from stacking duplicate tiles with clashing ids.
		rl_contents.removeAllViews();
		mInflater = LayoutInflater.from(this);
		for (int i = 0; i < classList.size(); i++) {
			final ClassInfo classInfo = classList.get(i);

			// Ids 10, 11, 12 … let each tile anchor to earlier ones and let the key listener
			// identify columns by id.
			int vId = 10 + i;
			View v = mInflater.inflate(R.layout.contents_list_item,
					null);
			v.setId(vId);
			// The click listener reads this back and casts it to Integer for the classId extra.
			v.setTag(classInfo.getId());
			ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);
			asynLoadImage(iv_image, classInfo.getIconUrl());

			// All three candidate params are built each pass; only the one matching the tile's
			// position is used when it is added below.
			RelativeLayout.LayoutParams appLpFirst = new RelativeLayout.LayoutParams(
					width, height);
			appLpFirst.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			appLpFirst.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			RelativeLayout.LayoutParams appLpBelow = new RelativeLayout.LayoutParams(
					width, height);
			appLpBelow.addRule(RelativeLayout.BELOW, vId - 1);
			appLpBelow.addRule(RelativeLayout.ALIGN_LEFT, vId - 1);
			appLpBelow.setMargins(0, spacing, 0, 0);

			RelativeLayout.LayoutParams appLpLeft = new RelativeLayout.LayoutParams(
					width, height);
			appLpLeft.addRule(RelativeLayout.RIGHT_OF, vId - 2);
			appLpLeft.addRule(RelativeLayout.ALIGN_TOP, vId - 2);
			appLpLeft.setMargins(spacing, 0, 0, 0);
			// 列表项事件监听
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent ac2nd = new Intent(getApplicationContext(),
								ListDialog.class);
						ac2nd.putExtra("classId", (Integer) v.getTag());
						ac2nd.putExtra("listType", "classify");
						ac2nd.putExtra("listTitle", classInfo.getTitle());
						startActivity(ac2nd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			v.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// Ids 18 and 19 are items 8 and 9, the fifth column; pressing right there
						// scrolls the strip once.
						if (v.getId() > 17 && v.getId() < 20
								&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
								&& !hasScroll) {
							scroll(0);
							hasScroll = true;
						}
						// Ids 14 and 15 are items 4 and 5, the third column; pressing left there
						// after a right scroll scrolls back.
						if (v.getId() > 13 && v.getId() < 16
								&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
								&& hasScroll) {
							scroll(1);
							hasScroll = false;
						}
					}
					// Returning false leaves the key to normal focus navigation, so focus still
					// moves as the strip scrolls.
					return false;
				}
			});

			v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					ImageView iv_focus = (ImageView) v
							.findViewById(R.id.iv_current);
					if (hasFocus) {
						iv_focus.setVisibility(View.VISIBLE);
						setFocusLacation(v, iv_focus,
								classInfo.getDetailUrl(), v.getLeft(),
								v.getTop());
					} else {
						// Removing the background drops the detail image loaded after the previous
						// move.
						iv_focus.setBackgroundResource(0);
						iv_focus.setVisibility(View.INVISIBLE);
						// The tile's position is kept as the start point for the next highlight
						// move.
						xBefore = v.getLeft();
						yBefore = v.getTop();
					}
				}
			});
			// Tiles fill two rows column by column: item 0 top-left, odd items below the previous
			// one, even items right of the item two back; e.g. item 3 (id 13) sits below id 12 and
			// item 4 (id 14) right of id 12.
			if (i == 0) {
				rl_contents.addView(v, appLpFirst);
			} else if (i % 2 != 0) {
				rl_contents.addView(v, appLpBelow);
			} else {
				rl_contents.addView(v, appLpLeft);
			}
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * @param image
	 * @param imageUrl
	 */
	private void asynLoadImage(final View image, String imageUrl) {
		// The callback sets the bitmap as the view's background, or the placeholder drawable when
		// the bitmap is null.
		mLoader.setCache2File(true);
		mLoader.downloadImage(imageUrl, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					image.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					image.setBackgroundResource(R.drawable.replace);
				}
			}
		});
	}

	/**
	 * direction 0 scrolls right and 1 scrolls left; each call starts a new Timer that posts one
	 * step per tick and cancels itself once the total passes scrollMaxLength.
	 */
	private void scroll(final int direction) {
		// Resetting here makes every run cover the same distance.
		countLength = 0;
		Log.e("direction=" + direction, "direction=" + direction);
		final Timer time = new Timer();
		time.schedule(new TimerTask() {
			@Override
			public void run() {

				if (direction == 0) {
					if (countLength <= scrollMaxLength) {
						countLength += scollLength;
						mHandler.sendEmptyMessage(SCROLL_RIGHT);
					} else {
						time.cancel();
					}
				}
				if (direction == 1) {
					if (countLength >= -scrollMaxLength) {
						countLength -= scollLength;
						mHandler.sendEmptyMessage(SCROLL_LEFT);
					} else {
						time.cancel();
					}
				}
			}
		}, 0, scollSpeeding);
	}

}
