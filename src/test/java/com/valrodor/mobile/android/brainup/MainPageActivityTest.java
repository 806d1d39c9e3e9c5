/*
 * Drives the main page under Robolectric: each test clicks its image buttons, then checks the
 * dialog, toast, started intent or static setting that results. setUp resets the static profile
 * and sound settings and ADHelper, and fills the country table. It does this before building the
 * activity, so each test starts on the main profile with sound on and no stored profile. click and
 * clickIn idle the main looper after each click, so work the click posted has run before the
 * asserts. Profile rows are written through DBHelper, and the first test reads them back the same
 * way.
 */
package com.valrodor.mobile.android.brainup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {
	/**
	 * Built anew in setUp for each test; click looks its views up here.
	 */
	MainPageActivity main;

	@Before
	public void setUp() {
		// AppSettings fields are static and outlive a test, so they are set back here; otherwise a
		// test that picks the guest profile or turns sound off would change the next one.
		AppSettings.selectedProfile = AppSettings.MAIN_PROFILE;
		AppSettings.soundStatus = AppSettings.SOUND_ON;
		ADHelper.reset();
		// Filled before the activity is built, so the profile dialog's country spinner has rows to
		// select from when it opens.
		new DBHelper(RuntimeEnvironment.getApplication()).fillCountryTable();
		main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
	}

	/**
	 * Stores one profile straight through DBHelper, skipping the dialog, so tests can reach pages
	 * that need an existing profile.
	 */
	static void addProfile() {
		new DBHelper(RuntimeEnvironment.getApplication()).addProfile("Ann", "ann@example.org", 3, 1, 2, "", -1);
	}

	/**
	 * Clicks a view of the main activity and idles the main looper, so anything the click posted
	 * has finished before the caller asserts.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Same as click, but for a view inside a dialog, which is looked up in the dialog rather than
	 * in the activity.
	 */
	private static void clickIn(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts from an empty database, so the first click on a category image opens the profile
	 * dialog, with the email box filled from the device account added first. A blank name only
	 * raises a toast. A valid one saves row 1 and closes the dialog, and a later save from the
	 * profile button updates that row instead of adding another.
	 */
	@Test
	public void profileDialogRefusesABlankNameThenAddsAndUpdatesProfileOne() {
		// Registered before the dialog opens, since the dialog fills its email box from it.
		shadowOf(AccountManager.get(main)).addAccount(new Account("ann@example.org", "com.google"));
		click(R.id.memoryImage);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("ann@example.org", ((EditText) dialog.findViewById(R.id.emailBox)).getText().toString());
		// The default country position is checked here and comes back below as the stored
		// CountryID.
		assertEquals(151, ((Spinner) dialog.findViewById(R.id.countryList)).getSelectedItemPosition());

		((EditText) dialog.findViewById(R.id.nameBox)).setText("  ");
		// A name of only spaces counts as blank: the save shows a toast and writes no row.
		clickIn(dialog, R.id.saveProfileImage);
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		DBHelper db = new DBHelper(main);
		assertEquals(0, db.getProfilesCount());

		((EditText) dialog.findViewById(R.id.nameBox)).setText("Ann");
		((Spinner) dialog.findViewById(R.id.genderList)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.ageGroupList)).setSelection(3);
		clickIn(dialog, R.id.saveProfileImage);
		assertFalse(dialog.isShowing());
		ContentValues profile = db.getProfile(1);
		assertEquals("Ann", profile.getAsString("Name"));
		assertEquals("ann@example.org", profile.getAsString("Email"));
		assertEquals(151, (int) profile.getAsInteger("CountryID"));
		assertEquals(1, (int) profile.getAsInteger("Gender"));
		assertEquals(3, (int) profile.getAsInteger("AgeGroup"));
		// A new profile has no leaderboard id yet and is stored with -1.
		assertEquals(-1, (int) profile.getAsInteger("InternationalID"));

		// Opened again, the dialog shows profile 1, and saving updates it.
		click(R.id.profileButtonImage);
		dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.nameBox);
		assertEquals("Ann", name.getText().toString());
		assertEquals(3, ((Spinner) dialog.findViewById(R.id.ageGroupList)).getSelectedItemPosition());
		name.setText("Anna");
		clickIn(dialog, R.id.saveProfileImage);
		// Still one row: the second save updated profile 1 rather than inserting.
		assertEquals(1, db.getProfilesCount());
		assertEquals("Anna", db.getProfile(1).getAsString("Name"));
		db.close();
	}

	/**
	 * Selecting entry 1 of the profile list switches the static setting to the guest profile and
	 * closes the dialog; after that the report button only shows a toast.
	 */
	@Test
	public void guestProfileGetsNoReports() {
		addProfile();
		click(R.id.profileButtonImage);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.profilesList)).setSelection(1);
		// The spinner's selection callback is delivered through the main looper, so the looper is
		// idled before the static profile is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AppSettings.GUEST_PROFILE, AppSettings.selectedProfile);
		assertFalse(dialog.isShowing());

		click(R.id.reportButtonImage);
		assertEquals("Sorry, Reports are not accessible for guest user.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each click flips the static sound status and swaps the button's drawable; two clicks bring
	 * both back to what setUp set.
	 */
	@Test
	public void soundButtonSwitchesTheSoundAndItsImage() {
		ImageView sound = main.findViewById(R.id.soundButtonImage);
		click(R.id.soundButtonImage);
		assertEquals(AppSettings.SOUND_OFF, AppSettings.soundStatus);
		assertEquals(R.drawable.soundoffbutton, shadowOf(sound.getDrawable()).getCreatedFromResId());
		click(R.id.soundButtonImage);
		assertEquals(AppSettings.SOUND_ON, AppSettings.soundStatus);
		assertEquals(R.drawable.soundonbutton, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}

	/**
	 * The info dialog's three buttons each start an ACTION_VIEW intent and close the dialog. The
	 * rate and more buttons first open market: addresses. Once started intents must resolve and
	 * only the web addresses have a handler, the same buttons open those web pages instead.
	 */
	@Test
	public void infoRateAndMoreOpenTheirPages() {
		click(R.id.infoButtonImage);
		int[] buttons = {R.id.FacebookButton, R.id.TwitterButton, R.id.YoutubeButton};
		String[] pages = {"https://www.facebook.com/SampleStudio", "https://www.twitter.com/samplestudio", "https://www.youtube.com/user/samplestudio"};
		for (int i = 0; i < buttons.length; i++) {
			Dialog info = ShadowDialog.getLatestDialog();
			clickIn(info, buttons[i]);
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(pages[i], view.getDataString());
			assertFalse(info.isShowing());
			// Each button closes the dialog, so it is opened again for the next button, but not
			// after the third.
			if (i < 2) {
				click(R.id.infoButtonImage);
			}
		}

		click(R.id.rateButtonImage);
		assertEquals("market://details?id=com.valrodor.mobile.android.brainup", shadowOf(main).getNextStartedActivity().getDataString());
		click(R.id.moreButtonImage);
		assertEquals("market://search?q=pub:\"Sample Studio\"", shadowOf(main).getNextStartedActivity().getDataString());

		// With no store app to take market: addresses, the store's web pages open instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String ratePage = "https://play.google.com/store/apps/details?id=com.valrodor.mobile.android.brainup";
		String morePage = "https://play.google.com/store/apps/developer?id=Sample+Studio";
		for (String page : new String[] {ratePage, morePage}) {
			// A made-up browser entry registered for each web address, so these intents resolve
			// while the market: ones still do not.
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new ActivityInfo();
			browser.activityInfo.packageName = "org.example.browser";
			browser.activityInfo.name = "Browser";
			shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		}
		click(R.id.rateButtonImage);
		assertEquals(ratePage, shadowOf(main).getNextStartedActivity().getDataString());
		click(R.id.moreButtonImage);
		assertEquals(morePage, shadowOf(main).getNextStartedActivity().getDataString());
	}

	/**
	 * While no profile exists, every category image and the report button open the dialog titled
	 * Profile and start no activity. Once a profile is added, each category opens its menu page.
	 * The test builds that page from the captured intent and checks that its two images start the
	 * expected games.
	 */
	@Test
	public void categoriesOpenTheProfileDialogUntilAProfileExistsThenTheirMenus() {
		int[] images = {R.id.memoryImage, R.id.speedImage, R.id.flexibilityImage, R.id.problemSolvingImage, R.id.reportButtonImage};
		for (int image : images) {
			click(image);
			assertEquals("Profile", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
			ShadowDialog.getLatestDialog().dismiss();
			// Null means the click started no activity.
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		addProfile();
		Class<?>[] menus = {MemoryPageActivity.class, SpeedPageActivity.class, FlexibilityPageActivity.class, ProblemSolvingPageActivity.class};
		int[][] menuImages = {{R.id.trueMatrixImage, R.id.simonImage}, {R.id.countSpeedImage, R.id.symbolMatchImage},
				{R.id.genuineColorImage, R.id.placeMatchImage}, {R.id.compareRoomImage, R.id.rightPatternImage}};
		Class<?>[][] games = {{TrueMatrixActivity.class, SimonActivity.class}, {CountSpeedActivity.class, SymbolMatchActivity.class},
				{GenuineColorActivity.class, PlaceMatchActivity.class}, {CompareRoomActivity.class, RightPatternActivity.class}};
		for (int i = 0; i < menus.length; i++) {
			click(images[i]);
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(menus[i].getName(), open.getComponent().getClassName());
			// Built from the intent the main page sent, so the menu gets whatever extras that
			// intent carries.
			Activity menu = Robolectric.buildActivity(menus[i].asSubclass(Activity.class), open).setup().get();
			for (int j = 0; j < 2; j++) {
				menu.findViewById(menuImages[i][j]).performClick();
				assertEquals(games[i][j].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	/**
	 * With a profile stored, the report button opens a dialog titled Reports, and each of its
	 * three entries closes it and starts its report page. The dialog is reopened on every pass
	 * because the entry click dismisses it.
	 */
	@Test
	public void reportsDialogOpensTheThreeReports() {
		addProfile();
		int[] entries = {R.id.ranksReportButton, R.id.brainscoresReportButton, R.id.scorehistoryButtonReport};
		Class<?>[] pages = {ReportsRanksPageActivity.class, ReportsBrainScoresPageActivity.class, ReportsScoresHistoryActivity.class};
		for (int i = 0; i < entries.length; i++) {
			click(R.id.reportButtonImage);
			Dialog reports = ShadowDialog.getLatestDialog();
			assertEquals("Reports", shadowOf(reports).getTitle());
			clickIn(reports, entries[i]);
			assertFalse(reports.isShowing());
			assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
