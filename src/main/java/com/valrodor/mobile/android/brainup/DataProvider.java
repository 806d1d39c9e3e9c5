/*
 * Exposes the game score tables through a read-only content provider. A query URI under AUTHORITY
 * is matched to one path per game, or to the profile path, and query returns the all-records
 * cursor that DBHelper builds for that path. getType and every write method return fixed no-op
 * values, so nothing can be changed through this class.
 */
package com.valrodor.mobile.android.brainup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class DataProvider extends ContentProvider {
    /**
     * Must equal the authority the provider is registered under, or content URIs built from it
     * will not reach this class.
     */
    static final String AUTHORITY =
            "com.valrodor.mobile.android.brainup.dataprovider";

    // Uri match codes
    static final int TRUEMATRIX = 1;
    static final int SIMON = 2;
    static final int COUNTSPEED = 3;
    static final int SYMBOLMATCH = 4;
    static final int GENUINECOLOR = 5;
    static final int PLACEMATCH = 6;
    static final int RIGHTPATTERN = 7;
    static final int COMPAREROOM = 8;
    static final int PROFILE = 9;

    /**
     * Built once when the class loads. Paths match exactly and case-sensitively, so a URI with an
     * extra segment, such as an ID, is not matched.
     */
    private static final UriMatcher uriMatcher;

   static {
      // NO_MATCH is the code returned for the bare authority and for any path that is not
      // registered.
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI(AUTHORITY, "TrueMatrix", TRUEMATRIX);
      uriMatcher.addURI(AUTHORITY, "Simon", SIMON);
      uriMatcher.addURI(AUTHORITY, "CountSpeed", COUNTSPEED);
      uriMatcher.addURI(AUTHORITY, "SymbolMatch", SYMBOLMATCH);
      uriMatcher.addURI(AUTHORITY, "GenuineColor", GENUINECOLOR);
      uriMatcher.addURI(AUTHORITY, "PlaceMatch", PLACEMATCH);
      uriMatcher.addURI(AUTHORITY, "RightPattern", RIGHTPATTERN);
      uriMatcher.addURI(AUTHORITY, "CompareRoom", COMPAREROOM);
      uriMatcher.addURI(AUTHORITY, "Profile", PROFILE);
   }

   @Override
   public boolean onCreate() {
      // Returns true without opening the database; the database is only touched inside query.
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
      //---constructs the records---
	   DBHelper db = new DBHelper(getContext());
       // Stays null for an unmatched URI, because no case handles the no-match code, so callers
       // must check for null.
       Cursor retVal = null;
      switch (uriMatcher.match(uri)) {
         case TRUEMATRIX:
            retVal = db.getAllTrueMatrixRecords();
            break;
         case SIMON:
            retVal = db.getAllSimonRecords();
            break;
         case COUNTSPEED:
            retVal = db.getAllCountSpeedRecords();
            break;
         case SYMBOLMATCH:
            retVal =  db.getAllSymbolMatchRecords();
            break;
         case GENUINECOLOR:
            retVal = db.getAllGenuineColorRecords();
            break;
         case PLACEMATCH:
            retVal = db.getAllPlaceMatchRecords();
            break;
         case RIGHTPATTERN:
            retVal =  db.getAllRightPatternRecords();
            break;
         case COMPAREROOM:
            retVal = db.getAllCompareRoomRecords();
            break;
         case PROFILE:
             retVal = db.getAllProfiles();
       }
      return retVal;
   }

   @Override
   public String getType(Uri uri) {
      // No MIME type is reported for any URI.
      return null;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) { return null; }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
      return 0;
   }

}
