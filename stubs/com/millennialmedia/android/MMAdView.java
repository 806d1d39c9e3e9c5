// Stand-in for the Millennial Media banner: an ad service, not rebuilt here. It is an empty view
// in the banner's place and loads no ad.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMAdView extends View {
	public MMAdView(Context context) {
		super(context);
	}

	public void setApid(String apid) {
	}

	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}

	public void setMMRequest(MMRequest request) {
	}

	public void getAd() {
	}
}
