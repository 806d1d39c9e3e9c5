/*
 * Runs the splash screen under Robolectric and checks two things: that it starts the main page
 * once, even after a pause and resume, and that the country table then holds 159 rows, which a
 * second fill leaves as they are.
 */
package com.valrodor.mobile.android.brainup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void fillsTheCountriesOnceAndOpensTheMainPage() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Left and back before the first check, the splash still opens the main page once.
		splash.pause().resume();
		Waits.until(() -> splash.get().isFinishing());
		// Two more seconds on the main looper let a late second start show up in the next check.
		Waits.advance(2000);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
		// Null here means the splash started no second activity.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		DBHelper db = new DBHelper(splash.get());
		Cursor countries = db.getAllCountries();
		assertEquals(159, countries.getCount());
		countries.close();
		// A second fill finds the table full and adds nothing.
		assertFalse(db.fillCountryTable());
		assertEquals(159, db.getAllCountries().getCount());
		db.close();
	}
}
