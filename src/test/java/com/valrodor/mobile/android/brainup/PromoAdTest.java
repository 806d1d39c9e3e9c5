/*
 * Checks the promo ad the main page shows on its third resume, against a local AdServer created in
 * setUp and stopped in tearDown. ADHelper is reset and the static web service base address is
 * pointed at the server before each test, since both outlive a test. One test follows a served ad
 * from request to dialog, scaled image, tap, feedback and store intent. The other shows that an
 * error answer or an unreachable server leaves ADHelper's package as "ER" and shows no dialog.
 */
package com.valrodor.mobile.android.brainup;

import static com.valrodor.mobile.android.brainup.Waits.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servers.AdServer;

@RunWith(RobolectricTestRunner.class)
public class PromoAdTest {
	AdServer ads;

	@Before
	public void setUp() throws Exception {
		ADHelper.reset();
		// Created with the app's own ad request and feedback paths, so it answers what the main
		// page sends.
		ads = new AdServer(0, "org.example.promoted", AppSettings.WEB_SERVICE_ADS_REQUEST_PATH, AppSettings.WEB_SERVICE_ADS_FEEDBACK_PATH);
		AppSettings.WEB_SERVICE_BASE_URI = ads.baseUri();
	}

	@After
	public void tearDown() {
		ads.stop();
	}

	/**
	 * setup is the first resume and two pause-resume cycles follow; no dialog may show after the
	 * second, so the ad is due only on the third.
	 */
	private static MainPageActivity resumeThreeTimes() {
		ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
		main.pause().resume();
		assertNull(ShadowDialog.getLatestDialog());
		main.pause().resume();
		return main.get();
	}

	@Test
	public void theThirdResumeShowsTheServersAdAndATapSendsFeedbackAndOpensItsListing() {
		MainPageActivity main = resumeThreeTimes();
		// The dialog appears only once the server's answer has come back, so the test waits for
		// it.
		Waits.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.ad_dialog_title), shadowOf(ad).getTitle());
		Map<String, String> request = ads.adRequests.get(0);
		assertEquals("com.valrodor.mobile.android.brainup", request.get("packageName"));
		assertEquals("dial1", request.get("typeName"));

		// The 360 x 225 image, scaled to the screen.
		DisplayMetrics metrics = main.getResources().getDisplayMetrics();
		// The image is scaled by the smaller of width/1440 and height/900, keeping its aspect
		// ratio. On a 720 x 1280 screen that is 0.5, giving 180 x 112 after truncation.
		float scale = Math.min(metrics.widthPixels / 1440f, metrics.heightPixels / 900f);
		ImageView image = ad.findViewById(R.id.adADImage);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals((int) (360 * scale), shown.getWidth());
		assertEquals((int) (225 * scale), shown.getHeight());

		image.performClick();
		assertFalse(ad.isShowing());
		assertEquals("market://details?id=org.example.promoted", shadowOf(main).getNextStartedActivity().getDataString());
		Waits.until(() -> ads.feedbacks.size() == 1);
		assertEquals("com.valrodor.mobile.android.brainup", ads.feedbacks.get(0).get("packageName"));
		assertEquals("dial1", ads.feedbacks.get(0).get("typeName"));

		// The splash screen starts the count and the ad afresh.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertNull(ADHelper.getdial1ADBitmap());
		assertEquals("", ADHelper.getDial1ADPackage());
		assertEquals(0, ADHelper.mainPageResumeCounter);
	}

	@Test
	public void anErrorOrNoServerMeansNoAd() throws Exception {
		// With no promoted package the server answers with an error.
		ads.promotedPackage = null;
		resumeThreeTimes();
		Waits.until(() -> "ER".equals(ADHelper.getDial1ADPackage()));
		advance(1000);
		assertNull(ShadowDialog.getLatestDialog());

		ADHelper.reset();
		// The socket takes a free port and is closed at once, leaving an address nothing listens
		// on.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppSettings.WEB_SERVICE_BASE_URI = "http://127.0.0.1:" + closed.getLocalPort();
		}
		resumeThreeTimes();
		Waits.until(() -> "ER".equals(ADHelper.getDial1ADPackage()));
		advance(1000);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
