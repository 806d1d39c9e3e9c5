// Stand-in for the AdColony video ad SDK: an ad service, not rebuilt here. It keeps the calls the
// app makes and plays nothing.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
