/*
 * Plays a queue of product videos full-screen and overlays shopping controls for the product being
 * played. For each product ID, a worker thread fetches the product record into the shared
 * commTemp, and mHandler then loads its page URL into a WebView. MyWebViewClient injects a script
 * that reports the page's video source through the local_obj bridge. That source is stored in path
 * and played by the Vitamio VideoView. Errors, page failures and completion all feed
 * playNextVideo, which walks productIds and fetches further list pages, wrapping to page 1 after
 * the last. Pressing OK pauses playback and opens a popup with buy, collect, detail, next and exit
 * actions.
 */
package com.telvozo.tv_shopping.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.telvozo.tv_shopping.R;
import com.telvozo.tv_shopping.adapter.DetailListAdapter;
import com.telvozo.tv_shopping.entity.CommodityInfo;
import com.telvozo.tv_shopping.entity.PlayList;
import com.telvozo.tv_shopping.net.AsyncImageLoader;
import com.telvozo.tv_shopping.net.NetHelper;
import com.telvozo.tv_shopping.util.CommonUtil;
import com.telvozo.tv_shopping.util.DataHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered in play() as the player's info and buffering listener, so onInfo and
 * onBufferingUpdate drive the loading overlay and its rate and percent text.
 */
public class VideoViewActivity extends Activity implements OnInfoListener, OnBufferingUpdateListener {
	private VideoView mVideoView;
	private AudioManager mAudioManager;
	private WebView mWebView;
	private LayoutInflater mInflater;
	private MediaController mController;
	private PopupWindow popupWindow;
	private TextView tv_comm_title, tv_price_int, tv_price_decimal, tv_product, downloadRateView, loadRateView, tv_toast;
	private ImageView iv_store_type, iv_loading;
	private View popupWindowView;
	private AsyncImageLoader loader;
	private LinearLayout ll_bottom_float, ll_loading;
	private Button bt_float_focus;
	private ImageButton ib_collect;
	/** 快进快退的步长（毫秒） */
	private static long SPEEDING = 1000;
	private PlayList playList;
	private Uri uri;
	/**
	 * Pixel sizes read from dimension resources in init(), used by setFocusLacation to grow and
	 * offset the focus highlight; top, left and floatWidth/floatHeight are loaded but not read by
	 * the methods here.
	 */
	private int top, left, floatWidth, floatHeight, floatSizePlus, floatMarginPlus, videoType = 0;
	private String path = "";
	private Resources mRes;
	private NetHelper mNetHelper;
	/**
	 * Message codes for mHandler; worker threads and the JavaScript bridge post these so UI work
	 * runs on the main thread.
	 */
	private static final int SUCCESS = 0, COLLECT_SUCCESS = 1, LOAD_PLAY_URL = 2, NET_ERROR = 3, LOAD_NEXTPAGE_SUCCESS = 4, LOAD_NEXTPAGE_FAILED = 5;
	/** Indicate current index of ProductIds list. */
	private static int currentIndex = -1;
	private static final String TAG = "VideoView";
	/**
	 * isInit limits the LOAD_PLAY_URL loading overlay to the first product; floatIsShowing stops a
	 * buffering end from resuming playback while the popup is open.
	 */
	private boolean isInit = true, floatIsShowing = false;
	/** videoview出错，需要重新加载的次数计数器 */
	public static int videoviewErrorCount;
	public int webviewErrorCount = 0;
	/**
	 * Written by the loadUrl worker thread before it posts LOAD_PLAY_URL; every later step reads
	 * the current product from here. It stays null if the fetch returned null.
	 */
	private static CommodityInfo commTemp;
	/** Handler class to send the handle messages. */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by showSource once the page script returns a source; plays it, arms the
			// play-count timer and records history unless the list's cid is 2.
			case SUCCESS:
				play();
				count(commTemp.getId());
				// 非电影，已看记录展示
				if (playList.getCid() != 2) {
					DataHelper.saveHistoryList(getApplicationContext(), commTemp, "HistoryList");
				}
				break;
			// Loads the product page into the WebView; onPageFinished then extracts the video
			// source. A null record is treated as lost and skipped with two toasts.
			case LOAD_PLAY_URL:
				if (commTemp != null) {
					mWebView.loadUrl(commTemp.getVideoUrl());
					if (isInit) {
						showLoading(mRes.getString(R.string.hint_play_loading));
						isInit = false;
					}
					tv_product.setText(commTemp.getName());
					showBottom(commTemp);
				} else {
					Toast.makeText(getApplicationContext(), mRes.getString(R.string.hint_resource_lost), Toast.LENGTH_SHORT).show();
					Toast.makeText(getApplicationContext(), mRes.getString(R.string.hint_play_next01), Toast.LENGTH_SHORT).show();
					playNextVideo();
				}

				break;
			// A new page of products replaces productIds, and the first entry plays; playNextVideo
			// has already reset currentIndex to 0 before requesting the page.
			case LOAD_NEXTPAGE_SUCCESS:
				List<CommodityInfo> nextList = (List<CommodityInfo>) msg.obj;
				Log.i("\ufffd?\ufffd?\u9875\ufffd?\ufffd\ufffd?????\u8f7d\ufffd?????", "\ufffd?\ufffd?\u9875\ufffd?\ufffd\ufffd?????\u8f7d\ufffd?????");
				int[] pIds = new int[nextList.size()];
				for (int i = 0; i < nextList.size(); i++) {
					pIds[i] = nextList.get(i).getId();
				}
				playList.setProductIds(pIds);
				loadUrl(pIds[0]);
				break;
			// The failed page is passed over: the next page is requested, wrapping from maxPage
			// back to 1, so a run of failures keeps cycling through pages.
			case LOAD_NEXTPAGE_FAILED:
				Log.i("\ufffd?\ufffd?\u9875\ufffd?\ufffd\ufffd??\u5931\u8d25\ufffd?\u6b63\ufffd?\ufffd\ufffd??\u8f7d\ufffd??\ufffd?\ufffd?", "\ufffd?\ufffd?\u9875\ufffd?\ufffd\ufffd??\u5931\u8d25\ufffd?\u6b63\ufffd?\ufffd\ufffd??\u8f7d\ufffd??\ufffd?\ufffd?");
				Toast.makeText(getApplicationContext(), mRes.getString(R.string.hint_resource_lost), Toast.LENGTH_SHORT).show();
				Toast.makeText(getApplicationContext(), mRes.getString(R.string.hint_play_next01), Toast.LENGTH_SHORT).show();
				// Example: with pageNum 5 of maxPage 5 the request goes to page 1; with pageNum 2
				// it goes to page 3.
				if (playList.getPageNum() == playList.getMaxPage()) {
					playList.setPageNum(1);
					loadNextPage(1);
				} else {
					playList.setPageNum(playList.getPageNum() + 1);
					loadNextPage(playList.getPageNum());
				}
				break;
			}
		}
	};
	/**
	 * isPlaying mirrors the pause state for the OK key; exitFlag arms the double-press back exit;
	 * isCounting gates the count timer; isRotating keeps the spinner animation from restarting.
	 */
	private boolean isPlaying = true, exitFlag = false, isCounting = true, isRotating = false;
	/** 播放计数的定时器，换视频或退出时取消 */
	private Timer countTimer;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// When the Vitamio native libraries are not ready, the checker returns false and no setup
		// runs here.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		mRes = getResources();
		mInflater = LayoutInflater.from(this);
		mNetHelper = new NetHelper(VideoViewActivity.this);
		loader = new AsyncImageLoader(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setContentView(R.layout.videobuffer);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		// The page is only parsed by script for its video source, so JavaScript is on and
		// automatic image loading is off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setUserAgentString("Mozilla/5.0 (iPod touch; CPU iPhone OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53");
		// Exposes InJavaScriptLocalObj to page scripts as window.local_obj, the name the injected
		// scripts in MyWebViewClient call.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		mWebView.setWebViewClient(new MyWebViewClient());
		
		init();

		// The PlayList extra supplies the product IDs, starting index, order, cid and paging; a
		// missing extra would fail right here.
		playList = (PlayList) getIntent().getSerializableExtra("PlayList");
		currentIndex = playList.getIndex();
		loadUrl(playList.getProductIds()[currentIndex]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计播放时间。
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
		// Stops the periodic play-count task so it no longer polls the player after the screen is
		// gone.
		if (countTimer != null) {
			countTimer.cancel();
		}
	}

	private void init() {
		mVideoView = (VideoView) findViewById(R.id.buffer);
		left = (int) mRes.getDimension(R.dimen.float_float_margin_left);
		top = (int) mRes.getDimension(R.dimen.float_float_margin_top);
		floatWidth = (int) mRes.getDimension(R.dimen.float_float_width);
		floatHeight = (int) mRes.getDimension(R.dimen.float_float_height);
		floatSizePlus = (int) mRes.getDimension(R.dimen.float_float_size_plus);
		floatMarginPlus = (int) mRes.getDimension(R.dimen.float_float_margin_plus);
		ll_bottom_float = (LinearLayout) findViewById(R.id.ll_bottom_float);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_product = (TextView) findViewById(R.id.tv_product);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		iv_store_type = (ImageView) findViewById(R.id.iv_store_type);
		tv_comm_title = (TextView) findViewById(R.id.tv_comm_title);
		tv_price_int = (TextView) findViewById(R.id.tv_price_int);
		tv_price_decimal = (TextView) findViewById(R.id.tv_price_decimal);

		
		//获得焦点时显示加载提示
		iv_loading.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					showLoading(mRes.getString(R.string.hint_play_loading));
				}
			}
		});
		// Giving the loading image focus here lets the listener above show the loading overlay as
		// the screen opens.
		iv_loading.requestFocus();
	}

	/**
	 * Starts the per-product pipeline: fetch on a background thread, then hand over to the main
	 * thread through LOAD_PLAY_URL.
	 */
	private void loadUrl(final int id) {
		videoviewErrorCount = 0;// 新的商品，清除错误计数器
		// The network fetch runs off the main thread; commTemp is assigned before the message is
		// sent, so the handler sees the new record.
		new Thread() {
			public void run() {
				commTemp = mNetHelper.loadCommById(id);
				mHandler.sendEmptyMessage(LOAD_PLAY_URL);
			};
		}.start();
	}

	/** 重新加载当前视频页面，超次数后直接跳下一个视频 */
	private void reloadOrSkip() {
		// Pre-increment means two retries: counts 1 and 2 reload the page, count 3 skips. The
		// count restarts at 0 when the next product loads through loadUrl.
		if (++videoviewErrorCount > 2) {
			playNextVideo();
		} else {
			mHandler.sendEmptyMessage(LOAD_PLAY_URL);
		}
	}

	/**
	 * Acts on the source string set by showSource: a missing source re-parses the page up to twice
	 * before skipping, otherwise the URI is handed to the player with fresh listeners.
	 */
	private void play() {
		mVideoView.setVideoChroma(MediaPlayer.VIDEOCHROMA_RGB565);
		if (path == "") {
			Toast.makeText(this, "当前视频不存在，正在加载下一个", Toast.LENGTH_SHORT).show();
			// 超次数解析失败后，直接跳下一个视频
			videoviewErrorCount++;
			if (videoviewErrorCount > 2) {
				Log.i("videoviewErrorCount=", videoviewErrorCount + "--1");
				videoviewErrorCount = 0;
				playNextVideo();
			} else {// 未超出次数，继续解析该视频
				mWebView.loadUrl(commTemp.getVideoUrl());
			}

		} else {
			try {
				// Same retry rule as reloadOrSkip but inline: the third failed parse resets the
				// counter and moves on; earlier failures reload commTemp's page so the script runs
				// again.
				if (path == null || "".equals(path)) {
					// 超次数解析失败后，直接跳下一个视频
					videoviewErrorCount++;
					Log.i("videoviewErrorCount2=", videoviewErrorCount + "--2");
					if (videoviewErrorCount > 2) {
						videoviewErrorCount = 0;
						playNextVideo();
					} else {// 未超出次数，继续解析该视频
						mWebView.loadUrl(commTemp.getVideoUrl());
					}
				} else {
					// A new MediaController and new listeners are attached for each source,
					// because play() runs once per successful parse.
					uri = Uri.parse(path);
					mVideoView.setVideoURI(uri);
					mController = new MediaController(this);
					mVideoView.setMediaController(mController);
					mVideoView.requestFocus();
					mVideoView.setOnInfoListener(this);
					mVideoView.setOnBufferingUpdateListener(this);
					// Finishing a video advances the queue the same way the popup's next button
					// does.
					mVideoView.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i("t=", "?????\ufffd\ufffd?????");
							playNextVideo();
						}
					});
					// 设置播放速度为1。
					mVideoView.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							mediaPlayer.setPlaybackSpeed(1.0f);
						}
					});
					// Player errors close the shared error dialog and reuse the reload-or-skip
					// count, so a source that keeps failing is dropped after its third error.
					mVideoView.setOnErrorListener(new OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							CommonUtil.closeErrorDialog();
							reloadOrSkip();
							return false;
						}
					});
				}
			} catch (Exception e) {
				// Any exception while setting up the source counts as one failed parse under the
				// same three-strike rule.
				e.printStackTrace();
				// 超次数解析失败后，直接跳下一个视频
				videoviewErrorCount++;
				if (videoviewErrorCount > 2) {
					Log.i("videoviewErrorCount3=", videoviewErrorCount + "--3");
					videoviewErrorCount = 0;
					playNextVideo();
				} else {// 未超出次数，继续解析该视频
					mWebView.loadUrl(commTemp.getVideoUrl());
				}
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// 开始缓存，暂停播放
			try {
				// Pausing can throw if the player is in a bad state; the overlay is shown
				// regardless.
				mVideoView.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showLoading(mRes.getString(R.string.hint_play_loading));
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// 缓存完成，继续播放
			// 隐藏播放物品名称view
			tv_product.setVisibility(View.GONE);
			// Resuming also clears the seek mode set by the arrow keys and hides the controller.
			mVideoView.start();
			mController.setmSpeeding(false);
			mController.hide();
			hideLoading();
			isPlaying = true;
			// The popup pauses playback, so a buffering end that arrives while it is open must
			// pause again and keep isPlaying false.
			if (floatIsShowing) {
				mVideoView.pause();
				isPlaying = false;
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// 显示 下载速度
			downloadRateView.setText(" " + extra + "kb/s" + " ");
			break;
		}
		// Returning true marks every info event as handled.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Percent from the player, shown next to the download rate in the loading overlay.
		loadRateView.setText(percent + "%");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// OK toggles playback; pausing also opens the shopping popup, while resuming only restarts
		// the video.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			Log.i("t=", "OK???");
			try {
				if (isPlaying) {
					mVideoView.pause();
					isPlaying = false;
					showPopFloat();
				} else {
					mVideoView.start();
					isPlaying = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// Up and down change media volume with the system UI; these cases and left/right return
		// early, so they leave exitFlag as it is.
		case KeyEvent.KEYCODE_DPAD_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		// Left and right put the controller into seek mode; the position only moves here while
		// paused, by SPEEDING milliseconds.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			try {
				// Tracking the press is what lets the system deliver onKeyLongPress for this key.
				event.startTracking();
				if (!mController.ismSpeeding()) {
					mController.setmSpeeding(true);
				}
				// 暂停状态进行快进快退。
				if (!isPlaying) {
					// Seeking back only when more than one step remains keeps the target above
					// zero; with a 1000 ms step at 800 ms nothing happens.
					long posTmp = mVideoView.getCurrentPosition();
					if (posTmp > SPEEDING) {
						mVideoView.seekTo(posTmp - SPEEDING);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			try {
				event.startTracking();
				if (!mController.ismSpeeding()) {
					mController.setmSpeeding(true);
				}
				// 暂停状态进行快进快退。
				if (!isPlaying) {
					long posTmp = mVideoView.getCurrentPosition();
					// Seeking forward is skipped when the step would reach or pass the duration.
					if (posTmp + SPEEDING < mVideoView.getDuration()) {
						mVideoView.seekTo(posTmp + SPEEDING);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		// Back exits only on a second press; the first press shows a hint and arms exitFlag, and
		// stopPlayback runs before the default back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (exitFlag) {
				if (mVideoView != null) {
					mVideoView.stopPlayback();
				}
				return super.onKeyDown(keyCode, event);
			} else {
				exitFlag = true;
				Toast.makeText(getApplicationContext(), mRes.getString(R.string.hint_back_confirm_video), Toast.LENGTH_SHORT).show();
				return true;
			}
		} else {
			// Any other key that reaches this point disarms the pending back exit.
			exitFlag = false;
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press on either arrow pauses and enlarges the step to 1/200 of the duration, e.g.
		// 600000 ms gives 3000 ms per press. Because the field is static, the larger step also
		// applies to later videos.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			try {
				mVideoView.pause();
				isPlaying = false;
				// A zero or negative duration, before the player knows the length, keeps the
				// previous step.
				long du = mVideoView.getDuration();
				if (du > 0)
					SPEEDING = du / 200;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Releasing the arrow leaves seek mode; mController is null until the first source has
			// been played.
			if (mController != null)
				mController.setmSpeeding(false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void count(final int pid) {
		// Each product restarts counting; the old timer is cancelled so only one task reports at a
		// time.
		isCounting = true;
		if (countTimer != null) {
			countTimer.cancel();
		}
		countTimer = new Timer();
		// First check after 30000 ms, then every 7000 ms, on the Timer's own thread.
		countTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (isCounting) {
					long posTmp = mVideoView.getCurrentPosition();
					long durantion = mVideoView.getDuration();
					// Integer per-mille of progress must exceed 3, i.e. reach 4/1000: with a
					// 600000 ms video, position 2400 ms gives 2400000/600000 = 4 and passes.
					if (durantion > 0 && posTmp * 1000 / durantion > 3) {
						// The task stops only when the server accepts the count; a failed report
						// is retried on the next tick.
						if (mNetHelper.playCount(pid)) {
							Log.i("??????\ufffd?\u8ba1\ufffd????\ufffd\ufffd?\ufffd\ufffd??", "??????\ufffd?\u8ba1\ufffd????\ufffd\ufffd?\ufffd\ufffd??");
							isCounting = false;
							cancel();
						}
					}
				}
			}
		}, 30000, 7000);
	}

	private void showLoading(String title) {
		// Shows the product name and resets the rate and percent text to zero on every call.
		tv_product.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.VISIBLE);
		if (commTemp != null)
			tv_product.setText(commTemp.getName());
		downloadRateView.setText("0kb/s");
		loadRateView.setText("0%");
		// isRotating guards the spinner so repeated calls do not restart its animation;
		// hideLoading clears it.
		if (!isRotating) {
			isRotating = true;
			iv_loading.setVisibility(View.VISIBLE);
			Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			iv_loading.startAnimation(operatingAnim);
		}

	}

	private void hideLoading() {
		// Clearing the flag lets the next showLoading start the spinner again.
		isRotating = false;
		iv_loading.clearAnimation();
		iv_loading.setVisibility(View.GONE);
		downloadRateView.setText("0kb/s");
		loadRateView.setText("0%");
		ll_loading.setVisibility(View.GONE);
	}

	/**
	 * 显示标题、logo、价格
	 * 
	 * @param commTemp
	 */
	private void showBottom(CommodityInfo commTemp) {
		ll_bottom_float.setVisibility(View.VISIBLE);
		tv_comm_title.setText(commTemp.getName());
		// 展示商家logo
		switch (commTemp.getStoreType()) {
		case 1:
			iv_store_type.setBackgroundResource(R.drawable.logo_taobao);
			break;
		case 2:
			iv_store_type.setBackgroundResource(R.drawable.logo_number_one);
			break;
		case 3:
			iv_store_type.setBackgroundResource(R.drawable.logo_jd);
			break;
		case 4:
			iv_store_type.setBackgroundResource(R.drawable.logo_tmall);
			break;
		case 5:
			iv_store_type.setBackgroundResource(R.drawable.logo_suning);
			break;
		}
		// Below 10000 the price is split into integer and two-digit cents: 12.05 becomes "12." and
		// round(0.05 * 100) = 5, shown as "05". Store types outside 1 to 5 above leave the logo
		// unchanged.
		if (commTemp.getPrice() < 10000) {
			tv_price_int.setText(((int) commTemp.getPrice()) + ".");
			// The float cast and rounding absorb binary fraction error, so 19.99 yields 99 rather
			// than 98.
			int i = Math.round((float) (commTemp.getPrice() - (int) commTemp.getPrice()) * 100f);
			tv_price_decimal.setText(i < 10 ? "0" + i : i + "");
		} else {
			// From 10000 up the price is shown in units of ten thousand with one decimal, e.g.
			// 25000 shows "2.5" followed by the hint_wan text.
			DecimalFormat df = new DecimalFormat("###.0");
			tv_price_int.setText((df.format(commTemp.getPrice() / 10000)) + "");
			tv_price_decimal.setText(mRes.getString(R.string.hint_wan));
		}
	}

	private static float widthBefore, heightBefore;
	private static int xBefore, yBefore;

	/**
	 * This action can enlarge the button. and do a scale animation and move
	 * animation at the same time.
	 * 
	 * @param x
	 *            Current focus position x
	 * @param y
	 *            Current focus position y
	 * @param width
	 *            Current focus's width
	 * @param height
	 *            Current focus's height
	 */
	private void setFocusLacation(int x, int y, int width, int height) {
		// Moves the popup's focus highlight to the newly focused button, growing it by
		// floatSizePlus and shifting it up-left by floatMarginPlus. The start geometry comes from
		// the statics that the last focus-loss callback stored.
		int finalWidth = width + floatSizePlus;
		int finalHeight = height + floatSizePlus;
		widthBefore += floatSizePlus;
		heightBefore += floatSizePlus;
		x -= floatMarginPlus;
		y -= floatMarginPlus;
		xBefore -= floatMarginPlus;
		yBefore -= floatMarginPlus;
		// The start values are the stored geometry with the same growth and offset applied, so
		// start and end are measured on the same basis.
		ValueAnimator scaleAnimatorX = ObjectAnimator.ofInt(bt_float_focus, "width", (int) widthBefore, finalWidth);
		ValueAnimator scaleAnimatorY = ObjectAnimator.ofInt(bt_float_focus, "height", (int) heightBefore, finalHeight);
		final ValueAnimator transAnimatorX = ObjectAnimator.ofFloat(bt_float_focus, "x", xBefore, x);
		final ValueAnimator transAnimatorY = ObjectAnimator.ofFloat(bt_float_focus, "y", yBefore, y);
		AnimatorSet animatorSet = new AnimatorSet();
		// Width, height and both coordinates animate together over 170 ms with a strong
		// deceleration.
		animatorSet.play(scaleAnimatorY).with(scaleAnimatorX).with(transAnimatorY).with(transAnimatorX);
		animatorSet.setDuration(170);
		animatorSet.setInterpolator(new DecelerateInterpolator(3f));
		animatorSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Makes the highlight visible once it has arrived, if the layout started it
				// hidden.
				if (bt_float_focus.getVisibility() == View.INVISIBLE)
					bt_float_focus.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animatorSet.start();
	}

	/**
	 * 收藏成功或取消收藏的toast
	 * 
	 * @param collectFlag
	 */
	private void showCollectToast(boolean collectFlag) {
		// Builds a centred custom toast and, in the same step, flips the collect state, storage
		// and button image.
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		View v = mInflater.inflate(R.layout.video_float_collect_toast, null);
		tv_toast = (TextView) v.findViewById(R.id.tv_toast);
		// The tag holds the state read when the popup opened: true means already collected, so
		// this press removes it; otherwise it is saved under the CollectList key. The tag then
		// flips so the next press does the reverse.
		if (collectFlag) {// 取消收藏
			DataHelper.removeCollect(getApplicationContext(), commTemp, "CollectList");
			ib_collect.setTag(false);
			ib_collect.setBackgroundResource(R.drawable.float_collect);
			tv_toast.setText(mRes.getString(R.string.hint_collect_cancel));
		} else {// 收藏成功
			DataHelper.saveHistoryList(getApplicationContext(), commTemp, "CollectList");
			ib_collect.setTag(true);
			ib_collect.setBackgroundResource(R.drawable.float_collect_success);
			tv_toast.setText(mRes.getString(R.string.hint_collect_success));
		}

		toast.setView(v);
		toast.show();
	}

	/**
	 * 显示二维码
	 */
	private void showQRImage(String code) {
		View v = mInflater.inflate(R.layout.video_float_qr_image, null);
		// A full-screen focusable popup over the video; the logo image stays empty for store types
		// outside 1 to 5.
		final PopupWindow qrWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		qrWindow.setBackgroundDrawable(new BitmapDrawable());
		qrWindow.showAtLocation((View) findViewById(R.id.buffer), Gravity.NO_GRAVITY, 0, 0);
		popupWindow.setFocusable(true);
		qrWindow.setAnimationStyle(R.anim.custom_activity_in);
		qrWindow.update();
		Bitmap qrbmp;
		ImageView iv = (ImageView) v.findViewById(R.id.iv_qr);
		ImageView iv_qr_type = (ImageView) v.findViewById(R.id.iv_qr_type);
		// 展示商家logo
		switch (commTemp.getStoreType()) {
		case 1:
			iv_qr_type.setImageResource(R.drawable.qr_taobao);
			break;
		case 2:
			iv_qr_type.setImageResource(R.drawable.qr_number_one);
			break;
		case 3:
			iv_qr_type.setImageResource(R.drawable.qr_jd);
			break;
		case 4:
			iv_qr_type.setImageResource(R.drawable.qr_tmall);
			break;
		case 5:
			iv_qr_type.setImageResource(R.drawable.qr_suning);
			break;
		}
		// The QR image encodes the given string, the product's store URL; if encoding throws, the
		// popup shows with no code.
		try {
			qrbmp = DataHelper.Create2DCode(getApplicationContext(), null, code, 1);
			Log.i("qrcode=", code);
			iv.setImageBitmap(qrbmp);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示详情
	 */
	private void showDetail() {
		// Opens a full-screen popup listing the product's detail strings; a null or empty array
		// leaves the list without an adapter.
		View v = mInflater.inflate(R.layout.video_float_detail, null);
		PopupWindow detailWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		detailWindow.setBackgroundDrawable(new BitmapDrawable());
		detailWindow.showAtLocation((View) findViewById(R.id.buffer), Gravity.NO_GRAVITY, 0, 0);
		detailWindow.setAnimationStyle(R.anim.custom_activity_in);
		detailWindow.update();
		ListView lv_detail = (ListView) v.findViewById(R.id.lv_detail);
		String[] detail = commTemp.getDetails();
		if (detail != null && detail.length != 0) {
			lv_detail.setAdapter(new DetailListAdapter(getApplicationContext(), detail));
		}
	}

	private void playNextVideo() {
		// Stops counting, advances currentIndex and halts both the page load and the player before
		// the next product loads.
		isCounting = false;
		// 播放下一个
		currentIndex++;
		try {
			mWebView.stopLoading();
			mVideoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("t=", "currentIndex=" + currentIndex + "---length=" + playList.getProductIds().length + "---cid=" + playList.getCid());
		// Within the current page the next ID loads directly, e.g. index 3 of 4 IDs is still
		// valid, while index 4 is past the end.
		if (currentIndex <= playList.getProductIds().length - 1) {
			Log.i("t=", "\u6b63\ufffd?\ufffd\ufffd??\u8f7d\ufffd??\ufffd?\ufffd?");
			loadUrl(playList.getProductIds()[currentIndex]);
		} else {
			// Past the end, the index restarts at 0 and the next page's IDs arrive later through
			// LOAD_NEXTPAGE_SUCCESS.
			currentIndex = 0;
			Log.i("playList.getOrder()", "playList.getOrder()=" + playList.getOrder());
			// Lists with order "remmand" are not paged, so they restart from their first ID.
			if ("remmand".equals(playList.getOrder())) {// 众惠推荐到头了，从第一个重新加载
				Log.i("t=", "\u6b63\ufffd?\ufffd\ufffd????\ufffd\ufffd??\u9875\ufffd??\ufffd?\ufffd?");
				loadUrl(playList.getProductIds()[0]);
			} else if (playList.getPageNum() >= playList.getMaxPage()) {// 已经是尾页，重新加载首页
				Log.i("t=", "\u5df2\ufffd?\ufffd\u5c3e\u9875\ufffd??\u6b63\ufffd?\ufffd\ufffd??\u8f7d\ufffd??\ufffd?\ufffd?");
				// At or past maxPage the paging wraps to page 1; otherwise the following page is
				// requested.
				playList.setPageNum(1);
				loadNextPage(1);
			} else {
				Log.i("t=", "\u6b63\ufffd?\ufffd\ufffd??\u8f7d\ufffd??\ufffd?\ufffd?");
				playList.setPageNum(playList.getPageNum() + 1);
				loadNextPage(playList.getPageNum());
			}
		}
		// The overlay uses the play-next hint text and its counters are reset while the new
		// product loads.
		showLoading(mRes.getString(R.string.hint_play_next02));
		loadRateView.setText("0%");
		downloadRateView.setText("0kb/s");
	}

	/**
	 * Fetches one list page on a background thread with the list's order and cid, then reports
	 * success with the list or failure with a null result through mHandler.
	 */
	private void loadNextPage(final int pageNumTemp) {
		new Thread() {
			public void run() {
				List<CommodityInfo> temp = mNetHelper.loadCommList(playList.getOrder(), playList.getCid(), pageNumTemp);
				Message msg = mHandler.obtainMessage();
				if (temp != null) {
					msg.obj = temp;
					msg.what = LOAD_NEXTPAGE_SUCCESS;
				} else {
					msg.what = LOAD_NEXTPAGE_FAILED;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 弹出悬浮窗
	 */
	private void showPopFloat() {
		// The flag is set before anything else so a buffering end that arrives while the popup is
		// opening keeps the video paused.
		floatIsShowing = true;
		if (mVideoView.isPlaying()) {
			isPlaying = false;
			mVideoView.pause();
		}
		popupWindowView = mInflater.inflate(R.layout.video_float_main, null);
		popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation((View) findViewById(R.id.buffer), Gravity.NO_GRAVITY, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.anim.custom_activity_in);
		popupWindow.update();
		bt_float_focus = (Button) popupWindowView.findViewById(R.id.bt_float_focus);
		ib_collect = (ImageButton) popupWindowView.findViewById(R.id.ib_collect);
		TextView tv_title = (TextView) popupWindowView.findViewById(R.id.tv_title);
		TextView tv_collect = (TextView) popupWindowView.findViewById(R.id.tv_collect);
		TextView tv_price_int = (TextView) popupWindowView.findViewById(R.id.tv_price_int);
		TextView tv_price_decimal = (TextView) popupWindowView.findViewById(R.id.tv_price_decimal);
		// The collect button's image and tag come from stored collect data, and
		// FloatOnClickListener reads the tag later.
		if (DataHelper.checkCollect(getApplicationContext(), commTemp, "CollectList")) {
			ib_collect.setBackgroundResource(R.drawable.float_collect_success);
			ib_collect.setTag(true);
		} else {
			ib_collect.setBackgroundResource(R.drawable.float_collect);
			ib_collect.setTag(false);
		}
		tv_title.setText(commTemp.getName());
		// Same price split as showBottom, written to the popup's own price views.
		if (commTemp.getPrice() < 10000) {
			tv_price_int.setText(((int) commTemp.getPrice()) + ".");
			int i = Math.round((float) (commTemp.getPrice() - (int) commTemp.getPrice()) * 100f);
			tv_price_decimal.setText(i < 10 ? "0" + i : i + "");
		} else {
			DecimalFormat df = new DecimalFormat("###.0");
			tv_price_int.setText((df.format(commTemp.getPrice() / 10000)) + "");
			tv_price_decimal.setText(mRes.getString(R.string.hint_wan));
		}
		tv_collect.setText(commTemp.getPlayCount() + "");
		final ImageView iv_image = (ImageView) popupWindowView.findViewById(R.id.iv_image);

		// 设置众惠商品展示图
		loader.downloadImage(commTemp.getIconBigUrl(), true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A failed image download shows the placeholder drawable instead.
				Drawable remmandIcon;
				if (bitmap != null) {
					remmandIcon = new BitmapDrawable(bitmap);
				} else {
					remmandIcon = mRes.getDrawable(R.drawable.replace);
				}
				iv_image.setBackgroundDrawable(remmandIcon);
			}
		});

		// Closing the popup by any route resumes playback and clears floatIsShowing.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				isPlaying = true;
				mVideoView.start();
				floatIsShowing = false;
			}
		});

		ImageButton ib_buy = (ImageButton) popupWindowView.findViewById(R.id.ib_buy);
		ImageButton ib_play = (ImageButton) popupWindowView.findViewById(R.id.ib_play);
		ImageButton ib_cancel = (ImageButton) popupWindowView.findViewById(R.id.ib_cancel);
		ImageButton ib_next = (ImageButton) popupWindowView.findViewById(R.id.ib_next);
		ImageButton ib_detail = (ImageButton) popupWindowView.findViewById(R.id.ib_detail);
		// 设置按钮监听器
		ib_buy.setOnClickListener(new FloatOnClickListener());
		// One listener class handles every popup button and dispatches on the view ID.
		ib_play.setOnClickListener(new FloatOnClickListener());
		ib_cancel.setOnClickListener(new FloatOnClickListener());
		ib_next.setOnClickListener(new FloatOnClickListener());
		ib_collect.setOnClickListener(new FloatOnClickListener());
		ib_detail.setOnClickListener(new FloatOnClickListener());
		// 设置焦点监听器
		ib_buy.setOnFocusChangeListener(new FloatOnFocusListener());
		ib_play.setOnFocusChangeListener(new FloatOnFocusListener());
		ib_cancel.setOnFocusChangeListener(new FloatOnFocusListener());
		ib_next.setOnFocusChangeListener(new FloatOnFocusListener());
		ib_collect.setOnFocusChangeListener(new FloatOnFocusListener());
		ib_detail.setOnFocusChangeListener(new FloatOnFocusListener());
	}

	/**
	 * Handles popup button presses; cancel and play dismiss the popup, and the dismiss listener
	 * then restarts playback.
	 */
	private class FloatOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Cancel closes the popup and the activity; play only dismisses; next advances the
			// queue, then dismisses; buy, collect and detail open their views on top of the popup.
			switch (v.getId()) {
			case R.id.ib_cancel:
				popupWindow.dismiss();
				finish();
				break;
			case R.id.ib_collect:
				// The tag was set to a Boolean in showPopFloat and is updated on each toggle.
				boolean collectFlag = (Boolean) ib_collect.getTag();
				showCollectToast(collectFlag);
				break;
			case R.id.ib_buy:
				showQRImage(commTemp.getStoreUrl());
				break;
			case R.id.ib_play:
				popupWindow.dismiss();
				break;
			case R.id.ib_next:
				playNextVideo();
				popupWindow.dismiss();
				break;
			case R.id.ib_detail:
				showDetail();
				break;
			}
		}
	}

	/**
	 * Stores a button's geometry when it loses focus, and animates the highlight from that
	 * geometry when another button gains focus.
	 */
	private class FloatOnFocusListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The new button's position inside the popup layout becomes the highlight's target.
			if (hasFocus) {
				int l = v.getLeft();
				int t = v.getTop();
				int w = v.getWidth();
				int h = v.getHeight();
				setFocusLacation(l, t, w, h);
			} else {
				xBefore = v.getLeft();
				yBefore = v.getTop();
				widthBefore = v.getWidth();
				heightBefore = v.getHeight();
			}
		}
	}

	/**
	 * Bridge called by the injected page scripts through local_obj; its methods run on the
	 * WebView's JavaScript thread.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.i("HTML", html + "");
			// The source is stored, and play() is reached through mHandler so the player is
			// touched on the main thread.
			path = html;
			mHandler.sendEmptyMessage(SUCCESS);
		}

		@JavascriptInterface
		public void alert(String s) {
			Log.i("times=", s + "");
		}
	}

	/**
	 * Keeps navigation inside the WebView and, once a page finishes, injects the script that
	 * matches its host.
	 */
	final class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Redirects are loaded in the same WebView, so the page whose finish triggers
			// extraction is the final one.
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			Log.i("WebView", "onPageStarted");
			super.onPageStarted(view, url, favicon);
		};

		/**
		 * The source-extraction step: the injected script either reads the video element directly
		 * or waits for an iframe's video, then calls showSource.
		 */
		public void onPageFinished(WebView view, String url) {
			Log.i("WebView", "onPageFinished ");
			Log.i("url=", url);

			// Each of the three recognised host markers gets its own script: two read a video
			// element's src directly, and the second polls every 500 ms for an iframe, reading its
			// first video now or on the iframe's load. Any other page counts as one failure under
			// reloadOrSkip.
			if (url.contains(".youku.")) {
				// 获取youku源码。
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('youku-html5player-video').getAttribute('src'));");
			} else if (url.contains(".pptv.")) {
				// 获取pptv源码。
				view.loadUrl("javascript:function checkIframe() { var a = document.getElementsByTagName('iframe').length;window.local_obj.alert(a);if(a>0) { if(document.getElementsByTagName('iframe')[0].contentWindow.document.getElementsByTagName('video').length){window.local_obj.alert('\u5df2\ufffd?????\u8f7d\ufffd?????');window.local_obj.showSource(document.getElementsByTagName('iframe')[0].contentWindow.document.getElementsByTagName('video')[0].src);return;};window.local_obj.alert('\ufffd?\ufffd????\ufffd?');document.getElementsByTagName('iframe')[0].onload =function(){window.local_obj.showSource(document.getElementsByTagName('iframe')[0].contentWindow.document.getElementsByTagName('video')[0].src)};return ; } else {    window.setTimeout(checkIframe,500);}};checkIframe();");
			} else if (url.contains(".jd.")) {
				// 获取京东源码。
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('video')[0].src);");
			} else {
				// 其他网站的页面：重新加载，超次数后跳下一个视频
				reloadOrSkip();
			}
			super.onPageFinished(view, url);
		};
	}

}
