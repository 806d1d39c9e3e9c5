/*
 * Runs a timed game on a 5 by 5 grid of buttons where the player taps the numbers 1 to 50 in
 * order, with each cell holding one number from 1 to 25 and then a second number from 26 to 50.
 * onCreate sizes and loads a banner ad, shuffles both number sets, wires the buttons and loads
 * sounds, but the grid only takes taps after the start image is pressed. A self-reposting 100 ms
 * Handler tick drives the clock display, the five-minute limit and a hint. Two string fields,
 * chronometerStatus and activityStatus, are shared by the lifecycle callbacks, the tick and the
 * end of game; they decide whether the tick keeps running and whether a resume overlay is shown.
 * The game ends when 50 is tapped or the limit passes, saving the time through DBHelper and
 * showing a score dialog.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.ArrayList;
import java.util.Collections;

public class CountSpeedActivity extends Activity implements OnClickListener{

	Button[] Btns;
	SoundManager mSoundManager;
	/**
	 * Holds 1 to 25 in shuffled order; the value at index i is the first label of cell i+1.
	 */
	ArrayList<Integer> numSet1;
	/**
	 * Holds 26 to 50 by cell index; the value at index i replaces cell i+1's label once its first
	 * number is tapped.
	 */
	ArrayList<Integer> numSet2;
	/**
	 * Takes "NotSet", "Running", "Paused" or "Stopped"; only "Running" lets updateChronometer post
	 * another tick.
	 */
	String chronometerStatus = "NotSet";
	/**
	 * Takes "", "Running", "NotRunning" or "GameOver"; ticks and the delayed game-over call act
	 * only while it is "Running".
	 */
	String activityStatus="";
	int nextNum = 1;
	/**
	 * Counts 100 ms ticks since the last correct tap; above 20 (about two seconds) a hint plays.
	 */
	int hintTimeOut = 0;
	/**
	 * baseTime is the elapsedRealtime of the current running segment's start, while lastTime sums
	 * the milliseconds of earlier segments.
	 */
	long baseTime;
	long lastTime;
	Boolean isStarted=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countspeed);
	
		// Picks the widest ad that fits the screen: leaderboard first, then medium banner, else
		// the default banner size.
		int adHeight = AppSettings.BANNER_AD_HEIGHT;
		int adWidth = AppSettings.BANNER_AD_WIDTH;
		if(canFit(AppSettings.IAB_LEADERBOARD_WIDTH)){
			adHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
			adWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
		}else if (canFit(AppSettings.MED_BANNER_WIDTH)) {
			adHeight = AppSettings.MED_BANNER_HEIGHT;
			adWidth = AppSettings.MED_BANNER_WIDTH;
		}
		
		MMAdView adView = new MMAdView (this);
        adView.setApid("YOUR_MM_APID");
        MMRequest request = new MMRequest();
        adView.setWidth(adWidth);
        adView.setHeight(adHeight);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.CountSpeedADLayout);
        // The ad sizes are in dp, so the container is converted to pixels for this screen's
        // density.
        adLayout.getLayoutParams().width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, this.getResources().getDisplayMetrics());
        adLayout.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight, this.getResources().getDisplayMetrics());
        adLayout.addView(adView);
        adView.setMMRequest(request);
        adView.setId(MMSDK.getDefaultAdId());
        adView.getAd();
		
		
		
		numSet1= new ArrayList<Integer>();
		numSet2= new ArrayList<Integer>();
		for(int i=1;i<=25;i++){
			numSet1.add(i);
			numSet2.add(i+25);
		}
		Collections.shuffle(numSet1);
		// Reshuffles until the last cell's second number is anything but 26.
		do{
			Collections.shuffle(numSet2);
		} while(numSet2.get(24)==26);
		
		// onClick indexes this array with the tapped button's tag minus one, so cell N is expected
		// to carry tag N.
		Btns = new Button[25];
		Btns[0] = (Button) findViewById(R.id.cell1);
		Btns[1] = (Button) findViewById(R.id.cell2);
		Btns[2] = (Button) findViewById(R.id.cell3);
		Btns[3] = (Button) findViewById(R.id.cell4);
		Btns[4] = (Button) findViewById(R.id.cell5);
		Btns[5] = (Button) findViewById(R.id.cell6);
		Btns[6] = (Button) findViewById(R.id.cell7);
		Btns[7] = (Button) findViewById(R.id.cell8);
		Btns[8] = (Button) findViewById(R.id.cell9);
		Btns[9] = (Button) findViewById(R.id.cell10);
		Btns[10] = (Button) findViewById(R.id.cell11);
		Btns[11] = (Button) findViewById(R.id.cell12);
		Btns[12] = (Button) findViewById(R.id.cell13);
		Btns[13] = (Button) findViewById(R.id.cell14);
		Btns[14] = (Button) findViewById(R.id.cell15);
		Btns[15] = (Button) findViewById(R.id.cell16);
		Btns[16] = (Button) findViewById(R.id.cell17);
		Btns[17] = (Button) findViewById(R.id.cell18);
		Btns[18] = (Button) findViewById(R.id.cell19);
		Btns[19] = (Button) findViewById(R.id.cell20);
		Btns[20] = (Button) findViewById(R.id.cell21);
		Btns[21] = (Button) findViewById(R.id.cell22);
		Btns[22] = (Button) findViewById(R.id.cell23);
		Btns[23] = (Button) findViewById(R.id.cell24);
		Btns[24] = (Button) findViewById(R.id.cell25);
		
		// Sound ids used below: 1 correct tap, 2 wrong tap, 3 hint, 4 game over.
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.click2);
		mSoundManager.addSound(2, R.raw.wrong);
		mSoundManager.addSound(3, R.raw.hint);
		mSoundManager.addSound(4, R.raw.gameover);
		
		ImageView startImage = (ImageView) findViewById(R.id.countSpeedStartImage);
		ImageView helpImage = (ImageView) findViewById(R.id.countSpeedHelpImage);
		ImageView resumeImage = (ImageView) findViewById(R.id.countSpeedResumeImage);
		
		
		final Animation startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
		final Animation helpButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
		startImage.startAnimation(startButtonAnim);
		helpImage.startAnimation(helpButtonAnim);
		
		// Labels and click listeners are set only here, so the grid cannot be played before start
		// and the clock begins at the same moment.
		startImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				LinearLayout preStartingLinearLayout = (LinearLayout) findViewById(R.id.countSpeedPreStartLinearLayout);
				preStartingLinearLayout.setVisibility(View.INVISIBLE);
				for(int i=0;i<numSet1.size();i++){
	        		Btns[i].setText(Integer.toString(numSet1.get(i)));
	        	}
				isStarted=true;
				addClicks();
				startChronometer();
			}
		});
		
		helpImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				AppSettings.helpId=3;
				Intent helpIntent = new Intent(CountSpeedActivity.this, HelpPageActivity.class);
				startActivity(helpIntent);
			}
		});
		
		resumeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				// Before start, onPause still marks the clock "Paused", so isStarted keeps this
				// from starting a clock for an unstarted game.
				if(chronometerStatus.equals("Paused") && isStarted){
					TableLayout t = (TableLayout) findViewById(R.id.MatrixTableLayout);
	    			t.setVisibility(View.VISIBLE);
					LinearLayout preResumeLinearLayout = (LinearLayout) findViewById(R.id.countSpeedPreResumeLinearLayout);
					preResumeLinearLayout.setVisibility(View.INVISIBLE);
					continueChronometer();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy(){
		// Marking the activity not running makes any tick or game-over runnable still queued do
		// nothing.
		activityStatus="NotRunning";
		stopChronometer();
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		// A finished game keeps "GameOver" so onResume does not restart or show the resume
		// overlay.
		if(!activityStatus.equals("GameOver")){
			activityStatus="NotRunning";
		}
		pauseChronometer();
		super.onPause();
		AdColony.pause();
	}
	
	@Override
	protected void onResume(){
		if(!activityStatus.equals("GameOver")){
			activityStatus="Running";
			if(chronometerStatus.equals("Paused")){
				// Hides the grid behind the resume overlay; the clock stays paused until the
				// resume image is tapped.
				if(isStarted){
					TableLayout t = (TableLayout) findViewById(R.id.MatrixTableLayout);
					t.setVisibility(View.INVISIBLE);
					
					LinearLayout preResumeLinearLayout = (LinearLayout) findViewById(R.id.countSpeedPreResumeLinearLayout);
					ImageView resumeImage = (ImageView) findViewById(R.id.countSpeedResumeImage);
					final Animation resumeButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
					
					preResumeLinearLayout.setVisibility(LinearLayout.VISIBLE);
					resumeImage.startAnimation(resumeButtonAnim);				
				}
			}else if(chronometerStatus.equals("Stopped")){
					// A stopped clock restarts from zero.
					startChronometer();
			}	
		}
		super.onResume();
		AdColony.resume(this);
	}
	
	private void startChronometer(){
		chronometerStatus="Running";
		this.baseTime = SystemClock.elapsedRealtime();
		this.lastTime=0;
		updateChronometer();
	}
	
	private void pauseChronometer(){
		// Only a running clock adds its segment, so a clock paused again counts nothing twice.
		boolean wasRunning=chronometerStatus.equals("Running");
		chronometerStatus="Paused";
		long currentTime=SystemClock.elapsedRealtime();
		// Example: base 1000, pause at 4000 gives lastTime 3000; after continueChronometer at
		// 10000, a tick at 10500 shows 3500 ms.
		if(wasRunning){
			this.lastTime=this.lastTime+currentTime-this.baseTime;
		}
	}
	
	private void continueChronometer(){
		chronometerStatus="Running";
		// Unlike startChronometer, lastTime is kept so earlier segments still count.
		this.baseTime = SystemClock.elapsedRealtime();
		updateChronometer();
	}
	
	private void stopChronometer(){
		chronometerStatus="Stopped";
		this.lastTime=0;
	}
	
	/**
	 * Each tick posts the next one, so the chain ends when the clock is not "Running" or the
	 * activity is not "Running" at tick time.
	 */
	private void updateChronometer(){
		if(chronometerStatus.equals("Running")){
        	Handler h=new Handler();
            h.postDelayed(new Runnable() {
    			public void run() {
              	  		if(activityStatus.equals("Running")){
              	  			long currentTime=SystemClock.elapsedRealtime();
              	  			// Total play time is the current segment plus lastTime.
              	  			long timeDif=currentTime-baseTime+lastTime;
              	  			long sec=timeDif/1000;
              	  			long mil=timeDif%1000;

              	  			// Past 300 seconds the game ends; the display keeps its last value,
              	  			// which gameOver then reads.
              	  			if(sec>300){
              	  				preGameOver();
              	  			}else{
              	  				TextView tv=(TextView) findViewById(R.id.chronoText);
              	  				// Both parts are zero-padded to three digits, e.g. 12345 ms shows
              	  				// "012:345".
              	  				tv.setText(String.format("%3s", Long.toString(sec)).replace(' ', '0')+":"+String.format("%3s", Long.toString(mil)).replace(' ', '0'));
              	  			}
              	  			updateChronometer();    
              	  			hintTimeOut++;
              	  			// Finds the button whose label equals nextNum, plays the hint sound
              	  			// and animates it, then restarts the count.
              	  			if(hintTimeOut>20){
              	  				Animation hintAnim = AnimationUtils.loadAnimation(CountSpeedActivity.this, R.anim.showhint);
              	  				for(Button Btn:Btns){
              	  					if(Integer.parseInt(Btn.getText().toString())==nextNum){
              	  						mSoundManager.playSound(3);
              	  						Btn.startAnimation(hintAnim);
              	  						break;
              	  					}
              	  				}
              	  				hintTimeOut=0;
              	  			}
              	  		}
                }
            }, 100);
        }
	}
	
	/**
	 * Pausing freezes the clock first; the game-over sound then plays before the dialog.
	 */
	private void preGameOver(){
		pauseChronometer();
		mSoundManager.playSound(4);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				// If the activity was paused in the 300 ms gap, the game is not ended here.
				if(activityStatus.equals("Running")){
					gameOver();
				}
			}
		}, 300);
	}
	
	private void gameOver(){
		activityStatus="GameOver";
		
		TextView tv=(TextView) findViewById(R.id.chronoText);
		// Turns the displayed "012:345" into 12.345 seconds, so the stored score comes from the
		// text rather than from the timer fields.
		Double chronoTime=Double.parseDouble(tv.getText().toString().replace(':', '.'));
		DBHelper db = new DBHelper(this);
		// The same key 1 is used to save the duration and to read the best one back for the
		// dialog.
		db.addCountSpeedDuration(1, chronoTime);
		
		final Dialog showScoreDialog = new Dialog(this);
        showScoreDialog.setContentView(R.layout.show_score_dialog);
        showScoreDialog.setCancelable(false);
        showScoreDialog.setTitle("Game Over");
        TextView scoreTextView = (TextView) showScoreDialog.findViewById(R.id.scoreText);
        TextView bestScoreTextView = (TextView) showScoreDialog.findViewById(R.id.bestScoreText);
        ImageView returnButton = (ImageView) showScoreDialog.findViewById(R.id.returnButton);
        TextView scoreFrame = (TextView) showScoreDialog.findViewById(R.id.scoreFrame);
        scoreFrame.setText("Time Score");
        
        scoreTextView.setText(Double.toString(chronoTime));
        bestScoreTextView.setText(Double.toString(db.getCountSpeedBestDuration(1)));
        returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				showScoreDialog.dismiss();
				// Closing the dialog also finishes the activity, since a non-cancelable dialog
				// leaves no other way out.
				CountSpeedActivity.this.finish();
			}
		});
        db.close();
        showScoreDialog.show();
        
        
		AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID");
		ad.show();
	}
	
	private void addClicks(){
		for(Button Btn:Btns)
			Btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		final Button btn = (Button)v;
		// The tag is read before the label test, so every cell is expected to have a numeric tag.
		final int tag = Integer.parseInt(btn.getTag().toString());
		if(Integer.parseInt(btn.getText().toString())==nextNum){
			hintTimeOut=0;
			mSoundManager.playSound(1);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shrinkandhide);
	    	anim.setAnimationListener(new AnimationListener(){
	    		@Override
		        public void onAnimationStart(Animation animation){}
		        @Override
		        public void onAnimationRepeat(Animation animation){}
		        @Override
		        public void onAnimationEnd(Animation animation){
		        	btn.setVisibility(View.INVISIBLE);
		        	// Still holds the old label here, so only first-round numbers (25 or less)
		        	// grow back with their second number; a cleared second number stays hidden.
		        	if(Integer.parseInt(btn.getText().toString())<=25){
		        		Animation anim2 = AnimationUtils.loadAnimation(CountSpeedActivity.this, R.anim.stretchandshow);
		        		anim2.setAnimationListener(new AnimationListener(){
							@Override
					        public void onAnimationStart(Animation animation){}
					        @Override
					        public void onAnimationRepeat(Animation animation){}
					        @Override
					        public void onAnimationEnd(Animation animation){
					        	btn.setVisibility(View.VISIBLE);
					        	// Taps are re-enabled only once the reappear animation ends.
					        	btn.setOnClickListener(CountSpeedActivity.this);
					        }	
		        		});
		        		btn.startAnimation(anim2);
		         	    // The new label is set as the reappear animation starts, so the cell grows
		         	    // back showing its second number.
		         	    Btns[tag-1].setText(Integer.toString(numSet2.get(tag-1)));	
		        	}
		        }
	    	});
	    	// Removing the listener during the shrink animation stops a second tap on the same
	    	// cell from counting again.
	    	btn.setOnClickListener(null);
    		btn.startAnimation(anim);
    		
    		// Tapping 50 ends the game without advancing nextNum; any other correct tap moves the
    		// target up by one.
    		if(nextNum==50){
    			stopChronometer();
    			gameOver();
    		}else{
    			nextNum++;
    			TextView nextText=(TextView) findViewById(R.id.nextText);
    			nextText.setText(Integer.toString(nextNum));
    		}
		}else{
			mSoundManager.playSound(2);
			Animation wrongAnim = AnimationUtils.loadAnimation(this, R.anim.wrongcell);
			btn.startAnimation(wrongAnim);
		}
	}
	
	
	
	/**
	 * Converts the ad width from dp to pixels and returns true when the screen width in pixels is
	 * at least that wide.
	 */
	protected boolean canFit (int adWidth)
	{
	    int adWidthPx = (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, adWidth, this.getResources ().getDisplayMetrics ());
	    DisplayMetrics metrics = this.getResources ().getDisplayMetrics ();
	    return (metrics.widthPixels >= adWidthPx);
	}
}
