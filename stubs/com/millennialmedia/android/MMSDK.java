// Stand-in for the Millennial Media ad SDK: an ad service, not rebuilt here. It keeps the calls
// the app makes and serves no ads.
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {
	public static void setLogLevel(int level) {
	}

	public static void initialize(Context context) {
	}

	public static int getDefaultAdId() {
		return 1;
	}
}
