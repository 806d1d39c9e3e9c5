package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.jirbo.adcolony.AdColony;
import com.millennialmedia.android.MMSDK;

/**
 * Shows the splash screen while the country table fills in the background, then opens the main
 * page.
 */
public class SplashActivity extends Activity {
	int showDuration = 2000;
	boolean isDBCompleted;
	boolean isVisible;
	// Holds the pending check, so that a pause ends the chain before the next resume starts one.
	final Handler h = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_page);
	} // end of onCreat()

	
	@Override
	protected void onPause() {
		isVisible = false;
		h.removeCallbacksAndMessages(null);
		super.onPause();
	} // End of onPause()	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		
		//
		// Reset ADHelpers parameters
		//
		ADHelper.reset();
		
		// Runs on every resume, so the fill and the wait start again whenever this screen returns.
		isDBCompleted = false;
		FillCountries fillCountries = new FillCountries();
		fillCountries.execute("");
		
		//
		// Initiate Millennial Media
		//
		MMSDK.setLogLevel(2);
		MMSDK.initialize(this);
		
		//
		// Control the ad colony
		//
		AdColony.configure(this, AppSettings.AD_VID_CONFIG, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
		
		showMainPage();
	} // end of onResume()	
	
	
	@Override
	protected void onStop() {
		isVisible = false;	
		super.onStop();
	} // end of onStop()
	
	
	private void showMainPage() {
	    //
		// Shows the splash page for showDuration milliseconds, then the main page
		// once the database is filled; otherwise checks again later
		//
	     h.postDelayed(new Runnable() {
	     	public void run() {
	     		// Once the screen is hidden, the polling chain ends. The next onResume starts a
	     		// new one.
	     		if (isVisible == true) { 
	     			if (isDBCompleted) {
						Intent i = new Intent(SplashActivity.this, MainPageActivity.class);
						startActivity(i);
						finish();
	     			}
	     			else {
	     				// Later checks wait 1000 ms. The value is kept, so a later resume also
	     				// waits only 1000 ms before its first check.
	     				showDuration = 1000;
	     				showMainPage();
	     			}
	     		}
	     	}
	     	}, showDuration);		
	}
	
	
	private class FillCountries extends AsyncTask<String, Integer, Boolean> {
	    
		@Override
	    protected Boolean doInBackground(String... urls) {	         
	         
			boolean result = false;
			DBHelper db = new DBHelper(SplashActivity.this);
			try {
	    		result = db.fillCountryTable();
			}
			catch (Exception eDB) {
				result = false;
			}
			finally {
				db.close();
			}

			return result;
	    }

	     @Override
	     protected void onPostExecute(Boolean result) {
	         super.onPostExecute(result);

	         // Completion is flagged whatever the result, so the main page opens even when filling
	         // fails.
	         isDBCompleted = true;
	     }	     
	     
	}	
	
}
