/*
 * Runs a one-minute matching game: each round shows a digit-and-letter pair in either the top or
 * bottom box, and the player answers with the match or not-match button. Correct answers add
 * points that grow with a streak, and wrong ones subtract points. The countdown is a chain of
 * Handler callbacks posted every 200 ms, gated by the activityStatus and timerStatus strings, so
 * leaving the activity stops it and only the resume button continues it. The start button must run
 * first: it sets isStarted, draws the first pair, fills the progress bar, attaches the answer
 * clicks and starts the timer. On timeout the clicks are removed, a sound plays, and after 300 ms
 * the score is saved through DBHelper and shown in a dialog with the best score.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.Random;

public class PlaceMatchActivity extends Activity implements Animation.AnimationListener, View.OnClickListener{
	// Timer related variables
	Boolean isTimerActive = false;
	/**
	 * Takes "Stopped", "Running" or "Paused"; runTimer and startTimer act only when it is not
	 * "Running", so a second tick chain is not started from them.
	 */
	String timerStatus = "Stopped";
	ProgressBar pb;
	/**
	 * Remaining time in milliseconds; it is set to 60000 and each tick takes away 200.
	 */
	int timerProgressNum = 0;
	
	// Page related variables
	String activityStatus = "";
	int score = 0;
	int correctCount = 0;
	int wrongCount = 0;
	/**
	 * Current streak: every 7 correct answers in a row raise the award by 20, and a wrong answer
	 * takes 7 off it.
	 */
	int correctInRowCount = 0;
	
	// Variables for determining the letters and numbers to show
	Random rnd;
	/**
	 * Answer for the pair on screen, drawn at random in showNextText and read by onClick.
	 */
	Boolean isMatch = false;
	String [] vowelLetters = {"A", "E","I", "O", "U"};
	String [] consonantLetters = {"B", "G", "K", "R", "Z",};
	String [] evenNums = {"2", "4", "6","8"};
	String [] oddNums = {"3", "5", "7","9"};
	/**
	 * Previous pair shown; each new draw is repeated until it differs from this one.
	 */
	String lastStatement = "";
	
	// Sound manager
	SoundManager mSoundManager;
	
	/**
	 * Set only by the start button; the resume screen is shown only once it is true.
	 */
	Boolean isStarted = false; 
				
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.placematch);
	    
	    // Prepare Banner
	    int placementWidth = AppSettings.BANNER_AD_WIDTH;
		int placementHeight = AppSettings.BANNER_AD_HEIGHT;
		// Picks the widest ad size whose width in dp fits the screen: leaderboard first, then
		// medium banner, otherwise the default banner.
		if(canFit(AppSettings.IAB_LEADERBOARD_WIDTH)){
			placementWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
			placementHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
		}
		else if(canFit(AppSettings.MED_BANNER_WIDTH)){
			placementWidth = AppSettings.MED_BANNER_WIDTH;
			placementHeight = AppSettings.MED_BANNER_HEIGHT;
		}
			
		MMAdView adView = new MMAdView(this);
		adView.setApid("YOUR_APID");
		MMRequest request = new MMRequest();
		 
		adView.setWidth(placementWidth);
		adView.setHeight(placementHeight);
	  
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.PlaceMatchADLayout);
		// Layout params are in pixels, so the dp sizes are converted with the display density.
		adLayout.getLayoutParams().width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
		adLayout.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());
	  
		adLayout.addView(adView);
		adView.setMMRequest(request);
		adView.setId(MMSDK.getDefaultAdId());
		adView.getAd();	
		
		// Create the sound manager and add sound
		mSoundManager = new SoundManager();
		// The ids 1, 2 and 3 are the keys later passed to playSound for a correct answer, a wrong
		// answer and a timeout.
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.win);
		mSoundManager.addSound(2, R.raw.wrong);
		mSoundManager.addSound(3, R.raw.timeout);
	    
		pb = (ProgressBar)findViewById(R.id.progressBar1);
		
	    final ImageView startImage = (ImageView) findViewById(R.id.placeMatchStartImage);
	    final ImageView helpImage = (ImageView) findViewById(R.id.placeMatchHelpImage);
	    final ImageView resumeImage = (ImageView) findViewById(R.id.placeMatchResumeImage);
	      
	    Animation startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);	
	    Animation helpButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
	      
	    startImage.startAnimation(startButtonAnim);
	    helpImage.startAnimation(helpButtonAnim);
	    
	    startImage.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v){
	        	LinearLayout preStartLinearLayout = (LinearLayout) findViewById(R.id.placeMatchPreStartLinearLayout);
	        	preStartLinearLayout.setVisibility(View.INVISIBLE);
	        	isStarted = true;
	        	showNextText();
	        	prepareTimerProgress();
				addClicks();
	        	startTimer();
	        }
	    });
	    
	    helpImage.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v){
	        	AppSettings.helpId = 6;
	        	
	    		Intent helpIntent = new Intent(PlaceMatchActivity.this, HelpPageActivity.class);
	    		PlaceMatchActivity.this.startActivity(helpIntent);
	        }
	    });
	    
	    resumeImage.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v){
	        	// Acts only after onPause paused a started game; it shows the boxes that onResume
	        	// hid, reattaches the clicks and continues from the remaining time instead of
	        	// restarting.
	        	if(timerStatus.equals("Paused") && isStarted){
	        		LinearLayout resumeLayout = (LinearLayout) findViewById(R.id.placeMatchPreResumeLinearLayout);
	        		RelativeLayout vowelBoxRelativeLayout = (RelativeLayout) findViewById(R.id.vowelBoxRelativeLayout);
	            	RelativeLayout evenBoxRelativeLayout = (RelativeLayout) findViewById(R.id.evenBoxRelativeLayout);
	                	
	            	vowelBoxRelativeLayout.setVisibility(View.VISIBLE);
	            	evenBoxRelativeLayout.setVisibility(View.VISIBLE);
	            	
	            	resumeLayout.setVisibility(View.INVISIBLE);
	            	
	            	addClicks();
	            	runTimer();
	        	}
	        }
	    });  
	    
	    rnd = new Random();
	}

	// Manage the page when it is destroyed
	@Override    
	protected void onDestroy()     {
	    // Setting "NotRunning" makes any pending tick, click re-enable or game-over callback skip
	    // its work.
	    activityStatus = "NotRunning";
	    pauseTimer();
	    super.onDestroy();
	}
		
	// Manage the page when it is paused
	@Override
	protected void onPause() {
		// Keeps "GameOver" so that onResume does not mark a finished game as running and show the
		// resume screen.
		if(!activityStatus.equals("GameOver")) activityStatus = "NotRunning";  
		pauseTimer();
		
	  	super.onPause();
	  	AdColony.pause();
	}
	
	// Manage the page when it is resumed
	@Override
	protected void onResume() {
		if(!activityStatus.equals("GameOver")){
			activityStatus = "Running";
	    	// Show the resume button if the game was paused
	    	if(timerStatus.equals("Paused") && isStarted){	    		
	    		LinearLayout resumeLayout = (LinearLayout) findViewById(R.id.placeMatchPreResumeLinearLayout);
				ImageView resumeImage = (ImageView) findViewById(R.id.placeMatchResumeImage);
	    		RelativeLayout vowelBoxRelativeLayout = (RelativeLayout) findViewById(R.id.vowelBoxRelativeLayout);
	        	RelativeLayout evenBoxRelativeLayout = (RelativeLayout) findViewById(R.id.evenBoxRelativeLayout);
	                	
	        	vowelBoxRelativeLayout.setVisibility(View.INVISIBLE);
	        	evenBoxRelativeLayout.setVisibility(View.INVISIBLE);
	                	
	    		Animation resumeButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
	            	
	    		
				resumeLayout.setVisibility(View.VISIBLE);
				resumeImage.startAnimation(resumeButtonAnim);
	    	}
		}
    	super.onResume();
    	AdColony.resume(this);
	}
	
	// Prepare the timer progress
	private void prepareTimerProgress(){
		// 60000 ms at 200 ms per tick gives 300 ticks for a one-minute game.
		timerProgressNum = 60000;
		pb.setMax(timerProgressNum);
		pb.setProgress(timerProgressNum);
	}

	// Run the timer
	private void runTimer(){
		// Unlike startTimer, this keeps timerProgressNum, so the countdown carries on from where
		// it paused.
		if(!timerStatus.equals("Running")){
			isTimerActive = true;
			timerStatus = "Running";
			setTimerProgress();    	
	    }
    }
	
	// Pause the timer
	private void pauseTimer(){
		// With the flag cleared, setTimerProgress posts nothing new; a callback already posted
		// ends the chain because activityStatus is no longer "Running".
		isTimerActive = false;
		timerStatus = "Paused";
	}

	// Run / restart the timer from scratch (DO a total reset)
	private void startTimer(){
		// When running the timer for the first time, the status of 
		// timer is "Stopped". If already running, nothing will happen.
		if(!timerStatus.equals("Running"))  {
			prepareTimerProgress();					
			isTimerActive = true;
			timerStatus = "Running";
			setTimerProgress();
		}
	}

	// Decrement the timer progress by 200 milisecond window - perform until end or is paused
	public void setTimerProgress(){
		  // Each call posts one callback that calls this method again, so ticks continue until the
		  // time runs out or the activity stops running. From 60000, the bar reaches 0 after 300
		  // ticks, and game over fires on the next tick, when the value becomes -200.
		  if(isTimerActive){
			  Handler h = new Handler();
			  h.postDelayed(new Runnable(){
				  @Override
					public void run() {
						if(activityStatus.equals("Running")){
							timerProgressNum -= 200;
							if(timerProgressNum < 0){ 
								// Game over is triggered only when the timer was not paused.
								if(!timerStatus.equals("Paused")) preGameOver();
								timerStatus = "Stopped";
								isTimerActive = false;
							}
							else{
								pb.setProgress(timerProgressNum);	
								setTimerProgress();
							}
						}
					}      		              
			  }, 200); 
		  }	
	  }
	
	/**
	 * Removes the answer clicks so nothing is scored after time is up, then runs gameOver 300 ms
	 * later, but only if the activity is still running.
	 */
	private void preGameOver(){
		removeClicks();
		Animation timeAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		timeAnim.setAnimationListener(this);
		
		ImageView timeMark = (ImageView) findViewById(R.id.passfailimage);
		timeMark.setImageResource(R.drawable.redclockicon);
		timeMark.setVisibility(View.VISIBLE);
		
		timeMark.startAnimation(timeAnim);
		
		mSoundManager.playSound(3);
		
		Handler h = new Handler();
		  h.postDelayed(new Runnable(){
				  @Override
					public void run() {
					  	if(activityStatus.equals("Running")){
					  		gameOver();
					  	}
				  	}
			  },300);    
	}
	
	// Run the game over message
	private void gameOver(){
		// "GameOver" blocks the delayed callbacks and keeps onPause and onResume from changing the
		// state again.
		activityStatus = "GameOver";
		
		DBHelper db = new DBHelper(this);
		// The best score is read after this save.
		db.addPlaceMatchScore(1, score);
		
		final Dialog  showScoreDialog = new Dialog(this);
		showScoreDialog.setContentView(R.layout.show_score_dialog);
		// Not cancelable, so the only way out is the return button, which also finishes the
		// activity.
		showScoreDialog.setCancelable(false);
		showScoreDialog.setTitle("Game Over");
		
		TextView scoreTextView = (TextView) showScoreDialog.findViewById(R.id.scoreText);
		TextView bestScoreTextView = (TextView) showScoreDialog.findViewById(R.id.bestScoreText);
		ImageView returnButton = (ImageView) showScoreDialog.findViewById(R.id.returnButton);
		
		scoreTextView.setText(Integer.toString(score));
		bestScoreTextView.setText(Integer.toString(db.getPlaceMatchBestScore(1)));
		
		returnButton.setOnClickListener(new View.OnClickListener() { 
	        public void onClick(View v){
	        	showScoreDialog.dismiss();
	        	finish();
	        }
	    });
		
		// Both texts are already set, so the database can be closed before the dialog is shown.
		db.close();
		
		showScoreDialog.show();
		
		AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ZONE_ID");
		ad.show();
	}
	
	// Show the next vowel / consonant / number / odd number
	private void showNextText(){
		TextView vowelText = (TextView) findViewById(R.id.vowelText);
		TextView evenText = (TextView) findViewById(R.id.evenText);
		Boolean isInTop;
		Boolean isNumFirst;
		Boolean vowelSet;
		String statement;
		String letter;
		int num;
		
		// Generate the randomly displayed statement
		isInTop = rnd.nextBoolean();
		isNumFirst = rnd.nextBoolean();
		isMatch = rnd.nextBoolean();
		
		if(isMatch){
			if(isInTop){
				do{
					// nextInt(8) gives 0 to 7, so num is 2 to 9.
					num = rnd.nextInt(8) + 2;
					letter = vowelLetters[rnd.nextInt(5)];
					
					if(isNumFirst) statement = Integer.toString(num) + letter;
					else statement = letter + Integer.toString(num);				
				}while(statement.equals(lastStatement));
			}
			else{
				// The letter is drawn once outside the loop, and only the digit is redrawn until
				// the pair differs from the last one.
				vowelSet = rnd.nextBoolean();
				 
				if(vowelSet) letter = vowelLetters[rnd.nextInt(5)];
				else letter = consonantLetters[rnd.nextInt(5)];
				
				do{
					 if(isNumFirst)	statement = evenNums[rnd.nextInt(4)]+ letter;
					 else statement = letter+ evenNums[rnd.nextInt(4)];
				}while(statement.equals(lastStatement));
			}
		}
		else{
			if(isInTop){
				do{
					num = rnd.nextInt(8) + 2;
					letter = consonantLetters[rnd.nextInt(5)];
					
					if(isNumFirst) statement = Integer.toString(num) + letter;
					else statement = letter + Integer.toString(num);				
				}while(statement.equals(lastStatement));
			}
			else{
				vowelSet = rnd.nextBoolean();
				 
				if(vowelSet) letter = vowelLetters[rnd.nextInt(5)];
				else letter = consonantLetters[rnd.nextInt(5)];
				
				do{
					 if(isNumFirst)	statement = oddNums[rnd.nextInt(4)]+ letter;
					 else statement = letter+ oddNums[rnd.nextInt(4)];
				}while(statement.equals(lastStatement));
			}
		}	
		
		// Display the correct letters / number
		if(isInTop){
			vowelText.setText(statement);
			evenText.setText("");
		}
		else{
			vowelText.setText("");
			evenText.setText(statement);
		}
		
		lastStatement = statement;
	}
	
	// Add score to current score - but score never goes below zero
	private void addScore(int amount){
		// Clamped so that a wrong answer never takes the score below zero.
		score += amount;
		if(score < 0) score = 0;
		
		TextView scoreText = (TextView) findViewById(R.id.scoreNumText);
		// Pads to five digits with leading zeros, for example 40 becomes "00040"; longer scores
		// are left as they are.
		scoreText.setText(String.format("%5s", Integer.toString(score)).replace(' ', '0'));	
	}
	
	private void correctMatch(){
		removeClicks();
		
		correctCount++;
		// The award uses the streak before it is increased: a streak of 0 to 6 gives 20, 7 to 13
		// gives 40, 14 to 20 gives 60.
		addScore((correctInRowCount/7 + 1) * 20);
		correctInRowCount++;		
		
		// Add pass image
		Animation passAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		passAnim.setAnimationListener(this);
		
		ImageView passMark = (ImageView) findViewById(R.id.passfailimage);
		passMark.setImageResource(R.drawable.passicon);
		passMark.setVisibility(View.VISIBLE);
		
		passMark.startAnimation(passAnim);
		
		mSoundManager.playSound(1);
		
		// Only on exactly the fifth correct answer do the box titles fade out; onAnimationEnd then
		// hides them for good.
		if(correctCount == 5){
			Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide);
			hideAnim.setAnimationListener(this);
			
			TextView meaningTitle = (TextView) findViewById(R.id.vowelTitleText);
			TextView colorTitle = (TextView) findViewById(R.id.evenTitleText);
			
			meaningTitle.startAnimation(hideAnim);
			colorTitle.startAnimation(hideAnim);
		}
		
		// The clicks come back after 300 ms, so no second answer can be given while the mark is
		// showing.
		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			  @Override
				public void run() {
				  if(activityStatus.equals("Running")){
					  addClicks();
				  }
			  }
		},300);
	}
	
	private void wrongMatch(){
		removeClicks();
		addScore(-20);
		wrongCount++;
		// Drops the streak by one bonus tier and floors it at zero, for example 9 becomes 2 and 4
		// becomes 0.
		correctInRowCount -= 7;
		if(correctInRowCount < 0) correctInRowCount = 0;
		
		// Add wrong image
		Animation failAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		failAnim.setAnimationListener(this);
		
		ImageView failMark = (ImageView) findViewById(R.id.passfailimage);
		failMark.setImageResource(R.drawable.failicon);
		failMark.setVisibility(View.VISIBLE);
		
		failMark.startAnimation(failAnim);
		
		mSoundManager.playSound(2);
		
		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			  @Override
				public void run() {
				  if(activityStatus.equals("Running")){
					  addClicks();
				  }
			  }
		},300);	
	}
	
	private void addClicks(){
		Button matchButton = (Button)findViewById(R.id.matchButton);
		Button notMatchButton = (Button)findViewById(R.id.notMatchButton);
	  
		matchButton.setOnClickListener(this);
		notMatchButton.setOnClickListener(this);
	}
	
	private void removeClicks(){
		Button matchButton = (Button)findViewById(R.id.matchButton);
		Button notMatchButton = (Button)findViewById(R.id.notMatchButton);
		
		matchButton.setOnClickListener(null);
		notMatchButton.setOnClickListener(null);
	}
	

	@Override
	public void onAnimationEnd(Animation animation) {
		// Tells the animations apart by duration: under 500 ms is the pass, fail or clock mark,
		// which gets hidden; between 500 and 1200 ms is the title fade. A duration of exactly 500
		// ms does nothing.
		if(animation.getDuration() < 500){
			ImageView img = (ImageView) findViewById(R.id.passfailimage);
			img.setVisibility(View.INVISIBLE);	
		}
		else if(animation.getDuration() > 500 && animation.getDuration() < 1200){
			TextView meaningTitle = (TextView) findViewById(R.id.vowelTitleText);
			TextView colorTitle = (TextView) findViewById(R.id.evenTitleText);
			meaningTitle.setVisibility(View.INVISIBLE);
			colorTitle.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View v) {
		Button pressedButton = (Button) v;
		
		// correctMatch or wrongMatch reads isMatch before showNextText replaces it with the next
		// pair.
		if(pressedButton.getId() == R.id.matchButton){
			if(isMatch)	correctMatch();
			else wrongMatch();
			
			showNextText();
		}
		else if(pressedButton.getId() == R.id.notMatchButton){
			if(!isMatch) correctMatch();
			else wrongMatch();
			
			showNextText();
		}
	}
	
	// Returns true, if provided adSize (in dp) can be provided on current device screen
	protected boolean canFit( int adWidth )  { 
		// Converts the width from dp to pixels for this screen and compares it with the screen
		// width; at density 2.0 a 320 dp ad needs 640 pixels.
		int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
	    return metrics.widthPixels >= adWidthPx;
	}
}
