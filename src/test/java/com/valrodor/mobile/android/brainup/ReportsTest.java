/*
 * Opens each report page the way a player does, through the main page's report dialog, against a
 * local LeaderboardServer. setUp points the static leaderboard address at the server and stores
 * one profile. The profile gets two TrueMatrix scores, 90 and 40, and one CountSpeed time of 25.5
 * s; tearDown stops the server. The rank and brain score pages combine local bests with the
 * service's ranks and store a leaderboard id on the profile. With no service they show a toast and
 * close their wait dialog, and they close it too when left mid-request. The history chart draws
 * one bar per score.
 */
package com.valrodor.mobile.android.brainup;

import static com.valrodor.mobile.android.brainup.Waits.advance;
import static com.valrodor.mobile.android.brainup.Waits.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import servers.LeaderboardServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	LeaderboardServer leaderboard;

	@Before
	public void setUp() throws Exception {
		AppSettings.selectedProfile = AppSettings.MAIN_PROFILE;
		leaderboard = new LeaderboardServer(0);
		AppSettings.LEADERBOARD_SERVICE_URI = leaderboard.url();
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.fillCountryTable();
		db.addProfile("Ann", "ann@example.org", 3, 1, 2, "", -1);
		db.addTrueMatrixScore(1, 90);
		db.addTrueMatrixScore(1, 40);
		db.addCountSpeedDuration(1, 25.5);
		db.close();
	}

	@After
	public void tearDown() {
		leaderboard.stop();
	}

	/** Opens a report from the main page's report dialog, as the player does. */
	private static <T extends Activity> T openReport(int entry, Class<T> page) {
		return reportController(entry, page).get();
	}

	/**
	 * Builds a main page, clicks the given entry in its report dialog and builds the report page
	 * from the intent the main page started, so the page gets that intent's extras. It returns the
	 * controller so a caller can drive the page's lifecycle.
	 */
	private static <T extends Activity> ActivityController<T> reportController(int entry, Class<T> page) {
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		main.findViewById(R.id.reportButtonImage).performClick();
		Dialog reports = ShadowDialog.getLatestDialog();
		reports.findViewById(entry).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(page, open).setup();
	}

	/**
	 * Ranks fill in only once the service answers, so the test waits for the first one. TMScore
	 * shows 90, the best of 90 and 40, and an unplayed game shows 999.999. The CountSpeed time
	 * appears as 25.5 and, as its goal, with three decimals.
	 */
	@Test
	public void ranksShowTheLocalBestsWithTheServiceRanksAndStoreTheNewUserId() {
		ReportsRanksPageActivity ranks = openReport(R.id.ranksReportButton, ReportsRanksPageActivity.class);
		Waits.until(() -> !text(ranks, R.id.TMRank).isEmpty());
		assertEquals("90", text(ranks, R.id.TMScore));
		assertEquals("1", text(ranks, R.id.TMRank));
		assertEquals("90", text(ranks, R.id.TMGoal));
		assertEquals("25.5", text(ranks, R.id.CSScore));
		assertEquals(String.format("%.3f", 25.5), text(ranks, R.id.CSGoal));
		assertEquals("999.999", text(ranks, R.id.RPScore));
		// One player is first everywhere: 100 points in each game.
		assertEquals("100", text(ranks, R.id.brainScoreText));
		assertEquals(100, ((ProgressBar) ranks.findViewById(R.id.BrainScoreProgress)).getProgress());
		// The wait dialog is closed once the answer has arrived.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

		DBHelper db = new DBHelper(ranks);
		int userId = db.getProfile(1).getAsInteger("InternationalID");
		// The service assigns a positive id, which replaces the -1 stored in setUp.
		assertTrue(userId > 0);
		// A known user keeps the id.
		ReportsRanksPageActivity again = openReport(R.id.ranksReportButton, ReportsRanksPageActivity.class);
		Waits.until(() -> !text(again, R.id.TMRank).isEmpty());
		// A profile that already has an id keeps it on the next request.
		assertEquals(userId, (int) db.getProfile(1).getAsInteger("InternationalID"));
		db.close();
	}

	/**
	 * With one player known to the service, every area score is 100 and every rank 1, and the page
	 * stores a leaderboard id as well.
	 */
	@Test
	public void brainScoresShowTheAreaScoresAndRanks() {
		ReportsBrainScoresPageActivity scores = openReport(R.id.brainscoresReportButton, ReportsBrainScoresPageActivity.class);
		Waits.until(() -> !text(scores, R.id.bsOverallRankTextView).isEmpty());
		int[] scoreViews = {R.id.bsOverallScoreTextView, R.id.bsMemoryScoreTextView, R.id.bsSpeedScoreTextView, R.id.bsFlexScoreTextView, R.id.bsProblemScoreTextView};
		int[] rankViews = {R.id.bsOverallRankTextView, R.id.bsMemoryRankTextView, R.id.bsSpeedRankTextView, R.id.bsFlexRankTextView, R.id.bsProblemRankTextView};
		for (int i = 0; i < scoreViews.length; i++) {
			assertEquals("100", text(scores, scoreViews[i]));
			assertEquals("1", text(scores, rankViews[i]));
		}
		assertEquals(100, ((ProgressBar) scores.findViewById(R.id.bsMemoryProgress)).getProgress());
		assertTrue(new DBHelper(scores).getProfile(1).getAsInteger("InternationalID") > 0);
	}

	@Test
	public void withNoServiceBothPagesSaySoAndCloseTheirWait() throws Exception {
		// The closed socket leaves a port nothing listens on, so both pages' requests fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppSettings.LEADERBOARD_SERVICE_URI = "http://127.0.0.1:" + closed.getLocalPort() + LeaderboardServer.PATH;
		}
		int[] entries = {R.id.ranksReportButton, R.id.brainscoresReportButton};
		List<Class<? extends Activity>> pages = Arrays.asList(ReportsRanksPageActivity.class, ReportsBrainScoresPageActivity.class);
		for (int i = 0; i < entries.length; i++) {
			// Cleared so the wait below sees only this page's toast, not the previous one's.
			ShadowToast.reset();
			openReport(entries[i], pages.get(i));
			Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Can't access to server.", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		}
	}

	/**
	 * The profile's id is set back to -1 before each page, so the wait can see a new one stored.
	 * Destroying the page closes its wait dialog. The id is still stored when the late answer
	 * arrives, and the page's rank view stays empty.
	 */
	@Test
	public void aPageLeftWhileItsRequestRunsClosesItsWaitAndStillStoresTheUserId() {
		int[] entries = {R.id.ranksReportButton, R.id.brainscoresReportButton};
		int[] rankViews = {R.id.TMRank, R.id.bsOverallRankTextView};
		List<Class<? extends Activity>> pages = Arrays.asList(ReportsRanksPageActivity.class, ReportsBrainScoresPageActivity.class);
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		for (int i = 0; i < entries.length; i++) {
			db.updateProfile(1, "Ann", "ann@example.org", 3, 1, 2, "", -1);
			ActivityController<? extends Activity> page;
			// The service answers only once the page is gone.
			synchronized (leaderboard) {
				page = reportController(entries[i], pages.get(i));
				page.pause().stop().destroy();
				assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
			}
			Waits.until(() -> db.getProfile(1).getAsInteger("InternationalID") > 0);
			// The destroyed page never shows the late answer.
			assertEquals("", text(page.get(), rankViews[i]));
		}
		db.close();
	}

	/**
	 * Two TrueMatrix scores give two bars. The best fills 90% of the chart height and the other is
	 * scaled by score, so with full = 180 px the 40 bar is 180 * 40 / 90 = 80 px. Tapping a bar
	 * shows its date, time and score in a toast.
	 */
	@Test
	public void scoresHistoryDrawsABarPerScoreAndTellsItsDetails() {
		ReportsScoresHistoryActivity history = openReport(R.id.scorehistoryButtonReport, ReportsScoresHistoryActivity.class);
		advance(100);
		View chart = history.findViewById(R.id.SHChart);
		ViewGroup row = (ViewGroup) ((ViewGroup) chart).getChildAt(0);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(2, row.getChildCount());
		// Bar height for the best score: 90% of the chart height dimension, truncated to whole
		// pixels.
		int full = (int) (history.getResources().getDimensionPixelSize(R.dimen.reports_chart_height) * 0.9);
		List<Integer> heights = new ArrayList<>();
		TextView best = null;
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView bar = row.getChildAt(i).findViewById(R.id.colortext01);
			heights.add(bar.getMinHeight());
			if (bar.getMinHeight() == full) {
				best = bar;
			}
		}
		// Sorted so the check does not depend on the order of the bars in the row.
		Collections.sort(heights);
		assertEquals(Arrays.asList(full * 40 / 90, full), heights);
		best.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Date: \\w+ \\d+,\\d{4}\nTime: \\d+:\\d\\d [AP]M\nScore: 90"));

		Spinner games = history.findViewById(R.id.SHGamesSpinner);
		// Entry 2 is CountSpeed, whose single 25.5 s time makes the only bar.
		games.setSelection(2);
		advance(100);
		row = (ViewGroup) ((ViewGroup) chart).getChildAt(0);
		row.getChildAt(0).findViewById(R.id.colortext01).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Score: 25.5"));

		// Entry 1 has no stored scores, so the chart is hidden.
		games.setSelection(1);
		advance(100);
		assertEquals(View.INVISIBLE, chart.getVisibility());
	}
}
