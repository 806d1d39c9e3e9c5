/*
 * Runs a timed symbol-matching game in which the player judges whether each new suit symbol is the
 * same as the one before it, using the match and not-match buttons. The start button hides the
 * intro layout, animates in the next symbol and starts a 60000-unit countdown that a Handler
 * lowers by 200 every 200 ms. The string fields activityStatus and timerStatus are shared by the
 * lifecycle methods, the tick callback and the delayed button re-enabling, and they decide whether
 * those callbacks act. When the countdown drops below zero, the game plays a timeout cue, saves
 * the score and shows a score dialog that closes the activity. A banner ad is sized to the screen
 * width on creation.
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
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.Random;

public class SymbolMatchActivity extends Activity implements Animation.AnimationListener, View.OnClickListener {

	
	/**
	 * Gates setTimerProgress: while false, no new tick is scheduled, though a tick already posted
	 * still runs.
	 */
	Boolean isTimerActive = false;
	SoundManager mSoundManager;
	/**
	 * Holds "Stopped", "Running" or "Paused"; startTimer and runTimer start a tick chain only when
	 * it is not "Running".
	 */
	String timerStatus = "Stopped";
	/**
	 * Remaining time in progress-bar units; each 200 ms tick removes 200, so a full 60000 lasts
	 * about 300 ticks.
	 */
	int timerProgressNum = 0;
	ProgressBar pb;
	/**
	 * Empty until onResume sets "Running"; onPause sets "NotRunning" unless it is "GameOver",
	 * onDestroy always sets "NotRunning", and gameOver sets "GameOver". Tick and delayed callbacks
	 * act only while it is "Running".
	 */
	String activityStatus = "";
	int score = 0;
	
	int correctCount = 0;
	int wrongCount = 0;
	/**
	 * Streak used for the score multiplier: each full seven adds 20 to the points for a correct
	 * answer, and a wrong answer takes seven off.
	 */
	int correctInRowCount = 0;
	/**
	 * True when the symbol now shown repeats the previous one; set by showNext and read by
	 * onClick.
	 */
	Boolean isMatch = false;
	/**
	 * Set once the start button is pressed; the resume overlay and resume button only act after
	 * that.
	 */
	Boolean isStarted = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symbolmatch);

	    // Starts from the base banner size, then takes the widest placement whose width in pixels
	    // fits the screen, checking the largest first.
	    int placementWidth = AppSettings.BANNER_AD_WIDTH;
	    int placementHeight = AppSettings.BANNER_AD_HEIGHT;

	    if ( canFit(AppSettings.IAB_LEADERBOARD_WIDTH) ) {
	      placementWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
	      placementHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
	    } else if ( canFit(AppSettings.MED_BANNER_WIDTH) ) {
	      placementWidth = AppSettings.MED_BANNER_WIDTH;
	      placementHeight = AppSettings.MED_BANNER_HEIGHT;
	    }
		
	    MMAdView adView = new MMAdView(this);
	    adView.setApid("YOUR_MM_APID");
	    MMRequest request = new MMRequest();
	    adView.setWidth(placementWidth);
	    adView.setHeight(placementHeight);
	    
	    LinearLayout placementLayout = (LinearLayout) findViewById(R.id.SymbolMatchADLayout);
	    
	    // Placement sizes are in dp, so the container is converted to pixels for the current
	    // density before the ad view is added.
	    placementLayout.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
	    placementLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());
	    
	    placementLayout.addView(adView);
	    
	    
	    adView.setMMRequest(request);
	    adView.setId(MMSDK.getDefaultAdId());
	    adView.getAd();
	    
	    
	    
	    // Sound ids 1, 2 and 3 are the ones played by correctMatch, wrongMatch and preGameOver.
	    mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.win);
		mSoundManager.addSound(2, R.raw.wrong);
		mSoundManager.addSound(3, R.raw.timeout);
		
		
		pb = (ProgressBar)findViewById(R.id.progressBar1);

		
		ImageView startImage = (ImageView)findViewById(R.id.symbolMatchStartImage);
		ImageView helpImage = (ImageView)findViewById(R.id.symbolMatchHelpImage);
        ImageView resumeImage = (ImageView)findViewById(R.id.symbolMatchResumeImage);
		Animation startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
		Animation helpButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
		startImage.startAnimation(startButtonAnim);
		helpImage.startAnimation(helpButtonAnim);
		
		startImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout startLayout = (LinearLayout)findViewById(R.id.symbolMatchPreStartLinearLayout);
        		startLayout.setVisibility(View.INVISIBLE);
				isStarted = true;
				preShowNext();
        		prepareTimerProgress();
				addClicks();
				startTimer();
				
			}
		});
		
		helpImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppSettings.helpId = 4;
				
	 			Intent helpIntent = new Intent(SymbolMatchActivity.this, HelpPageActivity.class);
			    startActivity(helpIntent);
				
			}
		});
		
		resumeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resuming keeps the remaining time, because runTimer does not refill the bar, and
				// it shows the symbol again after onResume hid it.
				if (timerStatus.equals("Paused") && isStarted) {
					LinearLayout resumeLayout = (LinearLayout)findViewById(R.id.symbolMatchPreResumeLinearLayout);
					ImageView showPic = (ImageView)findViewById(R.id.showPic);
					
					showPic.setVisibility(View.VISIBLE);
				    resumeLayout.setVisibility(View.INVISIBLE);
				    addClicks();
				    runTimer();
				    
				}
				
			}
		});
		
		
		
		// rnd must exist before showNext runs; the symbol drawn here is only the reference,
		// because showNext compares each new symbol with the previous one.
		rnd = new Random();
		nextPic = rnd.nextInt(4);
		
        showNext();
		
		


	}
	
	@Override
	protected void onDestroy() {
		// Marking the activity as not running stops pending tick and click callbacks from acting.
		activityStatus = "NotRunning";
		pauseTimer();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// A finished game keeps "GameOver", so returning to it neither restarts the callbacks nor
		// shows the resume overlay.
		if (!activityStatus.equals("GameOver")) {
			activityStatus = "NotRunning";
		}
		pauseTimer();
		super.onPause();
		AdColony.pause();
	}
	
	@Override
	protected void onResume() {
		if (!activityStatus.equals("GameOver")) {
			activityStatus = "Running";
			// After a pause mid-game, the symbol is hidden and the resume button is shown; the
			// timer stays stopped until that button is pressed.
			if (timerStatus.equals("Paused") && isStarted) {
				LinearLayout resumeLayout = (LinearLayout)findViewById(R.id.symbolMatchPreResumeLinearLayout);
				ImageView resumeImage = (ImageView)findViewById(R.id.symbolMatchResumeImage);
				ImageView showPic = (ImageView)findViewById(R.id.showPic);
				
				showPic.setVisibility(View.INVISIBLE);
				Animation resumeButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
			    resumeLayout.setVisibility(View.VISIBLE);
				resumeImage.startAnimation(resumeButtonAnim);
			    
			    
			}
		}
		super.onResume();
		AdColony.resume(this);
	}
	
	private void prepareTimerProgress() {
		// 60000 units at 200 per 200 ms tick gives about 60 seconds.
		timerProgressNum = 60000;

		pb.setMax(timerProgressNum);
		pb.setProgress(timerProgressNum);
	}
	
	private void runTimer() {
		// The guard stops a second tick chain from starting; unlike startTimer, it keeps the
		// remaining time.
		if (!timerStatus.equals("Running")) {
			isTimerActive =  true;
			timerStatus = "Running";
			setTimerProgress();
		}
		
		
	}
	
	/**
	 * Stops further ticks from being scheduled; the "Paused" status also skips game over if a tick
	 * already posted lands below zero.
	 */
	private void pauseTimer() {
		isTimerActive = false;
		timerStatus = "Paused";
	}
	
	private void startTimer() {
		if (!timerStatus.equals("Running")) {
			prepareTimerProgress();
			isTimerActive =  true;
			timerStatus = "Running";
			setTimerProgress();
		}
	}
	
	public void setTimerProgress(){
	 	// Each call posts one tick, and the tick reschedules itself until time runs out,
	 	// isTimerActive turns false or activityStatus stops being "Running". Example: a tick at
	 	// 200 gives 0, which is still drawn and rescheduled; the next tick gives -200 and ends the
	 	// game.
	 	if (isTimerActive == true) {
		    Handler h = new Handler();
		    h.postDelayed(new Runnable() {
		        public void run() {
		        	if (activityStatus.equals("Running")) {
			        	timerProgressNum = timerProgressNum - 200;
				        if (timerProgressNum < 0) {
				        	if (!timerStatus.equals("Paused")) {
				        		preGameOver();
				        	}
				        	timerStatus = "Stopped";
				        	isTimerActive = false;
							
				        } else { 
							pb.setProgress(timerProgressNum);
							setTimerProgress();
						}

		        	}
		        	
		      }
		      
		    }, 200);
	 	}
	}
	
	private void preGameOver() {
		// Answer buttons are disabled first so the score cannot change after time is up; gameOver
		// follows 300 ms later only if the activity is still running.
		removeClicks();
		Animation timeAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		timeAnim.setAnimationListener(this);
		ImageView timeMark = (ImageView)findViewById(R.id.passfailimage);
		timeMark.setImageResource(R.drawable.redclockicon);
        timeMark.setVisibility(View.VISIBLE);
		timeMark.startAnimation(timeAnim);
		mSoundManager.playSound(3);
		
		Handler h = new Handler();
	    h.postDelayed(new Runnable() {
	        public void run() {
	        	if (activityStatus.equals("Running")) {
	        		gameOver();
	        	}
	      }
	      
	    }, 300);
		
	}
	
	private void gameOver() {
		activityStatus = "GameOver";
	    // The score is stored before the best score is read back for the dialog.
	    DBHelper db = new DBHelper(SymbolMatchActivity.this);
	    db.addSymbolMatchScore(1, score);
	    
		TextView scoreTextView;
		TextView bestScoreTextView;

		ImageView returnButton;
		
		final Dialog showScoreDialog = new Dialog(SymbolMatchActivity.this);
		showScoreDialog.setContentView(R.layout.show_score_dialog);
		
		// The dialog cannot be cancelled, so its return button, which also finishes the activity,
		// is the way out.
		showScoreDialog.setCancelable(false);
		showScoreDialog.setTitle("Game Over");
		
		scoreTextView = (TextView)showScoreDialog.findViewById(R.id.scoreText);
		bestScoreTextView = (TextView)showScoreDialog.findViewById(R.id.bestScoreText);
		returnButton = (ImageView)showScoreDialog.findViewById(R.id.returnButton);
		
		scoreTextView.setText(Integer.toString(score));
		bestScoreTextView.setText(Integer.toString(db.getSymbolMatchBestScore(1)));
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showScoreDialog.dismiss();
				finish();
				
			}
		});
		db.close();
		showScoreDialog.show();
		
		AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID");
		ad.show();
	}
	
	private void addScore(int add) {
		
		// The score never goes below zero: at 10, a wrong answer's -20 leaves 0.
		score = score + add; 
		if (score < 0) {
			score = 0;
		}
		
		TextView scoreText = (TextView)findViewById(R.id.scoreNumText);
		// Pads to five characters with zeros, so 80 becomes "00080"; scores of six or more digits
		// are shown in full.
		scoreText.setText(String.format("%5s", Integer.toString(score)).replace(' ', '0'));
		
	}
	
	private void addClicks() {

		// The activity itself handles both buttons in onClick; removeClicks clears these same
		// listeners.
		Button matchButton = (Button)findViewById(R.id.matchButton);
		Button notMatchButton = (Button)findViewById(R.id.notMatchButton);
		
		
		matchButton.setOnClickListener(this);
		notMatchButton.setOnClickListener(this);
	
	}
	
	private void removeClicks() {

		Button matchButton = (Button)findViewById(R.id.matchButton);
		Button notMatchButton = (Button)findViewById(R.id.notMatchButton);
		
		
		matchButton.setOnClickListener(null);
		notMatchButton.setOnClickListener(null);
	
	}
	
	
	private void correctMatch() {
		// Clicks are removed until the 300 ms callback adds them back, so one symbol cannot be
		// answered twice. If the activity stops running first, the resume button adds them.
		removeClicks();
		correctCount++;
		// Points use the streak before it is increased: streaks 0 to 6 give 20, 7 to 13 give 40,
		// and 14 gives 60.
		addScore(20 * ((correctInRowCount / 7) + 1));
		correctInRowCount++;
		Animation passAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		passAnim.setAnimationListener(this);
		ImageView passMark = (ImageView)findViewById(R.id.passfailimage);
		passMark.setImageResource(R.drawable.passicon);
        passMark.setVisibility(View.VISIBLE);
		passMark.startAnimation(passAnim);
		mSoundManager.playSound(1);
		
		Handler h = new Handler();
	    h.postDelayed(new Runnable() {
	        public void run() {
	        	if (activityStatus.equals("Running")) {
	        		addClicks();
	        	}
	      }
	      
	    }, 300);
		
	}
	
	private void wrongMatch() {
		// Uses the same click lockout as correctMatch. A wrong answer costs 20 points and seven
		// from the streak, floored at zero, so a streak of 10 drops to 3 and the next correct
		// answer earns 20 instead of 40.
		removeClicks();
		addScore(-20);
		wrongCount++;
		correctInRowCount = correctInRowCount - 7;
		if (correctInRowCount < 0) {
			correctInRowCount = 0;
		}
		Animation failAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		failAnim.setAnimationListener(this);
		ImageView failMark = (ImageView)findViewById(R.id.passfailimage);
		failMark.setImageResource(R.drawable.failicon);
        failMark.setVisibility(View.VISIBLE);
		failMark.startAnimation(failAnim);
		mSoundManager.playSound(2);
		
		
		Handler h = new Handler();
	    h.postDelayed(new Runnable() {
	        public void run() {
	        	if (activityStatus.equals("Running")) {
	        		addClicks();
	        	}
	      }
	      
	    }, 300);
		
		
		
	}
	

	int nextPic;
	Random rnd;

	
	private void preShowNext() {
		
		// The old symbol animates out, and only when that animation ends is the next symbol chosen
		// and animated in, so isMatch changes at that moment.
		final ImageView showPic = (ImageView)findViewById(R.id.showPic);
		
		Animation goOutAnim = AnimationUtils.loadAnimation(this, R.anim.goout);
		goOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				showNext();
				
				Animation comeInAnim = AnimationUtils.loadAnimation(SymbolMatchActivity.this, R.anim.comein);
				showPic.startAnimation(comeInAnim);
			}
		});
		showPic.startAnimation(goOutAnim);
	}
	
	private void showNext() {
		ImageView showPic = (ImageView)findViewById(R.id.showPic);
		
		// When isMatch is true, nextPic is left unchanged and the same symbol repeats; nextInt(4)
		// gives 0 to 3, one for each case below.
		isMatch = rnd.nextBoolean();
		int lastPic = nextPic;
		
		// On a non-match, pick a symbol different from the previous one
		if (!isMatch) {
			do {
				nextPic = rnd.nextInt(4);
			} while (lastPic == nextPic);
			
		}
		
		
		switch (nextPic) {
		
		case 0:
			showPic.setImageResource(R.drawable.clubs);
			break;
		case 1:
			showPic.setImageResource(R.drawable.diamond);
			break;
		case 2:
			showPic.setImageResource(R.drawable.hearts);
			break;
		case 3:
			showPic.setImageResource(R.drawable.spades);
			break;
			
		}
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// This listener is attached only to the pass, fail and timeout mark animations; the mark
		// is hidden when the ended animation lasts under 500 ms.
		if (animation.getDuration() < 500) {
			((ImageView)findViewById(R.id.passfailimage)).setVisibility(View.INVISIBLE);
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
		// Each press is judged against the symbol now shown and then always moves on to the next
		// symbol; correctMatch or wrongMatch removes the listeners for 300 ms first.
		Button pressedButton = (Button)v;
		
		
		if (pressedButton.getId() == R.id.matchButton) {
			if (isMatch) {
				correctMatch();
			} else {
				wrongMatch();
			}
			preShowNext();
		} else if (pressedButton.getId() == R.id.notMatchButton) {
			if (!isMatch) {
				correctMatch();
			} else {
				wrongMatch();
			}
			preShowNext();
		}
	}
	
	protected boolean canFit(int adWidth) {
		  boolean fits = true;
		  
		  // Example: an ad 300 dp wide at density 2 needs 600 px and does not fit a screen 480 px
		  // wide.
		  int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());

		  // Compare the screen width with the ad width in pixels.
		  DisplayMetrics metrics = getResources().getDisplayMetrics();

		  if ( metrics.widthPixels < adWidthPx ) {
			  fits = false;
		  }
		  
		  return fits;
	  }

}
