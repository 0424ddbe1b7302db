/*
 * Stand-in for the Vitamio video player library (io.vov.vitamio), which can't be had here. The real
 * checker unpacks the player's native decoders; this stand-in has none to unpack and says they are there.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
