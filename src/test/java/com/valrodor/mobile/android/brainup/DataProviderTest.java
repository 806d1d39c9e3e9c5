/*
 * Writes one score for each of eight game tables, a second CompareRoom score and a profile through
 * DBHelper. It then reads them back through the app's content provider by table path. For each
 * table it checks the row count and the first row's value in column 2. It also checks the
 * profile's Name and that the Country path returns null.
 */
package com.valrodor.mobile.android.brainup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	@Test
	public void eachTablePathGivesItsRowsAndAnUnknownPathNull() {
		AppSettings.selectedProfile = AppSettings.MAIN_PROFILE;
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.addProfile("Ann", "ann@example.org", 3, 1, 2, "", -1);
		db.addTrueMatrixScore(1, 10);
		db.addSimonScore(1, 20);
		db.addCountSpeedDuration(1, 30.5);
		db.addSymbolMatchScore(1, 40);
		db.addGenuineColorScore(1, 50);
		db.addPlaceMatchScore(1, 60);
		db.addRightPatternDuration(1, 70.5);
		db.addCompareRoomScore(1, 80);
		db.addCompareRoomScore(1, 90);
		db.close();

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String[] tables = {"TrueMatrix", "Simon", "CountSpeed", "SymbolMatch", "GenuineColor", "PlaceMatch", "RightPattern", "CompareRoom"};
		double[] firstValues = {10, 20, 30.5, 40, 50, 60, 70.5, 80};
		for (int i = 0; i < tables.length; i++) {
			Cursor rows = resolver.query(Uri.parse("content://com.valrodor.mobile.android.brainup.dataprovider/" + tables[i]), null, null, null, null);
			// CompareRoom is index 7 and got two scores, so it expects 2 rows; every other table
			// expects 1.
			assertEquals(tables[i], i == 7 ? 2 : 1, rows.getCount());
			rows.moveToFirst();
			// The zero delta demands exact equality, which 30.5 and 70.5 can meet because both are
			// exact in binary doubles.
			assertEquals(tables[i], firstValues[i], rows.getDouble(2), 0.0);
			rows.close();
		}
		Cursor profiles = resolver.query(Uri.parse("content://com.valrodor.mobile.android.brainup.dataprovider/Profile"), null, null, null, null);
		profiles.moveToFirst();
		assertEquals("Ann", profiles.getString(profiles.getColumnIndex("Name")));
		profiles.close();

		// The provider answers null for this path even though DBHelper has a Country table.
		assertNull(resolver.query(Uri.parse("content://com.valrodor.mobile.android.brainup.dataprovider/Country"), null, null, null, null));
	}
}
