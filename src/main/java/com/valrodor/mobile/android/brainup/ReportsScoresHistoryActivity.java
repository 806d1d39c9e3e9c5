/*
 * Shows a bar chart of one game's past scores, with a banner ad above it. onCreate reads the user
 * id from profile row 1 and fills a spinner with the eight games. Picking a game loads its history
 * into the shared scores and datelabel arrays, finds the highest score and calls updateSizeInfo.
 * That method turns each score into a bar height and sets a new ChartBarsAdapter on the horizontal
 * list, whose bars show the date, time and score of a result when tapped. The arrays are replaced
 * on each selection, so the adapter always reads the current game.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ReportsScoresHistoryActivity extends Activity {
	
	/**
	 * Bar heights in pixels, one per score at the same index; filled by updateSizeInfo.
	 */
	private int[] grossheight;
	private String[] datelabel;
	/**
	 * Scores and their time labels in reverse cursor order, so index 0 holds the last row.
	 */
	private Double[] scores;
	/**
	 * Largest value in scores; it scales the bar heights.
	 */
	private double highest;
	HorizontalListView listview;
	LinearLayout lay;
	int userID;
	/**
	 * Key of the chosen game; the bar tap handler uses it to pick the score format.
	 */
	String selectedGame = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports_scores_history_page);
		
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
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ReportsScoresHistoryPageADLayout);
        adLayout.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
        adLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());
        adLayout.addView(adView);
        adView.setMMRequest(request);
        adView.setId(MMSDK.getDefaultAdId());
        adView.getAd();
		
		// Read user profile from database ...
		DBHelper db = new DBHelper(this);
		ContentValues profileVals = db.getProfile(1);
		userID = profileVals.getAsInteger("_id");
		db.close();
		
		Spinner gamesSpinner = (Spinner) findViewById(R.id.SHGamesSpinner);
		// The switch below maps positions in this array to games, so the two must keep the same
		// order.
		String[] games = new String[] {"True Matrix", "Simon", "Count Speed", "Symbol Match", "Genuine Color", "Place Match", "Right Pattern", "Compare Room"};
		ArrayAdapter<String> gameItems = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, games);
		gameItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gamesSpinner.setAdapter(gameItems);
		gamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		    	((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
		    	// Read Scores ...
		    	DBHelper db = new DBHelper(ReportsScoresHistoryActivity.this);
		    	
		    	Cursor dbVal = null;
		    	
		    	switch (position)
		    	{
		    	case 0 : 
		        	dbVal = db.getTrueMatrixScoreHistory(userID);
		        	selectedGame = "TrueMatrix";
		    		break;
		    	case 1 : 
		        	dbVal = db.getSimonScoreHistory(userID);
		        	selectedGame = "Simon";
		    		break;
		    	case 2 : 
		        	dbVal = db.getCountSpeedScoreHistory(userID);
		        	selectedGame = "CountSpeed";
		    		break;
		    	case 3 : 
		        	dbVal = db.getSymbolMatchScoreHistory(userID);
		        	selectedGame = "SymbolMatch";
		    		break;
		    	case 4 : 
		        	dbVal = db.getGenuineColorScoreHistory(userID);
		        	selectedGame = "GenuineColor";
		    		break;
		    	case 5 : 
		        	dbVal = db.getPlaceMatchScoreHistory(userID);
		        	selectedGame = "PlaceMatch";
		    		break;
		    	case 6 : 
		        	dbVal = db.getRightPatternScoreHistory(userID);
		        	selectedGame = "RightPattern";
		    		break;
		    	case 7 : 
		        	dbVal = db.getCompareRoomScoreHistory(userID);
		        	selectedGame = "CompareRoom";
		    		break;
		    	
		    	}
		        lay=(LinearLayout) findViewById(R.id.ChartLinearLayout);
		        listview = (HorizontalListView) findViewById(R.id.SHChart);
		        
		        // Walks the cursor from its last row back to the first, filling the arrays in
		        // reverse row order; column 2 is the score and column 3 the time in milliseconds
		        // as text. An empty history hides the chart instead.
		        if(dbVal.moveToLast())
		        {
		            scores= new Double[dbVal.getCount()];
		            datelabel= new String[dbVal.getCount()];
		            int counter = 0;
		        	do
		        	{
		        		scores[counter] = dbVal.getDouble(2);
		           		datelabel[counter] = dbVal.getString(3);
		           		counter++;
		        	}while(dbVal.moveToPrevious());
		            List<Double> scoreList= Arrays.asList(scores);
		            highest= Collections.max(scoreList);
		            grossheight= new int[scores.length];
		            // The arrays and highest must be set before this call, because it reads them
		            // and the new adapter draws from them.
		            updateSizeInfo();
		            listview.setVisibility(View.VISIBLE);
		        }
		        else
		        {
		            listview.setVisibility(View.INVISIBLE);
		        }	        	
		    	// Close DB   	
		        dbVal.close();
		        db.close();
		    }
		    public void onNothingSelected(AdapterView<?> adapterView){}
		});	      
	}
	private void updateSizeInfo()
	{
	    // Bars use up to 90% of the chart height. A 200 px chart gives h = 180, so a score of 30
	    // with a highest of 60 gives a 90 px bar and the best score fills 180 px. If every score
	    // is 0, 0/0 is NaN and the cast gives 0 px bars.
	    int h = (int) (getResources().getDimensionPixelSize(R.dimen.reports_chart_height)  * 0.9);
	    for(int i=0;i<scores.length;i++)
	    {
	        grossheight[i]=(int) (h*scores[i] / highest);
	    }
	    listview.setAdapter(new ChartBarsAdapter(this, datelabel));
	}
	protected boolean canFit(int adWidth)
	{
		int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, this.getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels >= adWidthPx;
	}
	/**
	 * Makes one bar per date label; heights and scores come from the activity's arrays at the same
	 * position, so those arrays must be as long as arr.
	 */
	public class ChartBarsAdapter extends BaseAdapter
	{
	   
		Activity cntx;
	   	String[] array;
	   	public ChartBarsAdapter(Activity context, String[] arr)
	   	{
			cntx=context;
			array=arr;
	   	}
	   
	   	@Override
	   	public int getCount() {
			return array.length;
			
	   	}
	   
	   	@Override
	   	public Object getItem(int position) {
			return array[position];
	   	}
	   
	   	@Override
	   	public long getItemId(int position) {
			return array.length;
	   	}
	   
	   	@Override
	   	public View getView(final int position, View convertView, ViewGroup parent) {
			View row=cntx.getLayoutInflater().inflate(R.layout.chart_bar, null);
			TextView tvcol1 = (TextView)row.findViewById(R.id.colortext01);
			tvcol1.setHeight(grossheight[position]);
			tvcol1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The label holds a time in milliseconds, formatted first as month name, day
					// and year, then as 12-hour time.
					long mills = Long.parseLong(datelabel[position]);
					Date mDate = new Date(mills);
					SimpleDateFormat sdf = new SimpleDateFormat("MMMM d,yyyy");
					SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a");

					// The two timed games show the score with its fraction; the other games cut it
					// to a whole number, so 12.0 is shown as 12.
					if (selectedGame.equalsIgnoreCase("countspeed") || selectedGame.equalsIgnoreCase("rightpattern")) {
					Toast.makeText(ReportsScoresHistoryActivity.this, 
							"Date: " + sdf.format(mDate) + "\n" +
								"Time: " + sdf2.format(mDate) + "\n" +
									"Score: " + Double.toString(scores[position])
									, Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(ReportsScoresHistoryActivity.this, 
								"Date: " + sdf.format(mDate) + "\n" +
									"Time: " + sdf2.format(mDate) + "\n" +
										"Score: " + Long.toString(scores[position].longValue())
										, Toast.LENGTH_SHORT).show();
					}

				}
			});
			return row;
	   }
   }
}
