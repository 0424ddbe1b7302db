/*
 * Stateless static helpers for the network check and the video player's error dialog.
 */
package com.telvozo.tv_shopping.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.vov.vitamio.widget.VideoView;

public class CommonUtil {

	/** 当前网络是否为已连接的 Wi-Fi **/
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network, or a connected mobile one as ShopTestBase.wifi(false) sets up,
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 关闭播放器无法播放时弹出的错误对话框 **/
	public static void closeErrorDialog() {
		Dialog dialog = VideoView.getErrorDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
