/*
 * Stand-in for the Vitamio video player library's MediaController: it shows no controls and only keeps
 * the seeking ("speeding") flag that the player screen sets and reads.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	private boolean mSpeeding;

	public MediaController(Context context) {
		super(context);
	}

	public boolean ismSpeeding() {
		return mSpeeding;
	}

	public void setmSpeeding(boolean speeding) {
		mSpeeding = speeding;
	}

	public void hide() {
		setVisibility(GONE);
	}
}
