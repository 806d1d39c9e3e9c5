package com.valrodor.mobile.android.brainup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Small helpers shared by the main page and the ad helper.
 */
public class Utils {

	/**
	 * True when the connectivity service reports a connected network.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * The smaller of the width and height rates of this screen against the default screen size,
	 * e.g. 720 x 1280 px against 1440 x 900 gives min(0.5, 1.42) = 0.5.
	 */
	public static float getScreenMinScaleRate(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float widthRate = (float) metrics.widthPixels / AppSettings.DEFAULT_SCREEN_WIDTH;
		float heightRate = (float) metrics.heightPixels / AppSettings.DEFAULT_SCREEN_HEIGHT;
		return Math.min(widthRate, heightRate);
	}
}
