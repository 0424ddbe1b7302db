/*
 * Shows a splash screen and, when Wi‑Fi is connected, starts a background version check whose
 * result is posted to mHandler after initTime milliseconds. The handler then either opens
 * HomeActivity or shows a full‑screen upgrade popup. In the popup, the upgrade button starts a
 * DownloadThread. A DOWNLOAD_SUCCESS broadcast then starts a one‑second Timer that posts UPGRADE
 * percentages to the same handler, which closes the popup and goes home at 100. A focus image
 * slides between the popup's two buttons, starting from positions kept in xBefore and yBefore.
 */
package com.telvozo.tv_shopping;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.telvozo.tv_shopping.entity.VersionInfo;
import com.telvozo.tv_shopping.net.AsyncImageLoader;
import com.telvozo.tv_shopping.net.AsyncImageLoader.ImageCallback;
import com.telvozo.tv_shopping.net.DownloadThread;
import com.telvozo.tv_shopping.net.NetHelper;
import com.telvozo.tv_shopping.ui.HomeActivity;
import com.telvozo.tv_shopping.util.CommonUtil;
import com.telvozo.tv_shopping.util.DataHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private static final String TAG = "SPLASH";

	private Resources mRes;

	/**
	 * Message codes for mHandler: INIT_SUCCESS jumps home, INIT_UPDATE shows the popup, and
	 * UPGRADE carries a download percent in msg.obj.
	 */
	private static final int INIT_SUCCESS = 0;// 初始化成功
	private static final int INIT_UPDATE = 1;// 需要更新
	private static final int UPGRADE = 2;// 更新下载进度

	/**
	 * checkForUpdate shortens this wait: a welcome URL takes off 900 and a newer version takes off
	 * 100, so 2000 becomes 1000 ms; any exception sets it to 1000.
	 */
	private int initTime = 2000;// 初始化时间(单位：毫秒)

	private AsyncImageLoader loader = null;
	private SharedPreferences setting = null;
	private Editor editor = null;
	private LinearLayout ll_screen = null;
	//更新浮窗相关变量
	private PopupWindow upgradeWindow;
	private LayoutInflater mInflater;
	private ImageView iv_float_focus;
	private ImageButton ib_upgrade;
	private ImageButton ib_negative;
	private ProgressBar pb_download;
	private DownloadThread downThread;
	private Timer mTimer;
	
	private String upgradeUrl;
	private String versionName;
	/**
	 * Offsets from dimension resources, added to button positions before the focus image is
	 * animated.
	 */
	private int left;
	private int top;
	/**
	 * Static, so the last unfocused button position survives into later instances; written by
	 * floatFocusListener when a button loses focus.
	 */
	private static int xBefore;
	private static int yBefore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		loader = new AsyncImageLoader(getApplicationContext());
		setting = getSharedPreferences("Setting", MODE_PRIVATE);
		editor = setting.edit();

		mRes = getResources();
		mInflater = LayoutInflater.from(this);
		left = (int) mRes.getDimension(R.dimen.update_float_left);
		top = (int) mRes.getDimension(R.dimen.update_float_top);
		// Without Wi‑Fi the activity shows a hint and closes, so neither the welcome screen nor
		// the check runs.
		if (CommonUtil.isWifiConnected(getApplicationContext())) {
			// 初始化欢迎界面和更新检测
			welcome();
			checkForUpdate();
		} else {
			Toast.makeText(getApplicationContext(),
					mRes.getString(R.string.hint_unconnect), Toast.LENGTH_LONG)
					.show();
			finish();
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the progress timer so it stops posting to the handler once the activity is
		// destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		try {
			unregisterReceiver(downloadReceiver);
		} catch (IllegalArgumentException e) {
			// 未注册（未弹出升级浮窗）或已在取消时注销
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {// 已退出（如按了返回键），不再弹窗或跳转
				return;
			}
			switch (msg.what) {
			case INIT_SUCCESS:
				jump();
				Log.i("t=", "----正在进入主页----");
				
				break;
			case INIT_UPDATE:
				showUpgradeFloat();
				break;
			case UPGRADE:
				// The boxed Integer set by the timer task in checkDownloadPercent.
				int percent = (Integer) msg.obj;
				pb_download.setProgress(percent);
				if (percent >= 100) {
					upgradeWindow.dismiss();
					jump();
				}
				break;
			default:
				break;
			}
		};
	};


	/**
	 * 检测程序更新
	 */
	private void checkForUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				setting.getBoolean("firstLaunch", true);
				// obtainMessage leaves what at 0, which equals INIT_SUCCESS, so if the network
				// call throws, the home screen opens after 1000 ms.
				Message msg = mHandler.obtainMessage();

				try {
					VersionInfo versionInfo = NetHelper.checkForUpdate();

					int versionCodeNew = versionInfo.getVersionCode();
					// Compares the server's version code with the installed one reported by
					// DataHelper.
					int versionCodeOld = DataHelper.getVersionInfo(
							getApplicationContext()).getVersionCode();
					
					// The URL is saved here, but welcome() has already read the preference before
					// this thread started, so a new image only shows on a later launch.
					if(versionInfo.getWelcomeUrl()!=null && !"".equals(versionInfo.getWelcomeUrl())){
						Log.i("update=", "有新的欢迎界面=" + versionInfo.getWelcomeUrl());
						editor.putString("welcomeUrl", versionInfo.getWelcomeUrl());
						initTime-=900;
					}
					editor.commit();
					msg.what = INIT_SUCCESS;
					Log.i("code=", versionCodeNew + "----" + versionCodeOld);
					// Only a strictly greater server code leads to the popup; equal codes keep
					// INIT_SUCCESS. The apk URL and name are kept in fields for the popup and the
					// download.
					if (versionCodeNew > versionCodeOld) {// 需要更新程序
						Log.i("update=", "有版本更新");
						upgradeUrl = versionInfo.getApkUrl();
						versionName= versionInfo.getVersionName();
						msg.what = INIT_UPDATE;
						initTime-=100;
					}
				} catch (Exception e) {
					initTime=1000;
					e.printStackTrace();
				}
				// mHandler was created on the main thread, so jump and the popup run there.
				mHandler.sendMessageDelayed(msg, initTime);
			}
		}).start();
	}

	/**
	 * 欢迎界面
	 */
	private void welcome() {
		try {
			DataHelper.getVersionInfo(getApplicationContext()).getVersionName();

			ll_screen = (LinearLayout) findViewById(R.id.ll_screen);

			String welcomeUrl = setting.getString("welcomeUrl", "");
			// An empty preference means no custom image has been stored, so the bundled drawable
			// is used.
			if ("".equals(welcomeUrl)) {// 使用默认画面
				ll_screen.setBackgroundResource(R.drawable.welcome);
			} else {// 使用自定义画面
				loader.downloadImage(welcomeUrl, true, new ImageCallback() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						// A failed download falls back to the bundled drawable.
						if (bitmap != null) {
							ll_screen
									.setBackgroundDrawable(new BitmapDrawable(
											bitmap));
						} else {
							ll_screen
									.setBackgroundResource(R.drawable.welcome);
						}
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到主界面
	 */
	private void jump() {
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		// Finishing here means going back from HomeActivity does not return to the splash.
		finish();
	}

	/**
	 * 设置浮窗焦点位置(带动画)
	 */
	private void setFocusLacation(int xNow, int yNow) {
		// Example: a button at (200, 50) with left 100 and top 80 gives the target (300, 130). The
		// start point gets the same offsets added to the stored position.
		int x = xNow + left;
		int y = yNow + top;
		xBefore = xBefore + left;
		yBefore = yBefore + top;

		ValueAnimator transAnimatorX = ObjectAnimator.ofFloat(iv_float_focus,
				"x", xBefore, x);
		ValueAnimator transAnimatorY = ObjectAnimator.ofFloat(iv_float_focus,
				"y", yBefore, y);

		AnimatorSet animatorSet = new AnimatorSet();

		// Both axes move together over 170 ms with a decelerating curve.
		animatorSet.play(transAnimatorY).with(transAnimatorX);

		

		animatorSet.setDuration(170);
		animatorSet.setInterpolator(new DecelerateInterpolator(1.0f));
		animatorSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The focus image is made visible only when its first move ends, so it appears
				// already placed on a button.
				if (isInit) {
					isInit = false;
					iv_float_focus.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animatorSet.start();
	}
	
	/**
	 * True until the first focus animation has ended.
	 */
	private boolean isInit = true;
	/**
	 * 显示版本升级浮窗
	 */
	private void showUpgradeFloat() {
		View upgradeView = mInflater.inflate(R.layout.update_main, null);
		// A focusable popup covering the whole screen, so key focus goes to its buttons.
		upgradeWindow = new PopupWindow(upgradeView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		upgradeWindow.showAtLocation((View) findViewById(R.id.ll_screen), Gravity.NO_GRAVITY,
				0, 0);
		upgradeWindow.setAnimationStyle(R.anim.custom_activity_in);
		upgradeWindow.update();

		iv_float_focus = (ImageView) upgradeView
				.findViewById(R.id.iv_float_focus);
		ib_upgrade = (ImageButton) upgradeView.findViewById(R.id.ib_upgrade);
		ib_negative = (ImageButton) upgradeView.findViewById(R.id.ib_negative);
		
		TextView tv_version_new = (TextView) upgradeView.findViewById(R.id.tv_version_new);
		pb_download = (ProgressBar) upgradeView.findViewById(R.id.pb_download);
		// Registered only here; onDestroy and the negative button both unregister it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvozo.tv_shopping.DOWNLOAD_SUCCESS");
		registerReceiver(downloadReceiver, filter);
		tv_version_new.setText(""+versionName);
		ib_upgrade.setOnClickListener(floatOnClickListener);
		ib_negative.setOnClickListener(floatOnClickListener);
		ib_upgrade.setOnFocusChangeListener(floatFocusListener);
		ib_negative.setOnFocusChangeListener(floatFocusListener);
	}
	
	
	/**
	 * 初始化浮窗控件的点击事件
	 */
	private OnClickListener floatOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_upgrade:
				// While downThread exists, further presses do nothing, so only one download
				// starts.
				if (downThread != null) {// 已在下载
					break;
				}
				downThread = new DownloadThread(getApplicationContext(), upgradeUrl);
				downThread.start();
				break;
			case R.id.ib_negative:
				// Skips the upgrade: closes the popup and opens the home screen straight away.
				try {
					unregisterReceiver(downloadReceiver);
					upgradeWindow.dismiss();
					Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * 浮窗控件的焦点改变监听事件
	 */
	private OnFocusChangeListener floatFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View childView, boolean hasFocus) {
			if (hasFocus) {// 获得焦点
				// On focus gain, the image slides from the last stored position to this button.
				setFocusLacation(childView.getLeft(), childView.getTop()
						);
			} else {// 失去焦点
				// The button that loses focus becomes the start point of the next slide.
				xBefore = childView.getLeft();
				yBefore = childView.getTop();
			}
		}
	};
	
	/**
	 * 下载安装包广播接收器
	 */
	protected BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Once the broadcast arrives, the popup stops taking focus, the buttons are disabled
			// and the focus image is hidden before progress polling starts.
			upgradeWindow.setFocusable(false);
			ib_negative.setClickable(false);
			ib_upgrade.setFocusable(false);
			iv_float_focus.setVisibility(View.INVISIBLE);
			checkDownloadPercent();
		}
	};

	/**
	 * 计算并更新升级进度<br>
	 * 间隔时间计算进度，并更新进度条
	 */
	private void checkDownloadPercent() {
		// Polling starts only if a download thread exists and has not finished.
		if (downThread != null&&!downThread.isFinish()) {
			// The first run is immediate, then one every 1000 ms.
			int interval = 1 * 1000;
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					// 更新进度
					int percent = 0;
					// A zero file length counts as 0 percent and avoids division by zero.
					// Otherwise, 3,500,000 of 7,000,000 bytes gives 350,000,000 / 7,000,000 = 50;
					// the 100L keeps the product in long arithmetic.
					if(downThread.getFileLength()!=0){
						Log.i("percent=", downThread.getDownLength() * 100L
								/ downThread.getFileLength()+"");
						percent = Integer.parseInt(downThread.getDownLength()
								* 100L / downThread.getFileLength()
								+ "");
					}
					msg.obj = percent;
					msg.what = UPGRADE;
					mHandler.sendMessage(msg);
					// Cancelling at 100 stops further UPGRADE messages; the handler then closes
					// the popup and jumps home.
					if (percent >= 100) {
						mTimer.cancel();
					}
				}
			}, 0, interval);
		}
	}
}
