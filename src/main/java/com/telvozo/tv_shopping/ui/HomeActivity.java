/*
 * Shows the TV shopping home screen: a big image window that rotates through recommended products,
 * a row of small product images, function buttons and login. onCreate reads dimensions, binds
 * views, restores a stored login and starts a background fetch. The result reaches mHandler, which
 * builds the small row and starts a Timer that posts ON_TURN every PERIOD ms to change the big
 * image. A floating button acts as a focus cursor: focus listeners animate it between fixed grid
 * slots, and static fields record where the previous focus was so each move starts from there.
 * Login runs in popups, either by email and key on a worker thread or by polling a QR-code login,
 * and both paths end in the LOGIN_SUCCESS case. Clicks open list dialogs, or the video player with
 * a PlayList of the loaded products.
 */
package com.telvozo.tv_shopping.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.entity.AccountInfo;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.PlayList;
import com.telvozo.tv_shopping.net.AsyncImageLoader;
import com.telvozo.tv_shopping.net.NetHelper;
import com.telvozo.tv_shopping.util.DataHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity {

	/** ImageSwitcher **/
	private ImageSwitcher is_big_window;

	private ImageButton ib_contents;

	/** 播放历史 **/
	private ImageButton ib_history;

	/** 登录 **/
	public static boolean loginFlag = false;
	/**
	 * Login entry on the home screen; its background switches between the login and account frame
	 * animations as login state and focus change.
	 */
	private ImageButton ib_login;
	private ImageView iv_photo;

	private PopupWindow loginWindow;

	/** 用户选择浮动窗口 **/
	private PopupWindow accountWindow;
	private LinearLayout ll_account_list;

	/**
	 * Drives the image rotation; it is replaced on every restart and cancelled when a small item
	 * or the big window takes focus, and in onDestroy.
	 */
	private Timer mTimer;
	/**
	 * Polls for a QR-code login while the login popup is open; startQrLogin creates it and the
	 * popup's dismiss listener cancels it.
	 */
	private Timer mLoginTimer;

	private static final String TAG = "HomeActivity";

	/** 小图片列表 **/
	private List<CommodityInfo> commList;
	private LinearLayout ll_small_list;

	/**
	 * Only the first eight items take part in rotation and in the focus markers, even if the
	 * loaded list is longer.
	 */
	private static final int LIST_LENGTH = 8;
	/**
	 * Offset added to a list position to form the view id of each small item or account item, so
	 * position 3 gets id 13, and focus on id 13 maps back to index 3.
	 */
	private static final int PLUS_LENGTH = 10;

	/** 小图片间隔 **/
	private int smallSpacing;

	/** 无焦点时对应的零时位置变量 **/
	private static int xBefore;
	private static int yBefore;
	private static float widthBefore;
	private static float heightBefore;

	/** 用户选择用的初始变量 **/
	private static int xBeforeAccount;
	private static int yBeforeAccount;
	private static int widthBeforeAccount;
	private static int heightBeforeAccount;

	/** 共通属性 **/
	private static final int LOAD_REMMAND_SUCCESS = 0;
	private static final int LOAD_REMMAND_FAILED = 1;
	private static final int LOGIN_SUCCESS = 2;
	private static final int LOGIN_FAILED = 3;
	private static final int ON_TURN = 6;
	/**
	 * Rotation interval in milliseconds: a new image every nine seconds.
	 */
	private static final int PERIOD = 9000;

	/** 大窗口的宽度 **/
	private int bigWidth;

	/** 大窗口的高度 **/
	private int bigHeight;

	private int smallPadding;
	private int smallSize;

	/** 浮动窗的初始位置 **/
	private int left;
	private int top;

	/** 浮动窗的长宽 **/
	private int floatWidth;
	private int floatHeight;

	private int floatSizePlus;
	private int floatMarginPlus;

	/** 用户选择浮动窗的初始位置 **/
	private int account_margin_left;
	private int account_margin_top;

	/** 用户选择浮动窗的长宽 **/
	private int account_float_width;
	private int account_float_height;

	private int account_float_size_plus;
	private int account_float_margin_plus;

	private int account_float_margin_left;
	private int account_float_margin_top;

	/** 切换浮动窗的初始位置 左侧 **/
	private int cursor_left1;
	private int cursor_left2;
	private int cursor_left3;
	private int cursor_left4;

	/** 切换浮动窗的初始位置 上侧 **/
	private int cursor_top1;
	private int cursor_top2;
	private int cursor_top3;
	private int cursor_top4;

	/** 切换浮动窗的初始大小 **/
	private int cursorHideWidth;
	private int cursorHideHeight;

	/** 浮动窗 **/
	private Button bt_float_focus;

	private Button bt_float_focus_account;

	/** 网络处理 **/
	private NetHelper mNetHelper;

	private LayoutInflater mInflater;

	private Resources mRes;

	private AsyncImageLoader mLoader;

	/**
	 * Index of the item shown in the big window; the timer thread and the focus handlers write it,
	 * and clicks read it when building the play list.
	 */
	private int currentIndex = 0;

	/**
	 * Runs on the main thread, so background threads and timer tasks post their results here
	 * instead of touching views themselves.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_REMMAND_SUCCESS:
				// Unchecked cast; loadData sends either the loaded list or a message whose obj is
				// null.
				commList = (List<CommodityInfo>) msg.obj;
				if (commList != null) {
					// The row must exist before rotation starts, because showCurrentImage looks up
					// the item views by id.
					showSmallList();
					startImageOnTurns();
				}
				break;
			case LOAD_REMMAND_FAILED:
				break;
			case LOGIN_SUCCESS:
				AccountInfo user = (AccountInfo) msg.obj;
				// loginFlag is static, so its value outlives this activity instance.
				loginFlag = true;
				DataHelper.saveLoginState(getApplicationContext(), true);
				// Dismissing the login popup also runs its dismiss listener, which stops the QR
				// polling timer.
				loginWindow.dismiss();
				ib_login.setBackgroundResource(R.anim.frame_account);
				asynLoadImage(iv_photo, user.getPhotoUrl());
				// Stores the account so later launches can auto-login with it and the account
				// chooser can list it.
				DataHelper.saveAccountList(getApplicationContext(), user);
				break;
			case LOGIN_FAILED:
				Toast.makeText(getApplicationContext(), "登录失败，请检查输入", Toast.LENGTH_LONG).show();
				break;
			case ON_TURN:
				showCurrentImage();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		mNetHelper = new NetHelper(this);
		mInflater = LayoutInflater.from(this);
		mRes = this.getResources();
		mLoader = new AsyncImageLoader(this);
		// initView must run before aotoLogin, which uses ib_login and iv_photo, and mLoader must
		// exist before either of them loads an image.
		initAttribute();
		initView();
		aotoLogin();
		// The fetch runs off the main thread; its result arrives through mHandler.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent so it can track session time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the rotation timer so no more ON_TURN messages are posted once the activity is
		// gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/** 退出处理 **/
	private boolean exitFlag = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice in a row to leave: the first press sets exitFlag and shows a
		// hint, and any other key pressed in between resets it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (exitFlag) {
				return super.onKeyDown(keyCode, event);
			} else {
				exitFlag = true;
				Toast.makeText(getApplicationContext(), mRes.getString(R.string.hint_back_confirm_home),
						Toast.LENGTH_SHORT).show();
				// Returning true consumes the first Back, so the activity stays open.
				return true;
			}
		} else {
			exitFlag = false;
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initAttribute() {
		// Dimensions are read once in pixels and truncated to int; every cursor position and size
		// below comes from these values.
		smallPadding = (int) mRes.getDimension(R.dimen.home_common_padding);
		smallSpacing = (int) mRes.getDimension(R.dimen.home_spacing);
		smallSize = (int) mRes.getDimension(R.dimen.home_middle_show_small_size);

		bigWidth = (int) mRes.getDimension(R.dimen.home_middle_show_big_width);
		bigHeight = (int) mRes.getDimension(R.dimen.home_middle_show_big_height);

		left = (int) mRes.getDimension(R.dimen.float_float_margin_left);
		top = (int) mRes.getDimension(R.dimen.float_float_margin_top);

		floatWidth = (int) mRes.getDimension(R.dimen.float_float_width);
		floatHeight = (int) mRes.getDimension(R.dimen.float_float_height);
		floatSizePlus = (int) mRes.getDimension(R.dimen.home_cursor_size_plus);
		floatMarginPlus = (int) mRes.getDimension(R.dimen.float_float_margin_plus);

		// Cursor grid: left1 is the big window column, and left2 holds contents, new and collect
		// at top1 to top3. left3 holds history, hot and login. top4 with the hide size is the
		// parking spot used while focus is in the small list.
		cursor_left1 = (int) mRes.getDimension(R.dimen.home_cursor_left1);
		cursor_left2 = (int) mRes.getDimension(R.dimen.home_cursor_left2);
		cursor_left3 = (int) mRes.getDimension(R.dimen.home_cursor_left3);
		cursor_left4 = (int) mRes.getDimension(R.dimen.home_cursor_left4);

		cursor_top1 = (int) mRes.getDimension(R.dimen.home_cursor_top1);
		cursor_top2 = (int) mRes.getDimension(R.dimen.home_cursor_top2);
		cursor_top3 = (int) mRes.getDimension(R.dimen.home_cursor_top3);
		cursor_top4 = (int) mRes.getDimension(R.dimen.home_cursor_top4);

		cursorHideWidth = (int) mRes.getDimension(R.dimen.home_cursor_hide_width);
		cursorHideHeight = (int) mRes.getDimension(R.dimen.home_cursor_hide_height);
	}

	private void aotoLogin() {
		// Auto-login needs both a stored account list and a stored logged-in state; the first
		// stored account supplies the avatar.
		List<AccountInfo> accountList = DataHelper.readAccountList(getApplicationContext());
		if (accountList != null) {
			if (DataHelper.readLoginState(getApplicationContext())) {
				AccountInfo user = accountList.get(0);
				DataHelper.saveLoginState(getApplicationContext(), true);
				ib_login.setBackgroundResource(R.anim.frame_account);
				asynLoadImage(iv_photo, user.getPhotoUrl());
			}
		}
	}

	private void initView() {
		ll_small_list = (LinearLayout) findViewById(R.id.ll_small_list);
		is_big_window = (ImageSwitcher) findViewById(R.id.is_big_window);

		bt_float_focus = (Button) findViewById(R.id.bt_float_focus);
		ib_contents = (ImageButton) findViewById(R.id.ib_contents);
		ib_history = (ImageButton) findViewById(R.id.ib_history);

		ImageButton ib_hot = (ImageButton) findViewById(R.id.ib_hot);
		ImageButton ib_new = (ImageButton) findViewById(R.id.ib_new);
		ImageButton ib_collect = (ImageButton) findViewById(R.id.ib_collect);
		ib_login = (ImageButton) findViewById(R.id.ib_login);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);

		// The factory builds both views the switcher alternates between; the in and out animations
		// run on each image change.
		is_big_window.setFactory(new ImageFactory());
		is_big_window.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.screen_protect_in));
		is_big_window.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.screen_protect_out));
		is_big_window.setOnClickListener(functionClickListener);

		ib_contents.setOnClickListener(functionClickListener);
		ib_history.setOnClickListener(functionClickListener);
		ib_new.setOnClickListener(functionClickListener);
		ib_hot.setOnClickListener(functionClickListener);
		ib_collect.setOnClickListener(functionClickListener);

		ib_login.setOnClickListener(functionClickListener);

		// All home controls share one focus listener, which moves the floating cursor according to
		// the view id.
		is_big_window.setOnFocusChangeListener(homeFocuskListener);
		ib_contents.setOnFocusChangeListener(homeFocuskListener);
		ib_history.setOnFocusChangeListener(homeFocuskListener);
		ib_new.setOnFocusChangeListener(homeFocuskListener);
		ib_hot.setOnFocusChangeListener(homeFocuskListener);
		ib_collect.setOnFocusChangeListener(homeFocuskListener);
		ib_login.setOnFocusChangeListener(homeFocuskListener);

		// Only collect and the big window get key handling here; the small items get theirs in
		// showSmallList.
		ib_collect.setOnKeyListener(homeOnKeyListener);
		is_big_window.setOnKeyListener(homeOnKeyListener);

		// Giving contents the first focus runs the focus listener, which places the cursor there.
		ib_contents.requestFocus();
	}

	private void loadData() {
		new Thread() {
			public void run() {
				// If loading throws, the message is still sent: obtainMessage leaves what at 0,
				// which equals LOAD_REMMAND_SUCCESS, and obj stays null, so the handler's null
				// check turns it into a no-op.
				Message msg = mHandler.obtainMessage();
				try {
					List<CommodityInfo> commList = mNetHelper.loadSmallList();
					msg.obj = commList;
					msg.what = LOAD_REMMAND_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 小图片轮循
	 */
	private void startImageOnTurns() {
		// No rotation before the list has loaded; loading starts it.
		if (commList == null) {
			return;
		}
		// A cancelled Timer cannot be scheduled again, so each restart creates a new one, and the
		// old one is cancelled so that only one runs.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Rotation pauses while a small item or the big window holds focus; the task keeps
				// firing but sends nothing.
				if (!smallOnfocus) {
					// currentIndex cycles 0 to 7, or to the list's last index if it is shorter, and
					// then back to 0. The first run fires at once, so the first image shown after
					// loading is index 1.
					if (currentIndex < LIST_LENGTH - 1 && currentIndex < commList.size() - 1) {
						currentIndex += 1;
					} else {
						currentIndex = 0;
					}
					// The UI change is posted to mHandler because a TimerTask runs on the timer's
					// own thread.
					Message msg = new Message();
					msg.what = ON_TURN;
					mHandler.sendMessage(msg);
				}
			}
		}, 0, PERIOD);
	}

	/**
	 * 各个控件焦点动画处理
	 */
	private void setFocusLacation(int x, int y, int width, int height) {
		// The target size is the view size plus floatSizePlus, so the cursor frame is a little
		// larger than the focused control.
		int scaledWidth = width + floatSizePlus;
		int scaledHeight = height + floatSizePlus;
		// The start size gets the same margin, so the frame grows from the previous frame to the
		// new one; widthBefore is static and keeps this increase until the next focus loss
		// overwrites it.
		widthBefore += floatSizePlus;
		heightBefore += floatSizePlus;
		// Small targets, such as the hide size used when parking the cursor, fall back to a fixed
		// square; for example, width 40 plus a margin of 20 gives 60, which is under 100, so both
		// sides become home_cursor_init_size.
		if (scaledWidth < 100) {
			scaledWidth = (int) mRes.getDimension(R.dimen.home_cursor_init_size);
			scaledHeight = scaledWidth;
		}
		ValueAnimator scaleAnimatorX = ObjectAnimator.ofInt(bt_float_focus, "width", new int[] { (int) widthBefore,
				scaledWidth });
		ValueAnimator scaleAnimatorY = ObjectAnimator.ofInt(bt_float_focus, "height", new int[] { (int) heightBefore,
				scaledHeight });
		ValueAnimator transAnimatorX = ObjectAnimator.ofFloat(bt_float_focus, "x", new float[] { xBefore, x });
		ValueAnimator transAnimatorY = ObjectAnimator.ofFloat(bt_float_focus, "y", new float[] { yBefore, y });
		AnimatorSet animatorSet = new AnimatorSet();
		// All four animators run together for 170 ms and decelerate sharply toward the target.
		animatorSet.play(scaleAnimatorY).with(scaleAnimatorX).with(transAnimatorY).with(transAnimatorX);
		animatorSet.setDuration(170);
		animatorSet.setInterpolator(new DecelerateInterpolator(3));
		animatorSet.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator arg0) {
			}

			public void onAnimationRepeat(Animator arg0) {
			}

			public void onAnimationEnd(Animator arg0) {
				// The first completed move makes the cursor visible; after that, visibility is
				// left to the key and focus handlers.
				if (isFirstShow) {
					isFirstShow = false;
					bt_float_focus.setVisibility(View.VISIBLE);
				}
			}

			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.start();
	}

	/**
	 * 用户选择浮动点画处理
	 */
	private void setAccountFocusLacation(int x, int y, int width, int height) {
		// Same scheme as setFocusLacation, applied to the account popup's cursor with its own size
		// margin and offsets.
		int scaledWidth = width + account_float_size_plus;
		int scaledHeight = height + account_float_size_plus;
		int targetX;
		int targetY;
		widthBeforeAccount += account_float_size_plus;
		heightBeforeAccount += account_float_size_plus;
		// The target is shifted up and left by floatMarginPlus and the start by
		// account_float_margin_plus; xBeforeAccount and yBeforeAccount are overwritten with the
		// shifted start.
		targetX = x - floatMarginPlus;
		targetY = y - floatMarginPlus;
		xBeforeAccount = xBeforeAccount - account_float_margin_plus;
		yBeforeAccount = yBeforeAccount - account_float_margin_plus;
		ValueAnimator scaleAnimatorX = ObjectAnimator.ofInt(bt_float_focus_account, "width", new int[] {
				widthBeforeAccount, scaledWidth });
		ValueAnimator scaleAnimatorY = ObjectAnimator.ofInt(bt_float_focus_account, "height", new int[] {
				heightBeforeAccount, scaledHeight });
		ValueAnimator transAnimatorX = ObjectAnimator
				.ofFloat(bt_float_focus_account, "x", new float[] { xBeforeAccount, targetX });
		ValueAnimator transAnimatorY = ObjectAnimator
				.ofFloat(bt_float_focus_account, "y", new float[] { yBeforeAccount, targetY });
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(scaleAnimatorY).with(scaleAnimatorX).with(transAnimatorY).with(transAnimatorX);
		animatorSet.setDuration(170);
		animatorSet.setInterpolator(new DecelerateInterpolator(3));
		animatorSet.addListener(new Animator.AnimatorListener() {

			public void onAnimationStart(Animator arg0) {
			}

			public void onAnimationRepeat(Animator arg0) {
			}

			public void onAnimationEnd(Animator arg0) {
				// isAccountInit is never set to false in this class, so the account cursor is made
				// visible after every move.
				if (isAccountInit) {
					bt_float_focus_account.setVisibility(View.VISIBLE);
				}
			}

			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.start();
	}

	/**
	 * 首页图片转换工厂
	 */
	private class ImageFactory implements ViewSwitcher.ViewFactory {
		@Override
		public View makeView() {
			// Each switcher view takes the big window size, stretches images to fit, and has an
			// opaque white background behind any transparent areas.
			ImageView iv_big = new ImageView(getApplicationContext());
			iv_big.setLayoutParams(new FrameLayout.LayoutParams(bigWidth, bigHeight));
			iv_big.setScaleType(ImageView.ScaleType.FIT_XY);
			iv_big.setBackgroundColor(0xFFFFFFFF);
			return iv_big;
		}
	}

	// 首页小图片处理
	private void showSmallList() {
		// The whole row is rebuilt on each call, and every loaded item gets a view, although
		// rotation and markers cover only the first LIST_LENGTH.
		if (commList != null) {
			ll_small_list.removeAllViews();
			int appWidth = (int) mRes.getDimension(R.dimen.home_middle_show_small_size);
			for (int i = 0; i < commList.size(); i++) {
				CommodityInfo commodityInfo = commList.get(i);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(appWidth, appWidth);
				// Only the first item has no left margin, so the spacing falls between items.
				if (i != 0) {
					llp.setMargins(smallSpacing, 0, 0, 0);
				}
				llp.gravity = Gravity.CENTER_VERTICAL;
				View v = mInflater.inflate(R.layout.home_small_list_item, null);
				// The id i + PLUS_LENGTH lets focus handling and showCurrentImage find an item by
				// its position; item 0 is id 10.
				int itemId = i + PLUS_LENGTH;
				v.setId(itemId);
				ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);
				asynLoadImage(iv_image, commodityInfo.getIconUrl());
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View childView) {
						// A click starts playback of the whole loaded list at currentIndex, which
						// focus has already set to this item.
						Intent intentVideo = new Intent(HomeActivity.this.getApplicationContext(),
								VideoViewActivity.class);
						int[] pIds = new int[commList.size()];
						for (int i = 0; i < commList.size(); i++) {
							pIds[i] = commList.get(i).getId();
						}
						PlayList playList = new PlayList();
						playList.setIndex(currentIndex);
						playList.setMaxPage(1);
						playList.setPageNum(1);
						playList.setProductIds(pIds);
						playList.setType(0);
						playList.setOrder("remmand");
						playList.setCid(0);
						Bundle bundle = new Bundle();
						bundle.putSerializable("PlayList", playList);
						intentVideo.putExtras(bundle);
						startActivity(intentVideo);
					}
				});
				v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View childView, boolean hasFocus) {
						// Focus on an item stops rotation and shows that item's big image and
						// marker.
						if (hasFocus) {
							smallOnfocus = true;
							mTimer.cancel();
							currentIndex = childView.getId() - PLUS_LENGTH;
							showCurrentImage();
						}
					}
				});
				// Small items share the home key listener, whose default branch handles ids below
				// 30.
				v.setOnKeyListener(homeOnKeyListener);
				ll_small_list.addView(v, llp);
			}
		}
	}

	// 显示用户选择页面方法
	private void showAccountList(List<AccountInfo> accountList) {
		// Items go into ll_account_list, which showAccountFloat sets before calling this; ids
		// start at PLUS_LENGTH, below 100, and accountFocuskListener relies on that.
		if (accountList != null) {
			int accountWidth = (int) mRes.getDimension(R.dimen.account_option_width);
			int accountHeight = (int) mRes.getDimension(R.dimen.account_option_height02);

			for (int i = 0; i < accountList.size(); i++) {
				AccountInfo accountInfo = accountList.get(i);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(accountWidth, accountHeight);
				if (i != 0) {
					llp.setMargins(smallSpacing, 0, 0, 0);
				}
				llp.gravity = Gravity.CENTER_VERTICAL;
				View v = mInflater.inflate(R.layout.home_account_list_item, null);
				int itemId = i + PLUS_LENGTH;
				v.setId(itemId);
				ImageView iv_account_icon = (ImageView) v.findViewById(R.id.iv_account_icon);
				TextView view = (TextView) v.findViewById(R.id.tv_account_name);
				// A placeholder shows until the avatar download completes.
				iv_account_icon.setImageResource(R.drawable.replace);
				asynLoadImage(iv_account_icon, accountInfo.getPhotoUrl());
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View childView) {
						// Choosing any stored account opens the same login popup; the chosen
						// account is not passed on.
						showLoginFloat();
					}
				});
				v.setOnFocusChangeListener(accountFocuskListener);
				ll_account_list.addView(v, llp);
			}
		}
	}

	/**
	 * 显示登陆方法
	 */
	private void showLoginFloat() {
		View loginView = mInflater.inflate(R.layout.home_float_login_main, null);
		// A full-screen, focusable popup placed at the top-left corner over the home layout.
		loginWindow = new PopupWindow(loginView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		loginWindow.setBackgroundDrawable(new BitmapDrawable());
		loginWindow.showAtLocation((View) findViewById(R.id.is_big_window), Gravity.NO_GRAVITY, 0, 0);
		loginWindow.setAnimationStyle(R.anim.custom_activity_in);
		loginWindow.update();
		// Cancelling on dismiss stops QR polling whether the popup closes after a login or through
		// Back.
		loginWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mLoginTimer.cancel();
			}
		});
		TextView tv_qr = (TextView) loginView.findViewById(R.id.tv_qr);
		try {
			// The QR payload is NetHelper.QR_LOGIN_URL followed by this device's WLAN MAC address;
			// if encoding fails, the field keeps its own background.
			String deviceId = DataHelper.getWLANMACAddress(getApplicationContext());
			Bitmap qrBmp = DataHelper.Create2DCode(getApplicationContext(), null, NetHelper.QR_LOGIN_URL
					+ deviceId, 2);
			tv_qr.setBackgroundDrawable(new BitmapDrawable(qrBmp));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		final EditText et_email = (EditText) loginView.findViewById(R.id.et_email);
		final EditText et_key = (EditText) loginView.findViewById(R.id.et_key);
		et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				// Pressing Done on the key field starts the login on a new thread, because Android
				// forbids network calls on the main thread.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					new Thread() {
						public void run() {
							String email = et_email.getText().toString().trim();
							String key = et_key.getText().toString().trim();
							AccountInfo user = mNetHelper.login(email, key);
							Message msg = mHandler.obtainMessage();
							// Success needs both a returned account and a true result from
							// clearLogin; anything else shows the failure toast.
							if (user != null && mNetHelper.clearLogin()) {
								msg.what = LOGIN_SUCCESS;
								msg.obj = user;
							} else {
								msg.what = LOGIN_FAILED;
							}
							mHandler.sendMessage(msg);
						}
					}.start();
				}
				// Returning false lets the editor's default action handling continue.
				return false;
			}
		});
		et_key.requestFocus();
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Brings up the soft keyboard for the key field.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		startQrLogin();
	}

	/**
	 * Calls checkLogin every 5 s after a first delay of 1 s; only a success is posted, and the
	 * shared LOGIN_SUCCESS path then closes the popup.
	 */
	private void startQrLogin() {
		final TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				AccountInfo user = mNetHelper.checkLogin();
				if (user != null && mNetHelper.clearLogin()) {
					msg.what = LOGIN_SUCCESS;
					msg.obj = user;
					mHandler.sendMessage(msg);
				}
			}
		};
		mLoginTimer = new Timer();
		mLoginTimer.schedule(mTimerTask, 1000, 5000);
	}

	/**
	 * 用户选择浮动窗口
	 */
	private void showAccountFloat() {
		// The account popup's dimensions are read again each time it opens.
		account_margin_left = (int) mRes.getDimension(R.dimen.account_margin_left);
		account_margin_top = (int) mRes.getDimension(R.dimen.account_margin_top);
		account_float_width = (int) mRes.getDimension(R.dimen.account_float_width);
		account_float_height = (int) mRes.getDimension(R.dimen.account_option_height02);
		account_float_margin_plus = (int) mRes.getDimension(R.dimen.account_float_margin_plus);
		account_float_margin_left = (int) mRes.getDimension(R.dimen.account_float_margin_left);
		account_float_margin_top = (int) mRes.getDimension(R.dimen.account_float_margin_top);
		account_float_size_plus = (int) mRes.getDimension(R.dimen.account_float_size_plus);
		View accountView = mInflater.inflate(R.layout.home_float_account_main, null);
		accountWindow = new PopupWindow(accountView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		accountWindow.setBackgroundDrawable(new BitmapDrawable());
		accountWindow.showAtLocation((View) findViewById(R.id.is_big_window), Gravity.NO_GRAVITY, 0, 0);
		accountWindow.setFocusable(true);
		accountWindow.setAnimationStyle(R.anim.custom_activity_in);
		accountWindow.update();

		ImageButton ib_name_now = (ImageButton) accountView.findViewById(R.id.ib_name_now);
		// This local ib_login is the popup's own button and hides the field of the same name.
		ImageButton ib_login = (ImageButton) accountView.findViewById(R.id.ib_login);
		ImageButton ib_cancel = (ImageButton) accountView.findViewById(R.id.ib_cancel);
		ll_account_list = (LinearLayout) accountView.findViewById(R.id.ll_accounts);
		ib_name_now.setOnFocusChangeListener(accountFocuskListener);
		ib_login.setOnFocusChangeListener(accountFocuskListener);
		ib_cancel.setOnFocusChangeListener(accountFocuskListener);
		ib_cancel.setOnClickListener(accountOnclickListener);
		ib_login.setOnClickListener(accountOnclickListener);
		bt_float_focus_account = (Button) accountView.findViewById(R.id.bt_float_focus);
		List<AccountInfo> accountList = DataHelper.readAccountList(getApplicationContext());
		// The stored accounts are listed only when there is more than one.
		if (accountList != null && accountList.size() > 1) {
			showAccountList(accountList);
		}
	}

	/** 点击事件监听 **/
	private View.OnClickListener functionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_contents:
				startActivity(new Intent(getApplicationContext(), ContentsDialog.class));
				break;
			case R.id.ib_login:
				// When logged in, this opens the account chooser; when logged out, it opens the
				// login popup.
				if (DataHelper.readLoginState(getApplicationContext())) {
					showAccountFloat();
				} else {
					showLoginFloat();
				}
				break;
			case R.id.ib_history:
				Intent historyIntent = new Intent(getApplicationContext(), ListDialog.class);
				// Each list button's tag gives the list type; classId is 2 for history, 3 for
				// collect and 1 for both new and hot.
				historyIntent.putExtra("listType", v.getTag().toString());
				historyIntent.putExtra("classId", 2);
				historyIntent.putExtra("listTitle", mRes.getString(R.string.title_history));
				startActivity(historyIntent);
				break;
			case R.id.ib_collect:
				Intent collectIntent = new Intent(getApplicationContext(), ListDialog.class);
				collectIntent.putExtra("listType", v.getTag().toString());
				collectIntent.putExtra("classId", 3);
				collectIntent.putExtra("listTitle", mRes.getString(R.string.title_collect));
				startActivity(collectIntent);
				break;
			case R.id.ib_new:
				Intent intentNew = new Intent(getApplicationContext(), ListDialog.class);
				intentNew.putExtra("listType", v.getTag().toString());
				intentNew.putExtra("classId", 1);
				intentNew.putExtra("listTitle", mRes.getString(R.string.title_new));
				startActivity(intentNew);
				break;
			case R.id.ib_hot:
				Intent intent = new Intent(getApplicationContext(), ListDialog.class);
				intent.putExtra("listType", v.getTag().toString());
				intent.putExtra("classId", 1);
				intent.putExtra("listTitle", mRes.getString(R.string.title_hot));
				startActivity(intent);
				break;
			case R.id.is_big_window:
				Intent intentVideo = new Intent(getApplicationContext(), VideoViewActivity.class);
				// Before the list has loaded, a click on the big window does nothing.
				if (commList != null) {
					int[] pIds = new int[commList.size()];
					for (int i = 0; i < commList.size(); i++) {
						pIds[i] = commList.get(i).getId();
					}
					PlayList playList = new PlayList();
					playList.setIndex(currentIndex);
					playList.setMaxPage(1);
					playList.setPageNum(1);
					playList.setProductIds(pIds);
					playList.setType(0);
					playList.setOrder("remmand");
					playList.setCid(0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("PlayList", playList);
					intentVideo.putExtras(bundle);
					startActivity(intentVideo);
				}
				break;
			default:
				break;
			}
		}
	};

	/** 首页各个按钮获得焦点处理 **/
	private boolean isFirstShow = true;
	private boolean smallOnfocus = false;
	private boolean isAccountInit = true;

	private View.OnFocusChangeListener homeFocuskListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus, each case moves the cursor to that control's grid slot; on focus loss, it
			// records that slot and size as the start of the next cursor move.
			switch (v.getId()) {
			case R.id.ll_small_list:
				if (hasFocus) {
					bt_float_focus.setVisibility(View.GONE);
				} else {
					bt_float_focus.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.is_big_window:
				if (hasFocus) {
					try {
						setFocusLacation(cursor_left1, cursor_top1, v.getWidth(), v.getHeight());
						smallOnfocus = true;
						if (mTimer != null) {
							mTimer.cancel();
						}
						showCurrentImage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					xBefore = cursor_left1;
					yBefore = cursor_top1;
					widthBefore = v.getWidth();
					heightBefore = v.getHeight();
				}
				break;
			case R.id.ib_contents:
				AnimationDrawable contentsAnim = (AnimationDrawable) v.getBackground();
				if (hasFocus) {
					setFocusLacation(cursor_left2, cursor_top1, v.getWidth(), v.getHeight());
					// Stopping before starting replays the frame animation from its first frame
					// each time focus arrives.
					contentsAnim.stop();
					contentsAnim.start();
					// Returning to this column from the big window or a small item resumes
					// rotation with a fresh timer.
					if (smallOnfocus) {
						smallOnfocus = false;
						startImageOnTurns();
					}
				} else {
					xBefore = cursor_left2;
					yBefore = cursor_top1;
					widthBefore = v.getWidth();
					heightBefore = v.getHeight();
				}
				break;
			case R.id.ib_new:
				AnimationDrawable newAnim = (AnimationDrawable) v.getBackground();
				if (hasFocus) {
					setFocusLacation(cursor_left2, cursor_top2, v.getWidth(), v.getHeight());
					if (smallOnfocus) {
						smallOnfocus = false;
						startImageOnTurns();
					}
					newAnim.stop();
					newAnim.start();
				} else {
					xBefore = cursor_left2;
					yBefore = cursor_top2;
					widthBefore = v.getWidth();
					heightBefore = v.getHeight();
				}
				break;
			case R.id.ib_collect:
				AnimationDrawable collectAnim = (AnimationDrawable) v.getBackground();
				if (hasFocus) {
					setFocusLacation(cursor_left2, cursor_top3, v.getWidth(), v.getHeight());
					if (smallOnfocus) {
						smallOnfocus = false;
						startImageOnTurns();
					}
					collectAnim.stop();
					collectAnim.start();
				} else {
					xBefore = cursor_left2;
					yBefore = cursor_top3;
					widthBefore = v.getWidth();
					heightBefore = v.getHeight();
				}
				break;
			case R.id.ib_history:
				AnimationDrawable historyAnim = (AnimationDrawable) v.getBackground();
				if (hasFocus) {
					// History and hot move the cursor but do not resume rotation.
					setFocusLacation(cursor_left3, cursor_top1, v.getWidth(), v.getHeight());
					historyAnim.stop();
					historyAnim.start();
				} else {
					xBefore = cursor_left3;
					yBefore = cursor_top1;
					widthBefore = v.getWidth();
					heightBefore = v.getHeight();
				}
				break;
			case R.id.ib_hot:
				AnimationDrawable hotAnim = (AnimationDrawable) v.getBackground();
				if (hasFocus) {
					setFocusLacation(cursor_left3, cursor_top2, v.getWidth(), v.getHeight());
					hotAnim.stop();
					hotAnim.start();
				} else {
					xBefore = cursor_left3;
					yBefore = cursor_top2;
					widthBefore = v.getWidth();
					heightBefore = v.getHeight();
				}
				break;
			case R.id.ib_login:
				if (hasFocus) {
					setFocusLacation(cursor_left3, cursor_top3, v.getWidth(), v.getHeight());
					// While focused, the login button shows a still image; on focus loss it goes
					// back to the login frame animation.
					v.setBackgroundResource(R.drawable.login_useless);
				} else {
					v.setBackgroundResource(R.anim.frame_login);
					xBefore = cursor_left3;
					yBefore = cursor_top3;
					widthBefore = v.getWidth();
					heightBefore = v.getHeight();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 用户选择各个按钮获得焦点处理 **/
	private View.OnFocusChangeListener accountFocuskListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View childView, boolean hasFocus) {
			if (hasFocus) {
				// Account items have ids from PLUS_LENGTH, below 100, and sit inside
				// ll_account_list, so the popup offsets are added to their left and top; other
				// views use their own coordinates.
				if (childView.getId() < 100) {
					setAccountFocusLacation(childView.getLeft() + account_float_margin_left,
							childView.getTop() + account_float_margin_top, childView.getWidth(), childView.getHeight());
				} else {
					setAccountFocusLacation(childView.getLeft(), childView.getTop(), childView.getWidth(),
							childView.getHeight());
				}
			} else {
				if (childView.getId() < 100) {
					xBeforeAccount = childView.getLeft() + account_float_margin_left;
					yBeforeAccount = childView.getTop() + account_float_margin_top;
					widthBeforeAccount = childView.getWidth();
					heightBeforeAccount = childView.getHeight();
				} else {
					xBeforeAccount = childView.getLeft();
					yBeforeAccount = childView.getTop();
					widthBeforeAccount = childView.getWidth();
					heightBeforeAccount = childView.getHeight();
				}
			}
		}
	};

	/** 用户选择按钮处理事件 **/
	private View.OnClickListener accountOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_login:
				// The account chooser is closed before the login popup opens.
				accountWindow.dismiss();
				showLoginFloat();
				break;
			case R.id.ib_cancel:
				// Logging out only clears the stored state and resets the home button; the stored
				// accounts remain.
				DataHelper.saveLoginState(getApplicationContext(), false);
				ib_login.setBackgroundResource(R.anim.frame_login);
				accountWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	// 主页热键处理操作
	private View.OnKeyListener homeOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (v.getId()) {
			case R.id.ib_collect:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
						// Left from collect, or Down from the big window, enters the small list:
						// the cursor shrinks to the parking spot and is hidden.
						setFocusLacation(cursor_left1, cursor_top4, cursorHideWidth, cursorHideHeight);
						bt_float_focus.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case R.id.is_big_window:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
						setFocusLacation(cursor_left1, cursor_top4, cursorHideWidth, cursorHideHeight);
						bt_float_focus.setVisibility(View.INVISIBLE);
					}
				}
				break;
			default:
				// Small items have ids from 10, so id < 30 catches them; Up leaves the list, and
				// the cursor reappears with its next move starting from the parking spot.
				if (event.getAction() == KeyEvent.ACTION_DOWN && v.getId() < 30) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
						bt_float_focus.setVisibility(View.VISIBLE);
						xBefore = cursor_left1;
						yBefore = cursor_top4;
						widthBefore = cursorHideWidth;
						heightBefore = cursorHideHeight;
					}
					// Id 17 is the eighth item (index 7); Right from it leaves the list in the
					// same way.
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && v.getId() == 17) {
						bt_float_focus.setVisibility(View.VISIBLE);
						xBefore = cursor_left1;
						yBefore = cursor_top4;
						widthBefore = cursorHideWidth;
						heightBefore = cursorHideHeight;
					}
				}
				break;
			}
			// Returning false lets normal focus navigation still handle the key.
			return false;
		}
	};

	/**
	 * 显示大图像方法
	 */
	private void showCurrentImage() {
		try {
			// Shows the marker only on the item at currentIndex among ids 10 to 17; if an id is
			// absent, findViewById gives null, and the catch ends the marker loop so the big image
			// still loads.
			for (int i = 0; i < LIST_LENGTH; i++) {
				View tempView = findViewById(i + PLUS_LENGTH);
				ImageView iv_focus = (ImageView) tempView.findViewById(R.id.iv_current);
				if (i == currentIndex) {
					iv_focus.setVisibility(View.VISIBLE);
				} else {
					iv_focus.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The big image is taken from commList at currentIndex, so callers need a loaded list; a
		// failed download shows a fallback drawable.
		mLoader.downloadImage(commList.get(currentIndex).getIconBigUrl(), true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					is_big_window.setImageDrawable(new BitmapDrawable(bitmap));
				} else {
					is_big_window.setImageResource(R.drawable.big_show_replace);
				}
			}
		});
	}

	private void asynLoadImage(final ImageView image, String imageUrl) {
		// File caching is turned on for the shared loader before each small image or avatar load;
		// a failed download shows the placeholder.
		mLoader.setCache2File(true);
		mLoader.downloadImage(imageUrl, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					image.setImageResource(R.drawable.replace);
				}
			}
		});
	}

}
