/*
 * Stand-in for the Vitamio video player library's VideoView, a renderer that can't be had here. It
 * decodes and shows nothing: it keeps the stream's URI and the listeners, opens a stream the way a
 * player reports it (prepared, buffering start, buffering done), and tracks playing, paused, position
 * and seeks over a nominal length of DURATION, after which it reports completion. A URI that it cannot
 * open (not http, https or file) goes to the OnErrorListener, and when that returns false the error
 * dialog is shown, as the real player does.
 */
package io.vov.vitamio.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	/** Nominal length of every stream, in milliseconds. */
	public static final long DURATION = 60000;

	private static Dialog sErrorDialog;

	private final MediaPlayer mPlayer = new MediaPlayer();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Uri mUri;
	private boolean mPrepared, mPlaying;
	private long mPosition, mStartedAt;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	private final Runnable mOpen = new Runnable() {
		public void run() {
			String scheme = mUri == null ? null : mUri.getScheme();
			if (!"http".equals(scheme) && !"https".equals(scheme) && !"file".equals(scheme)) {
				if (mOnErrorListener == null || !mOnErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
					sErrorDialog = new AlertDialog.Builder(getContext()).setTitle("Cannot play video")
							.setMessage(String.valueOf(mUri)).setPositiveButton("OK", null).show();
				}
				return;
			}
			mPrepared = true;
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(mPlayer);
			info(MediaPlayer.MEDIA_INFO_BUFFERING_START);
			if (mOnBufferingUpdateListener != null)
				mOnBufferingUpdateListener.onBufferingUpdate(mPlayer, 100);
			info(MediaPlayer.MEDIA_INFO_BUFFERING_END);
		}
	};

	private final Runnable mComplete = new Runnable() {
		public void run() {
			mPlaying = false;
			mPosition = DURATION;
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(mPlayer);
		}
	};

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The error dialog shown last, or null. */
	public static Dialog getErrorDialog() {
		return sErrorDialog;
	}

	private void info(int what) {
		if (mOnInfoListener != null)
			mOnInfoListener.onInfo(mPlayer, what, 0);
	}

	public void setVideoChroma(int chroma) {
	}

	public void setVideoURI(Uri uri) {
		stopPlayback();
		mUri = uri;
		mHandler.post(mOpen);
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void start() {
		if (mPrepared && !mPlaying) {
			mPlaying = true;
			mStartedAt = SystemClock.uptimeMillis();
			mHandler.postDelayed(mComplete, DURATION - mPosition);
		}
	}

	public void pause() {
		if (mPlaying) {
			mPosition = getCurrentPosition();
			mPlaying = false;
			mHandler.removeCallbacks(mComplete);
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public long getCurrentPosition() {
		if (!mPlaying)
			return mPosition;
		return Math.min(DURATION, mPosition + SystemClock.uptimeMillis() - mStartedAt);
	}

	public long getDuration() {
		return mPrepared ? DURATION : -1;
	}

	public void seekTo(long msec) {
		boolean playing = mPlaying;
		pause();
		mPosition = Math.max(0, Math.min(DURATION, msec));
		if (playing)
			start();
	}

	public void stopPlayback() {
		mHandler.removeCallbacks(mOpen);
		mHandler.removeCallbacks(mComplete);
		mPrepared = false;
		mPlaying = false;
		mPosition = 0;
	}
}
