/*
 * Stand-in for the Vitamio video player library's MediaPlayer: the constants and listener interfaces
 * that the app uses. It decodes nothing; the stand-in VideoView hands it to the listeners.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	public static final int VIDEOCHROMA_RGB565 = 0;

	/** Nothing is decoded, so there is nothing to speed up. */
	public void setPlaybackSpeed(float speed) {
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
