/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had here: the app only
 * reports its screens' resume and pause to it, and this stand-in records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
