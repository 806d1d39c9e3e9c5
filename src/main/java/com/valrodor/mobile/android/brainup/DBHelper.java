/*
 * Keeps a local SQLite store of player profiles, a country list and eight per-game result tables,
 * and wraps each read or write in one method. onCreate builds every table once. Results go in
 * through add methods that build INSERT strings with a millisecond timestamp, and come back as a
 * best value (MAX score or MIN duration) or as a newest-first history cursor. Profiles are written
 * with ContentValues and read back whole. getAllCountries returns no rows until fillCountryTable
 * has run on an empty Country table. Every returned Cursor stays open and must be closed by the
 * caller.
 */
package com.valrodor.mobile.android.brainup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call, which is when onCreate runs for a new file; every method below goes through those calls.
 */
public class DBHelper extends SQLiteOpenHelper {
		
	/**
	 * File name inside the app's private database directory; renaming it makes the helper create a
	 * fresh, empty database.
	 */
	public static final String DATABASE_NAME = "Scores.db";
	
	/**
	 * "_id" is the key column name Android's CursorAdapter expects, and every table here uses it
	 * as its autoincrement primary key.
	 */
	public static final String ID_COLUMN_NAME = "_id";
	public static final String COUNTRYID_COLUMN_NAME = "CountryID";
	public static final String GENDER_COLUMN_NAME = "Gender";
	public static final String AGEGROUP_COLUMN_NAME = "AgeGroup";
	public static final String NAME_COLUMN_NAME = "Name";
	public static final String EMAIL_COLUMN_NAME = "Email";
	public static final String SCORE_COLUMN_NAME = "Score";
	public static final String DURATION_COLUMN_NAME = "Duration";
	public static final String BIRTHDATE_COLUMN_NAME = "BirthDate";
	/**
	 * In the result tables this holds System.currentTimeMillis() at insert time, and the history
	 * queries sort on it.
	 */
	public static final String DATE_COLUMN_NAME = "RegDate";
	/**
	 * Holds a Profile _id in each result table; no foreign key is declared, so nothing ties these
	 * rows to an existing profile.
	 */
	public static final String USERID_COLUMN_NAME = "UserID";
	public static final String INTERNATIONALID_COLUMN_NAME = "InternationalID";
	public static final String BRAINSCORE_COLUMN_NAME = "BrainScore";
	
	public static final String PROFILE_TABLE_NAME = "Profile";
	public static final String COUNTRY_TABLE_NAME = "Country";
	public static final String TRUEMATRIX_TABLE_NAME = "TrueMatrix";
	public static final String SIMON_TABLE_NAME = "Simon";
	public static final String COUNTSPEED_TABLE_NAME = "CountSpeed";
	public static final String SYMBOLMATCH_TABLE_NAME = "SymbolMatch";
	public static final String GENUINECOLOR_TABLE_NAME = "GenuineColor";
	public static final String PLACEMATCH_TABLE_NAME = "PlaceMatch";	
	public static final String RIGHTPATTERN_TABLE_NAME = "RightPattern";
	public static final String COMPAREROOM_TABLE_NAME = "CompareRoom";
	
	
	/**
	 * onCreate runs only when the file does not exist yet; raising this number makes the helper
	 * call onUpgrade on an existing file instead.
	 */
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * The null cursor factory gives the platform's default cursors.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Builds all ten tables. Since no table references another through constraints, the order of
	 * the CREATE statements does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String sqlStr = "CREATE TABLE " + PROFILE_TABLE_NAME ;
		// AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so a stored UserID
		// never ends up pointing at a later profile.
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += NAME_COLUMN_NAME + " TEXT, ";
		sqlStr += EMAIL_COLUMN_NAME + " TEXT, ";
		sqlStr += COUNTRYID_COLUMN_NAME + " INTEGER, ";
		sqlStr += GENDER_COLUMN_NAME + " INTEGER, ";
		sqlStr += AGEGROUP_COLUMN_NAME + " INTEGER, ";
		sqlStr += BIRTHDATE_COLUMN_NAME + " TEXT, ";
		// The -1 default applies only to inserts that leave the column out; addProfile always
		// supplies it.
		sqlStr += INTERNATIONALID_COLUMN_NAME + " INTEGER DEFAULT -1, ";
		sqlStr += BRAINSCORE_COLUMN_NAME + " REAL ";
		sqlStr += ");";
		db.execSQL(sqlStr);
		
		sqlStr = "CREATE TABLE " + COUNTRY_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += NAME_COLUMN_NAME + " TEXT ";		
		sqlStr += ");";
		db.execSQL(sqlStr);

		// The six score tables below share one layout of owner id, integer result and millisecond
		// timestamp, with higher scores counting as better.
		sqlStr = "CREATE TABLE " + TRUEMATRIX_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += USERID_COLUMN_NAME + " INTEGER, ";
		sqlStr += SCORE_COLUMN_NAME + " INTEGER, ";
		sqlStr += DATE_COLUMN_NAME + " INTEGER ";		
		sqlStr += ");";
		db.execSQL(sqlStr);
		
		sqlStr = "CREATE TABLE " + SIMON_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += USERID_COLUMN_NAME + " INTEGER, ";
		sqlStr += SCORE_COLUMN_NAME + " INTEGER, ";
		sqlStr += DATE_COLUMN_NAME + " INTEGER ";		
		sqlStr += ");";
		db.execSQL(sqlStr);
		
		// CountSpeed stores a REAL Duration instead of a Score; the best-value query takes its
		// MIN, so lower is better.
		sqlStr = "CREATE TABLE " + COUNTSPEED_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += USERID_COLUMN_NAME + " INTEGER, ";
		sqlStr += DURATION_COLUMN_NAME + " REAL, ";
		sqlStr += DATE_COLUMN_NAME + " INTEGER ";		
		sqlStr += ");";
		db.execSQL(sqlStr);
		
		sqlStr = "CREATE TABLE " + SYMBOLMATCH_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += USERID_COLUMN_NAME + " INTEGER, ";
		sqlStr += SCORE_COLUMN_NAME + " INTEGER, ";
		sqlStr += DATE_COLUMN_NAME + " INTEGER ";		
		sqlStr += ");";
		db.execSQL(sqlStr);
		
		sqlStr = "CREATE TABLE " + GENUINECOLOR_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += USERID_COLUMN_NAME + " INTEGER, ";
		sqlStr += SCORE_COLUMN_NAME + " INTEGER, ";
		sqlStr += DATE_COLUMN_NAME + " INTEGER ";		
		sqlStr += ");";
		db.execSQL(sqlStr);
		
		sqlStr = "CREATE TABLE " + PLACEMATCH_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += USERID_COLUMN_NAME + " INTEGER, ";
		sqlStr += SCORE_COLUMN_NAME + " INTEGER, ";
		sqlStr += DATE_COLUMN_NAME + " INTEGER ";		
		sqlStr += ");";
		db.execSQL(sqlStr);	
		
		sqlStr = "CREATE TABLE " + COMPAREROOM_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += USERID_COLUMN_NAME + " INTEGER, ";
		sqlStr += SCORE_COLUMN_NAME + " INTEGER, ";
		sqlStr += DATE_COLUMN_NAME + " INTEGER ";		
		sqlStr += ");";
		db.execSQL(sqlStr);	
		
		// RightPattern uses the same duration layout as CountSpeed, also ranked by MIN.
		sqlStr = "CREATE TABLE " + RIGHTPATTERN_TABLE_NAME ;
		sqlStr += " (" + ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		sqlStr += USERID_COLUMN_NAME + " INTEGER, ";
		sqlStr += DURATION_COLUMN_NAME + " REAL, ";
		sqlStr += DATE_COLUMN_NAME + " INTEGER ";		
		sqlStr += ");";
		db.execSQL(sqlStr);			
	}

	/**
	 * With DATABASE_VERSION at 1 this never runs; if the version is raised, existing tables stay
	 * as they are because the body is empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Seeds Country only when it is empty, so repeat calls do nothing. Returns true only on the
	 * call that actually inserted the names.
	 */
	public Boolean fillCountryTable() {
		
		Boolean bres = false;
		String sqlStr0 = "SELECT COUNT(" + ID_COLUMN_NAME + ") FROM " + COUNTRY_TABLE_NAME + " ;";
		
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr0, null);
		// COUNT always yields exactly one row, even on an empty table, so moveToFirst succeeds and
		// getInt(0) is safe.
		cur.moveToFirst();
		
		int recNum = cur.getInt(0);
		cur.close();
		
		if(recNum == 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			// split takes a regex, and | there means alternation, so it is escaped. A comma cannot
			// serve as the separator because some names contain commas. On a fresh table, ids
			// follow this list's order starting at 1.
			String[] countryNames = "Afghanistan|Albania|Algeria|Angola|Argentina|Armenia|Australia|Austria|Azerbaijan|Bahrain|Bangladesh|Belarus|Belgium|Benin|Bolivia|Bosnia and Herzegovina|Botswana|Brazil|Bulgaria|Burkina Faso|Burma|Burundi|Cambodia|Cameroon|Canada|Central African Republic|Chad|Chile|China|Colombia|Congo, Republic of the|Costa Rica|Cote d'Ivoire|Croatia|Cuba|Cyprus|Czech Republic|Denmark|Dominican Republic|DR Congo|Ecuador|Egypt|El Salvador|Eritrea|Estonia|Ethiopia|Finland|France|Gabon|Gambia, The|Georgia|Germany|Ghana|Greece|Guatemala|Guinea|Guinea-Bissau|Haiti|Honduras|Hong Kong|Hungary|Iceland|India|Indonesia|Iran|Iraq|Ireland|Israel|Italy|Jamaica|Japan|Jordan|Kazakhstan|Kenya|Korea, North|Korea, South|Kuwait|Kyrgyzstan|Laos|Latvia|Lebanon|Lesotho|Liberia|Libya|Lithuania|Luxembourg|Macedonia|Madagascar|Malawi|Malaysia|Mali|Mauritania|Mauritius|Mexico|Moldova|Monaco|Mongolia|Morocco|Mozambique|Namibia|Nepal|Netherlands|New Zealand|Nicaragua|Niger|Nigeria|Norway|Oman|Pakistan|Panama|Papua New Guinea|Paraguay|Peru|Philippines|Poland|Portugal|Puerto Rico|Qatar|Romania|Russia|Rwanda|Saudi Arabia|Senegal|Serbia and Montenegro|Sierra Leone|Singapore|Slovakia|Slovenia|Somalia|South Africa|Spain|Sri Lanka|Sudan|Swaziland|Sweden|Switzerland|Syria|Taiwan|Tajikistan|Tanzania|Thailand|Timor-Leste|Togo|Trinidad and Tobago|Tunisia|Turkey|Turkmenistan|Uganda|Ukraine|United Arab Emirates|United Kingdom|United States|Uruguay|Uzbekistan|Venezuela|Vietnam|Yemen|Zambia|Zimbabwe".split("\\|");
			
			for(String countryName : countryNames) {
				
				ContentValues newCountry = new ContentValues();
				newCountry.put(NAME_COLUMN_NAME, countryName);
				
				// Each insert runs on its own without an enclosing transaction; its return value,
				// -1 on failure, is not checked.
				db.insert(COUNTRY_TABLE_NAME, null, newCountry);
			}
			bres = true;
		}
		
		return bres;
	}
	
	/**
	 * No ORDER BY, so row order is whatever SQLite returns.
	 */
	public Cursor getAllCountries() {
		
		String sqlStr = "SELECT * FROM " + COUNTRY_TABLE_NAME ;
		
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}
	
	/**
	 * Ordering by _id lists profiles in creation order.
	 */
	public Cursor getAllProfiles() {
		
		String sqlStr = "SELECT * FROM " + PROFILE_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}
	
	/**
	 * Each getAll...Records method returns every row of one result table, for all users, in
	 * insertion order.
	 */
	public Cursor getAllTrueMatrixRecords() {
		String sqlStr = "SELECT * FROM " + TRUEMATRIX_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}
	
	public Cursor getAllSimonRecords() {
		String sqlStr = "SELECT * FROM " + SIMON_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}
	
	public Cursor getAllCountSpeedRecords() {
		String sqlStr = "SELECT * FROM " + COUNTSPEED_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}
	
	public Cursor getAllSymbolMatchRecords() {
		String sqlStr = "SELECT * FROM " + SYMBOLMATCH_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}
	
	public Cursor getAllGenuineColorRecords() {
		String sqlStr = "SELECT * FROM " + GENUINECOLOR_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}
	
	public Cursor getAllPlaceMatchRecords() {
		String sqlStr = "SELECT * FROM " + PLACEMATCH_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
	public Cursor getAllRightPatternRecords() {
		String sqlStr = "SELECT * FROM " + RIGHTPATTERN_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
	public Cursor getAllCompareRoomRecords() {
		String sqlStr = "SELECT * FROM " + COMPAREROOM_TABLE_NAME + " ORDER BY " + ID_COLUMN_NAME ;
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}			
	
	/**
	 * BrainScore is not set here and stays NULL on the new row.
	 */
	public void addProfile(String name, String email, int countryID, int gender, int ageGroup, String birthDate, int internationalID) {

		ContentValues newVal = new ContentValues();
		newVal.put(NAME_COLUMN_NAME, name);
		newVal.put(EMAIL_COLUMN_NAME, email);
		newVal.put(COUNTRYID_COLUMN_NAME, countryID);
		newVal.put(GENDER_COLUMN_NAME, gender);
		newVal.put(INTERNATIONALID_COLUMN_NAME, internationalID);
		newVal.put(AGEGROUP_COLUMN_NAME, ageGroup);
		newVal.put(BIRTHDATE_COLUMN_NAME, birthDate);

		getWritableDatabase().insert(PROFILE_TABLE_NAME, null, newVal);
	}
	
	/**
	 * Only the listed columns change: InternationalID and BrainScore keep their stored values. An
	 * id with no row updates zero rows without any signal.
	 */
	public void updateProfile(int userID, String name, String email, int countryID, int gender, int ageGroup, String birthDate) {
		ContentValues newVal = new ContentValues();
		
		newVal.put(NAME_COLUMN_NAME, name);
		newVal.put(EMAIL_COLUMN_NAME, email);
		newVal.put(COUNTRYID_COLUMN_NAME, countryID);
		newVal.put(GENDER_COLUMN_NAME, gender);
		newVal.put(AGEGROUP_COLUMN_NAME, ageGroup);
		newVal.put(BIRTHDATE_COLUMN_NAME, birthDate);
		
		this.getWritableDatabase().update(PROFILE_TABLE_NAME, newVal, ID_COLUMN_NAME + " = " + Integer.toString(userID), null);
		
	}
	
	/**
	 * Same as the overload above, but also overwrites InternationalID.
	 */
	public void updateProfile(int userID, String name, String email, int countryID, int gender, int ageGroup, String birthDate, int internationalID) {
		ContentValues newVal = new ContentValues();
		
		newVal.put(NAME_COLUMN_NAME, name);
		newVal.put(EMAIL_COLUMN_NAME, email);
		newVal.put(COUNTRYID_COLUMN_NAME, countryID);
		newVal.put(GENDER_COLUMN_NAME, gender);
		newVal.put(AGEGROUP_COLUMN_NAME, ageGroup);
		newVal.put(BIRTHDATE_COLUMN_NAME, birthDate);
		newVal.put(INTERNATIONALID_COLUMN_NAME, internationalID);
		
		this.getWritableDatabase().update(PROFILE_TABLE_NAME, newVal, ID_COLUMN_NAME + " = " + Integer.toString(userID), null);
		
	}
	
	/**
	 * Returns an empty ContentValues when no row has this _id, so callers can test size(). Values
	 * are copied with DatabaseUtils.cursorRowToContentValues, which stores non-blob columns as
	 * strings; read numbers back with getAsInteger or getAsDouble.
	 */
	public ContentValues getProfile(int userID) {
		
		String sqlstr = "SELECT * FROM " + PROFILE_TABLE_NAME;
		sqlstr += " WHERE " + ID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = getReadableDatabase().rawQuery(sqlstr, null);
		
		ContentValues userData = new ContentValues();
		
		if(cur.moveToFirst())
			DatabaseUtils.cursorRowToContentValues(cur, userData);
		cur.close();
		
		return userData;
	}
	
	/**
	 * COUNT over _id always returns one row, giving 0 for an empty table.
	 */
	public int getProfilesCount() {
		String sqlStr = "SELECT COUNT(" + ID_COLUMN_NAME + ") FROM " + PROFILE_TABLE_NAME ;
		Cursor cur = getReadableDatabase().rawQuery(sqlStr, null);
		cur.moveToFirst();
		int num = cur.getInt(0);
		cur.close();
		return num;
	}
	
	public void addTrueMatrixScore(int userID, int score) {
		// The row is written only when AppSettings.selectedProfile is MAIN_PROFILE. Otherwise the call
		// returns without writing anything and without signalling the caller. The same gate guards
		// every add method below.
		if(AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {
			// The timestamp goes into the SQL as unquoted digits, so SQLite stores it as an
			// INTEGER that sorts by time.
			String tStr = java.lang.Long.toString(System.currentTimeMillis());
			String sqlStr = "INSERT INTO " + TRUEMATRIX_TABLE_NAME + " (" + ID_COLUMN_NAME + ", " + USERID_COLUMN_NAME + ", " + SCORE_COLUMN_NAME + ", " + DATE_COLUMN_NAME;
			// Passing NULL for _id lets SQLite assign the next autoincrement id.
			sqlStr += ") VALUES (NULL, " + Integer.toString(userID) + ", " + Integer.toString(score) + ", " + tStr + ");";
			this.getWritableDatabase().execSQL(sqlStr);
		}
	}	

	/**
	 * Same insert as addTrueMatrixScore, aimed at the Simon table.
	 */
	public void addSimonScore(int userID, int score) {
		if(AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {
			String tStr = java.lang.Long.toString(System.currentTimeMillis());
			String sqlStr = "INSERT INTO " + SIMON_TABLE_NAME + " (" + ID_COLUMN_NAME + ", " + USERID_COLUMN_NAME + ", " + SCORE_COLUMN_NAME + ", " + DATE_COLUMN_NAME;
			sqlStr += ") VALUES (NULL, " + Integer.toString(userID) + ", " + Integer.toString(score) + ", " + tStr + ");";
			this.getWritableDatabase().execSQL(sqlStr);
		}
	}

	/**
	 * Double.toString gives literals such as "12.5" or "1.0E-4", both valid SQLite reals. NaN or
	 * Infinity would come out as text that SQLite reads as a column name, and execSQL would then
	 * throw.
	 */
	public void addCountSpeedDuration(int userID, double duration) {
		
		if(AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {
			String tStr = java.lang.Long.toString(System.currentTimeMillis());
			String sqlStr = "INSERT INTO " + COUNTSPEED_TABLE_NAME + " (" + ID_COLUMN_NAME + ", " + USERID_COLUMN_NAME + ", " + DURATION_COLUMN_NAME + ", " + DATE_COLUMN_NAME;
			sqlStr += ") VALUES (NULL, " + Integer.toString(userID) + ", " + Double.toString(duration) + ", " + tStr + ");";
			this.getWritableDatabase().execSQL(sqlStr);
		}
	}
	
	/**
	 * Same score insert, aimed at the SymbolMatch table.
	 */
	public void addSymbolMatchScore(int userID, int score) {
		if(AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {
			String tStr = java.lang.Long.toString(System.currentTimeMillis());
			String sqlStr = "INSERT INTO " + SYMBOLMATCH_TABLE_NAME + " (" + ID_COLUMN_NAME + ", " + USERID_COLUMN_NAME + ", " + SCORE_COLUMN_NAME + ", " + DATE_COLUMN_NAME;
			sqlStr += ") VALUES (NULL, " + Integer.toString(userID) + ", " + Integer.toString(score) + ", " + tStr + ");";
			this.getWritableDatabase().execSQL(sqlStr);
		}
	}

	/**
	 * Same score insert, aimed at the GenuineColor table.
	 */
	public void addGenuineColorScore(int userID, int score) {
		if(AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {
			String tStr = java.lang.Long.toString(System.currentTimeMillis());
			String sqlStr = "INSERT INTO " + GENUINECOLOR_TABLE_NAME + " (" + ID_COLUMN_NAME + ", " + USERID_COLUMN_NAME + ", " + SCORE_COLUMN_NAME + ", " + DATE_COLUMN_NAME;
			sqlStr += ") VALUES (NULL, " + Integer.toString(userID) + ", " + Integer.toString(score) + ", " + tStr + ");";
			this.getWritableDatabase().execSQL(sqlStr);
		}
	}

	/**
	 * Same score insert, aimed at the PlaceMatch table.
	 */
	public void addPlaceMatchScore(int userID, int score) {
		if(AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {
			String tStr = java.lang.Long.toString(System.currentTimeMillis());
			String sqlStr = "INSERT INTO " + PLACEMATCH_TABLE_NAME + " (" + ID_COLUMN_NAME + ", " + USERID_COLUMN_NAME + ", " + SCORE_COLUMN_NAME + ", " + DATE_COLUMN_NAME;
			sqlStr += ") VALUES (NULL, " + Integer.toString(userID) + ", " + Integer.toString(score) + ", " + tStr + ");";
			this.getWritableDatabase().execSQL(sqlStr);
		}
	}

	/**
	 * Same score insert, aimed at the CompareRoom table.
	 */
	public void addCompareRoomScore(int userID, int score) {
		if(AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {			
			String tStr = java.lang.Long.toString(System.currentTimeMillis());
			String sqlStr = "INSERT INTO " + COMPAREROOM_TABLE_NAME + " (" + ID_COLUMN_NAME + ", " + USERID_COLUMN_NAME + ", " + SCORE_COLUMN_NAME + ", " + DATE_COLUMN_NAME;
			sqlStr += ") VALUES (NULL, " + Integer.toString(userID) + ", " + Integer.toString(score) + ", " + tStr + ");";
			this.getWritableDatabase().execSQL(sqlStr);
		}
	}

	/**
	 * Same duration insert as addCountSpeedDuration, aimed at the RightPattern table.
	 */
	public void addRightPatternDuration(int userID, double duration) {
		if(AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {
			String tStr = java.lang.Long.toString(System.currentTimeMillis());
			String sqlStr = "INSERT INTO " + RIGHTPATTERN_TABLE_NAME + " (" + ID_COLUMN_NAME + ", " + USERID_COLUMN_NAME + ", " + DURATION_COLUMN_NAME + ", " + DATE_COLUMN_NAME;
			sqlStr += ") VALUES (NULL, " + Integer.toString(userID) + ", " + Double.toString(duration) + ", " + tStr + ");";
			this.getWritableDatabase().execSQL(sqlStr);
		}
	}
	
	/**
	 * MAX over no matching rows still yields one row holding NULL, which the cursor reads as 0. A
	 * user with no games therefore gets 0, the same as a best score of 0. For scores 3, 7 and 5 it
	 * returns 7.
	 */
	public int getTrueMatrixBestScore(int userID) {
		
		String sqlStr = "SELECT MAX(" + SCORE_COLUMN_NAME +  ") FROM " + TRUEMATRIX_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		int score = 0; 
		if(cur.moveToFirst())
			score = cur.getInt(0);
		
		cur.close();
		
		return score;		
	}
	
	/**
	 * Same MAX lookup as getTrueMatrixBestScore, on the Simon table.
	 */
	public int getSimonBestScore(int userID) {
		
		String sqlStr = "SELECT MAX(" + SCORE_COLUMN_NAME +  ") FROM " + SIMON_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		int score = 0; 
		if(cur.moveToFirst())
			score = cur.getInt(0);
		
		cur.close();
		
		return score;		
	}
	
	/**
	 * MIN picks the fastest run: stored durations 12.5 and 9.75 give 9.75. With no rows MIN is
	 * NULL, which reads as 0.0 and is replaced below.
	 */
	public double getCountSpeedBestDuration(int userID) {
		
		String sqlStr = "SELECT MIN(" + DURATION_COLUMN_NAME +  ") FROM " + COUNTSPEED_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		double score = 999.999; 
		if(cur.moveToFirst())
			score = cur.getDouble(0);
		
		// No recorded duration yet: report the placeholder value
		if(score == 0)
			score = 999.999;
		
		cur.close();
		
		return score;		
	}	
	
	/**
	 * Same MAX lookup, on the SymbolMatch table; 0 when the user has no rows.
	 */
	public int getSymbolMatchBestScore(int userID) {
		
		String sqlStr = "SELECT MAX(" + SCORE_COLUMN_NAME +  ") FROM " + SYMBOLMATCH_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		int score = 0; 
		if(cur.moveToFirst())
			score = cur.getInt(0);
		
		cur.close();
		
		return score;		
	}	
	
	/**
	 * Same MAX lookup, on the GenuineColor table; 0 when the user has no rows.
	 */
	public int getGenuineColorBestScore(int userID) {
		
		String sqlStr = "SELECT MAX(" + SCORE_COLUMN_NAME +  ") FROM " + GENUINECOLOR_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		int score = 0; 
		if(cur.moveToFirst())
			score = cur.getInt(0);
		
		cur.close();
		
		return score;		
	}	
	
	/**
	 * Same MAX lookup, on the PlaceMatch table; 0 when the user has no rows.
	 */
	public int getPlaceMatchBestScore(int userID) {
		
		String sqlStr = "SELECT MAX(" + SCORE_COLUMN_NAME +  ") FROM " + PLACEMATCH_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		int score = 0; 
		if(cur.moveToFirst())
			score = cur.getInt(0);
		
		cur.close();
		
		return score;		
	}		

	/**
	 * Same MAX lookup, on the CompareRoom table; 0 when the user has no rows.
	 */
	public int getCompareRoomBestScore(int userID) {
		
		String sqlStr = "SELECT MAX(" + SCORE_COLUMN_NAME +  ") FROM " + COMPAREROOM_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		int score = 0; 
		if(cur.moveToFirst())
			score = cur.getInt(0);
		
		cur.close();
		
		return score;		
	}		

	/**
	 * Same MIN-with-placeholder logic as getCountSpeedBestDuration, on RightPattern; no rows or a
	 * stored 0 both give 999.999.
	 */
	public double getRightPatternBestDuration(int userID) {
		
		String sqlStr = "SELECT MIN(" + DURATION_COLUMN_NAME +  ") FROM " + RIGHTPATTERN_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		double score = 999.999; 
		if(cur.moveToFirst())
			score = cur.getDouble(0);
		
		// No recorded duration yet: report the placeholder value
		if(score == 0)
			score = 999.999;
		
		cur.close();
		
		return score;		
	}	
	
	/**
	 * Returns at most the 50 newest rows for one user, sorted by RegDate descending; older rows
	 * stay stored but are left out.
	 */
	public Cursor getTrueMatrixScoreHistory(int userID) {
		String sqlStr = "SELECT * FROM " + TRUEMATRIX_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ORDER BY " + DATE_COLUMN_NAME + " DESC LIMIT 50;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	

	/**
	 * Same newest-50 query, on the Simon table.
	 */
	public Cursor getSimonScoreHistory(int userID) {
		String sqlStr = "SELECT * FROM " + SIMON_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ORDER BY " + DATE_COLUMN_NAME + " DESC LIMIT 50;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
	/**
	 * Same newest-50 query; rows carry Duration rather than Score.
	 */
	public Cursor getCountSpeedScoreHistory(int userID) {
		String sqlStr = "SELECT * FROM " + COUNTSPEED_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ORDER BY " + DATE_COLUMN_NAME + " DESC LIMIT 50;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
	/**
	 * Same newest-50 query, on the SymbolMatch table.
	 */
	public Cursor getSymbolMatchScoreHistory(int userID) {
		String sqlStr = "SELECT * FROM " + SYMBOLMATCH_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ORDER BY " + DATE_COLUMN_NAME + " DESC LIMIT 50;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
	/**
	 * Same newest-50 query, on the GenuineColor table.
	 */
	public Cursor getGenuineColorScoreHistory(int userID) {
		String sqlStr = "SELECT * FROM " + GENUINECOLOR_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ORDER BY " + DATE_COLUMN_NAME + " DESC LIMIT 50;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
	/**
	 * Same newest-50 query, on the PlaceMatch table.
	 */
	public Cursor getPlaceMatchScoreHistory(int userID) {
		String sqlStr = "SELECT * FROM " + PLACEMATCH_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ORDER BY " + DATE_COLUMN_NAME + " DESC LIMIT 50;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
	/**
	 * Same newest-50 query; rows carry Duration rather than Score.
	 */
	public Cursor getRightPatternScoreHistory(int userID) {
		String sqlStr = "SELECT * FROM " + RIGHTPATTERN_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ORDER BY " + DATE_COLUMN_NAME + " DESC LIMIT 50;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
	/**
	 * Same newest-50 query, on the CompareRoom table.
	 */
	public Cursor getCompareRoomScoreHistory(int userID) {
		String sqlStr = "SELECT * FROM " + COMPAREROOM_TABLE_NAME + " WHERE " + USERID_COLUMN_NAME + " = " + Integer.toString(userID) + " ORDER BY " + DATE_COLUMN_NAME + " DESC LIMIT 50;";
		Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, null);
		
		return cur;
	}	
	
}
