// Stand-in for an AdColony video ad: an ad service, not rebuilt here. show() plays nothing.
package com.jirbo.adcolony;

public class AdColonyVideoAd {
	public AdColonyVideoAd(String zoneId) {
	}

	public void show() {
	}
}
