/*
 * Builds the ranks report page: it sizes and loads a banner ad, reads the stored profile and each
 * game's best result, and sends them to a SOAP leaderboard service on a background task. onCreate
 * joins the eight best results into one string and hands it, with the profile fields, to getRanks,
 * which starts CloudGetRanks. That task shows the shared wait dialog before the call. After the
 * reply it parses the per-game values, may save a server user id into the profile, fills the table
 * through showRanks and closes the dialog. The profile id read in onCreate is kept in a field so
 * showRanks can reread the same user's best results.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ReportsRanksPageActivity extends Activity {
	/**
	 * Wait dialog shared by the activity and the background task; it is created in onCreate before
	 * the task starts, because onPreExecute shows it.
	 */
	ProgressDialog pDialog;
	/**
	 * Profile row id of the user; set in onCreate and used again by showRanks to read local best
	 * results once the reply arrives.
	 */
	int id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports_ranks_page);
		
		// Default banner size, replaced below by the widest size that canFit finds room for; the
		// widest size is tried first.
		int placementWidth = AppSettings.BANNER_AD_WIDTH;
		int placementHeight = AppSettings.BANNER_AD_HEIGHT;
		// See if there is room for a 728x90 banner.
		if (canFit(AppSettings.IAB_LEADERBOARD_WIDTH)) {
			placementWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
			placementHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
		} 
		// See if there is room for a 480x60 banner.
		else if (canFit(AppSettings.MED_BANNER_WIDTH)) {
			placementWidth = AppSettings.MED_BANNER_WIDTH;
			placementHeight = AppSettings.MED_BANNER_HEIGHT;
		}
		MMAdView adView=new MMAdView(this);
        adView.setApid("YOUR_APID");
        MMRequest request = new MMRequest();
        adView.setWidth(placementWidth);
        adView.setHeight(placementHeight);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ReportsRanksPageADLayout);
        // The ad sizes are in dp; applyDimension turns them into pixels for the current density,
        // so the container matches the ad size chosen above.
        adLayout.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
        adLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());
        adLayout.addView(adView);
        adView.setMMRequest(request);
        adView.setId(MMSDK.getDefaultAdId());
        adView.getAd();
		
		// Indeterminate because the service call reports no progress; the task's onPreExecute
		// shows it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please Wait ...");
        pDialog.setIndeterminate(true);
       	DBHelper db = new DBHelper(this);
		// Reads profile row 1; each numeric column below is unboxed to int, so the profile must
		// hold all of them as numbers.
		ContentValues profileVals = db.getProfile(1);
		id = profileVals.getAsInteger("_id");
		String name = profileVals.getAsString("Name");
		String email = profileVals.getAsString("Email");
		int countryCode = profileVals.getAsInteger("CountryID");
		int genderCode = profileVals.getAsInteger("Gender");
		int ageGroup = profileVals.getAsInteger("AgeGroup");
		int internationalCode = profileVals.getAsInteger("InternationalID");
		// Builds eight "Game=best" pairs joined by "|", such as
		// "CompareRoom=12|CountSpeed=3.4|...|TrueMatrix=9", with no separator after the last pair;
		// the two duration games send a time and the rest send a score.
		String scores = "";
		
		// Find Scores:
		scores += "CompareRoom=" + db.getCompareRoomBestScore(id) + "|";
		scores += "CountSpeed=" + db.getCountSpeedBestDuration(id) + "|";
		scores += "GenuineColor=" + db.getGenuineColorBestScore(id) + "|";
		scores += "PlaceMatch=" + db.getPlaceMatchBestScore(id) + "|";
		scores += "RightPattern=" + db.getRightPatternBestDuration(id) + "|";
		scores += "Simon=" + db.getSimonBestScore(id) + "|";
		scores += "SymbolMatch=" + db.getSymbolMatchBestScore(id) + "|";
		scores += "TrueMatrix=" + db.getTrueMatrixBestScore(id);
		
		// The helper is closed before the network call; showRanks opens its own helper later.
		db.close();
		
		// Returns at once; the results arrive later in CloudGetRanks.onPostExecute on the UI
		// thread.
		getRanks(id, scores, internationalCode, name, email, countryCode, genderCode, ageGroup);	
	}
	@Override
	protected void onDestroy() {
		// The wait closes with the page. A reply that comes later still stores the user id.
		pDialog.dismiss();
		super.onDestroy();
	}
	/**
	 * Fills the eight table rows. Each value in vals is a "rank;goal;points" string: the rank and
	 * goal are shown as sent, the points are summed, and the score shown is reread from the local
	 * best results for id. Each value must split into at least three parts, or the array index
	 * throws. The brain score is the sum of the eight points divided by 8 and cut to an int, for
	 * example 400 / 8 = 50, and it also sets the progress bar.
	 */
	private void showRanks(ContentValues vals) {
		TextView tmScoreTextView = (TextView) findViewById(R.id.TMScore);
		TextView tmRankTextView = (TextView) findViewById(R.id.TMRank);
		TextView tmGoalTextView = (TextView) findViewById(R.id.TMGoal);
		
		TextView siScoreTextView = (TextView) findViewById(R.id.SIScore);
		TextView siRankTextView = (TextView) findViewById(R.id.SIRank);
		TextView siGoalTextView = (TextView) findViewById(R.id.SIGoal);
		
		TextView csScoreTextView = (TextView) findViewById(R.id.CSScore);
		TextView csRankTextView = (TextView) findViewById(R.id.CSRank);
		TextView csGoalTextView = (TextView) findViewById(R.id.CSGoal);
		
		TextView smScoreTextView = (TextView) findViewById(R.id.SMScore);
		TextView smRankTextView = (TextView) findViewById(R.id.SMRank);
		TextView smGoalTextView = (TextView) findViewById(R.id.SMGoal);
		
		TextView gcScoreTextView = (TextView) findViewById(R.id.GCScore);
		TextView gcRankTextView = (TextView) findViewById(R.id.GCRank);
		TextView gcGoalTextView = (TextView) findViewById(R.id.GCGoal);
		
		TextView pmScoreTextView = (TextView) findViewById(R.id.PMScore);
		TextView pmRankTextView = (TextView) findViewById(R.id.PMRank);
		TextView pmGoalTextView = (TextView) findViewById(R.id.PMGoal);
		
		TextView rpScoreTextView = (TextView) findViewById(R.id.RPScore);
		TextView rpRankTextView = (TextView) findViewById(R.id.RPRank);
		TextView rpGoalTextView = (TextView) findViewById(R.id.RPGoal);
		
		TextView crScoreTextView = (TextView) findViewById(R.id.CRScore);
		TextView crRankTextView = (TextView) findViewById(R.id.CRRank);
		TextView crGoalTextView = (TextView) findViewById(R.id.CRGoal);
		
		Double brainScoreDbl = 0.0;
		
		DBHelper db = new DBHelper(this);
		
		String tmVals = vals.getAsString("TrueMatrix");
		String tmValsParts[] = tmVals.split(";");
		tmScoreTextView.setText(Integer.toString(db.getTrueMatrixBestScore(id)));
		tmRankTextView.setText(tmValsParts[0]);
		tmGoalTextView.setText(tmValsParts[1]);
		brainScoreDbl += Double.parseDouble(tmValsParts[2]);
		
		String siVals = vals.getAsString("Simon");
		String siValsParts[] = siVals.split(";");
		siScoreTextView.setText(Integer.toString(db.getSimonBestScore(id)));
		siRankTextView.setText(siValsParts[0]);
		siGoalTextView.setText(siValsParts[1]);
		brainScoreDbl += Double.parseDouble(siValsParts[2]);
		
		String csVals = vals.getAsString("CountSpeed");
		String csValsParts[] = csVals.split(";");
		// The timed games show their best duration as a double, and their goal is formatted to
		// three decimals, so "12.5" is shown as "12.500".
		csScoreTextView.setText(Double.toString(db.getCountSpeedBestDuration(id)));
		csRankTextView.setText(csValsParts[0]);
		csGoalTextView.setText(String.format("%.3f", Double.parseDouble(csValsParts[1])));
		brainScoreDbl += Double.parseDouble(csValsParts[2]);
		
		String smVals = vals.getAsString("SymbolMatch");
		String smValsParts[] = smVals.split(";");
		smScoreTextView.setText(Integer.toString(db.getSymbolMatchBestScore(id)));
		smRankTextView.setText(smValsParts[0]);
		smGoalTextView.setText(smValsParts[1]);
		brainScoreDbl += Double.parseDouble(smValsParts[2]);
		
		String gcVals = vals.getAsString("GenuineColor");
		String gcValsParts[] = gcVals.split(";");
		gcScoreTextView.setText(Integer.toString(db.getGenuineColorBestScore(id)));
		gcRankTextView.setText(gcValsParts[0]);
		gcGoalTextView.setText(gcValsParts[1]);
		brainScoreDbl += Double.parseDouble(gcValsParts[2]);
		
		String pmVals = vals.getAsString("PlaceMatch");
		String pmValsParts[] = pmVals.split(";");
		pmScoreTextView.setText(Integer.toString(db.getPlaceMatchBestScore(id)));
		pmRankTextView.setText(pmValsParts[0]);
		pmGoalTextView.setText(pmValsParts[1]);
		brainScoreDbl += Double.parseDouble(pmValsParts[2]);
		
		String rpVals = vals.getAsString("RightPattern");
		String rpValsParts[] = rpVals.split(";");
		rpScoreTextView.setText(Double.toString(db.getRightPatternBestDuration(id)));
		rpRankTextView.setText(rpValsParts[0]);
		rpGoalTextView.setText(String.format("%.3f", Double.parseDouble(rpValsParts[1])));
		brainScoreDbl += Double.parseDouble(rpValsParts[2]);
		
		String crVals = vals.getAsString("CompareRoom");
		String crValsParts[] = crVals.split(";");
		crScoreTextView.setText(Integer.toString(db.getCompareRoomBestScore(id)));
		crRankTextView.setText(crValsParts[0]);
		crGoalTextView.setText(crValsParts[1]);
		Double pointsTotal = brainScoreDbl + Double.parseDouble(crValsParts[2]);
		// intValue drops the fraction: 401 points / 8 = 50.125 gives 50.
		int brainScore = Double.valueOf(pointsTotal / 8.0).intValue();
		
		ProgressBar brainScoreProgressBar = (ProgressBar) findViewById(R.id.BrainScoreProgress);
		TextView brainScoreTextView = (TextView) findViewById(R.id.brainScoreText);
		brainScoreProgressBar.setProgress(brainScore);
		brainScoreTextView.setText(Integer.toString(brainScore));
		
		db.close();
		
	}	
	/**
	 * Runs the SOAP call off the UI thread. The eight String params are read by position, so their
	 * order must match the execute call in getRanks. The fields keep the values for onPostExecute,
	 * which needs the id, the profile fields and the international code after the call.
	 */
	private class CloudGetRanks extends AsyncTask<String, Integer, String> {
		String ID = "";
		String scores = "";
		String internationalCode = "";
		String name = "";
		String email = "";
		String countryCode = "";
		String genderCode = "";
		String ageGroup = "";
		@Override
		protected String doInBackground(String... params) {
			String s = "";
			try {
				ID = params[0];
				scores = params[1];
				internationalCode = params[2];
				name = params[3];
				email = params[4];
				countryCode = params[5];
				genderCode = params[6];
				ageGroup = params[7];
				
			    // Properties are added by name in this order; the numeric ones are declared as
			    // Integer but carry the strings received in params.
			    SoapObject request = new SoapObject( "http://service.example/", "getRanks" );

			    PropertyInfo scoresProperty = new PropertyInfo( );
			    scoresProperty.setName( "scores" );
			    scoresProperty.setValue(scores);
			    scoresProperty.setType( String.class );
			    request.addProperty(scoresProperty);
			    
			    PropertyInfo internationalIdProperty = new PropertyInfo( );
			    internationalIdProperty.setName( "InternationalID" );
			    internationalIdProperty.setValue(internationalCode);
			    internationalIdProperty.setType( Integer.class );
			    request.addProperty(internationalIdProperty);
			    
			    PropertyInfo nameProperty = new PropertyInfo( );
			    nameProperty.setName( "name" );
			    nameProperty.setValue(name);
			    nameProperty.setType( String.class );
			    request.addProperty(nameProperty);
			    
			    PropertyInfo emailProperty = new PropertyInfo( );
			    emailProperty.setName( "email" );
			    emailProperty.setValue(email);
			    emailProperty.setType( String.class );
			    request.addProperty(emailProperty);
			   			    			    
			    PropertyInfo countryCodeProperty = new PropertyInfo( );
			    countryCodeProperty.setName( "countryCode" );
			    countryCodeProperty.setValue(countryCode);
			    countryCodeProperty.setType( Integer.class );
			    request.addProperty(countryCodeProperty);
			   			    			    
			    PropertyInfo genderCodeProperty = new PropertyInfo( );
			    genderCodeProperty.setName( "genderCode" );
			    genderCodeProperty.setValue(genderCode);
			    genderCodeProperty.setType( Integer.class );
			    request.addProperty(genderCodeProperty);
			   			    			    
			    PropertyInfo ageGroupProperty = new PropertyInfo( );
			    ageGroupProperty.setName( "ageGroup" );
			    ageGroupProperty.setValue(ageGroup);
			    ageGroupProperty.setType( Integer.class );
			    request.addProperty(ageGroupProperty);
			    			    

			    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
			    // With dotNet set, ksoap2 serializes the request in the style a .NET SOAP service
			    // expects.
			    envelope.dotNet = true;
			    envelope.setOutputSoapObject(request);
		        HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.LEADERBOARD_SERVICE_URI);
		        // The SOAPAction is the namespace plus the method name; the reply is read as a
		        // single primitive and turned into text.
		        androidHttpTransport.call("http://service.example/getRanks", envelope);
		        SoapPrimitive sp = (SoapPrimitive) envelope.getResponse();
		        s = sp.toString();
			}
			catch (XmlPullParserException | IOException e) {}
			return s;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute dismisses it, on success and on failure
			// alike.
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			if (result == null || result.equals("")) {
				Toast.makeText(ReportsRanksPageActivity.this, "Can't access to server.",Toast.LENGTH_SHORT).show();	
			}
			else {
				// Show Result
				ContentValues rVal = new ContentValues();
				// The reply is a comma-separated list of "key=value" entries, such as
				// "TrueMatrix=3;120;75,...,UserID=42"; each entry must contain "=", and its value
				// goes into rVal under its key.
				String resultParts[] = result.split(",");
				for(String s : resultParts) {
					String[] scoreParts = s.split("=");
					rVal.put(scoreParts[0], scoreParts[1]);
				}
				// Only when the stored international code is "-1" is the profile rewritten,
				// keeping the sent fields, parsed back from strings to int, and adding the UserID
				// from the reply.
				if (internationalCode.equalsIgnoreCase("-1"))
				{
					// Update Profile:
					DBHelper db = new DBHelper(ReportsRanksPageActivity.this);
					db.updateProfile(Integer.parseInt(ID), name, email, Integer.parseInt(countryCode), Integer.parseInt(genderCode), Integer.parseInt(ageGroup), "", rVal.getAsInteger("UserID"));
					db.close();
				}
				// Skips drawing when the page was destroyed during the call, since its views are
				// gone; the profile update above still runs.
				if (!isDestroyed()) {
					showRanks(rVal);
				}
			}
			pDialog.dismiss();
		}
	}
	/**
	 * Turns the numbers into strings for the task's String params, in the order doInBackground
	 * reads them.
	 */
	private void getRanks(int id, String scores, int internationalCode, String name, String email, int countryCode, int genderCode, int ageGroup) {
		CloudGetRanks clGetRanks = new CloudGetRanks();
		clGetRanks.execute(Integer.toString(id), scores, Integer.toString(internationalCode), name, email, Integer.toString(countryCode), Integer.toString(genderCode), Integer.toString(ageGroup));
	}
	/**
	 * Converts the ad width from dp to pixels and compares it with the screen width. At density
	 * 2.0, a 728 dp banner needs 1456 px, so a 1440 px wide screen fails and the caller tries the
	 * next smaller size.
	 */
	protected boolean canFit(int adWidth)
	{
		int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, this.getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels >= adWidthPx;
	}
}
