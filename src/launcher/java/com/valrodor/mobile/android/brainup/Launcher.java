package com.valrodor.mobile.android.brainup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servers.AdServer;
import servers.LeaderboardServer;

/**
 * Starts the app the way its launcher icon does, with Robolectric as the host: the splash screen
 * fills the country table and hands over to the main page, whose views are printed. The stand-in
 * leaderboard and ad servers run on this machine, and the settings point the app at them; the
 * main page's third resume shows the promo ad.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		LeaderboardServer leaderboard = new LeaderboardServer(0);
		AdServer ads = new AdServer(0, "org.example.promoted", AppSettings.WEB_SERVICE_ADS_REQUEST_PATH, AppSettings.WEB_SERVICE_ADS_FEEDBACK_PATH);
		AppSettings.LEADERBOARD_SERVICE_URI = leaderboard.url();
		AppSettings.WEB_SERVICE_BASE_URI = ads.baseUri();
		System.out.println("Leaderboard service stand-in: " + leaderboard.url());
		System.out.println("Ad server stand-in: " + ads.baseUri());
		try {
			ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
			Waits.until(() -> splash.get().isFinishing());
			Intent next = shadowOf(splash.get()).getNextStartedActivity();
			DBHelper db = new DBHelper(splash.get());
			Cursor countries = db.getAllCountries();
			System.out.println("Splash: Country table holds " + countries.getCount() + " countries; opens " + next.getComponent().getShortClassName());
			countries.close();
			db.close();

			ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class, next).setup();
			System.out.println("Main page shows:");
			print(main.get().getWindow().getDecorView(), "  ");

			// The promo ad comes on the third resume.
			main.pause().resume().pause().resume();
			Waits.until(() -> ShadowDialog.getLatestDialog() != null);
			Dialog ad = ShadowDialog.getLatestDialog();
			System.out.println("Third resume: promo dialog \"" + shadowOf(ad).getTitle() + "\" for " + ADHelper.getDial1ADPackage());
		} finally {
			leaderboard.stop();
			ads.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() != View.NO_ID && view.getId() >= 0x7f000000) {
			String line = view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
			if (view instanceof TextView) {
				line += " \"" + ((TextView) view).getText() + "\"";
			} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
				line += " (image)";
			}
			System.out.println(indent + line);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
