/*
 * Runs a memory game in which four colored cells light up in a growing random sequence that the
 * player must repeat by touch. The start button adds one item and plays it; playSequence chains
 * Handler delays that press and release each cell, then onSequenceFinish enables touch and starts
 * a countdown that setTimerProgress lowers by 100 every 100 ms. Each touch-up appends to
 * userSequence, and checkSequence awards points, wins the level (adding an item, resetting speed
 * and replaying) or loses. The string fields activityStatus and timerStatus act as shared guards:
 * delayed callbacks act only while activityStatus is "Running", and a pause leaves timerStatus
 * "Paused" so the resume button can replay. A loss sets isLost, and after a delay gameOver stores
 * the score and shows a dialog.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.ArrayList;
import java.util.Random;

public class SimonActivity extends Activity implements View.OnTouchListener, Animation.AnimationListener {
	/**
	 * Cell indices 0 to 3 the player must reproduce, in the same order as imageCells; it grows by
	 * one item per won level and is never shortened.
	 */
	ArrayList<Integer> sequenceList = new ArrayList<Integer>();
	/**
	 * Cells the player has tapped since the last playback ended; onSequenceFinish empties it so
	 * comparison starts again at index 0.
	 */
	ArrayList<Integer> userSequence = new ArrayList<Integer>();
	Random randomNumber;
	ImageView[] imageCells;
	ProgressBar pb;
	TableLayout tbl;
	
	SoundManager mSoundManager;
	
	/**
	 * Milliseconds a cell stays lit during playback, and the dark gap before the next one; both
	 * are set by setSpeed.
	 */
	int pressTime = 0;
	int releaseTime = 0;
	int score = 0;
	Boolean isTimerActive = false;
	String timerStatus = "Stopped"; //"Running" or "Stopped",  "Paused"
	/**
	 * Remaining countdown in milliseconds, also used directly as the progress bar value.
	 */
	int timerProgressNum = 0;
	/**
	 * Stays "" until the first onResume, then takes "Running", "NotRunning" or "GameOver"; every
	 * delayed callback checks for "Running", so pausing silently ends any chain in flight.
	 */
	String activityStatus = "";
	Boolean isStarted = false;
	// Set once the game is lost, so that a game over missed during a pause runs at the resume
	// button.
	Boolean isLost = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simon);
				
		// Starts from the banner size and keeps the widest of three sizes that fits the screen,
		// checking the leaderboard first.
		int adWidth = AppSettings.BANNER_AD_WIDTH;
		int adHeight = AppSettings.BANNER_AD_HEIGHT;
		
		if (canFit(AppSettings.IAB_LEADERBOARD_WIDTH)) {
			adWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
			adHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
		}
		else if (canFit(AppSettings.MED_BANNER_WIDTH)) {
			adWidth = AppSettings.MED_BANNER_WIDTH;
			adHeight = AppSettings.MED_BANNER_HEIGHT;
		}		
		
		//
		// Initiate the banner add
		//
		MMAdView adView = new MMAdView(this);
        adView.setApid("YOUR_MM_APID");
        MMRequest request = new MMRequest();
        
        adView.setWidth(adWidth);
        adView.setHeight(adHeight);
        
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.SimonADLayout);
		// The container is sized in dp converted to pixels so it matches the requested ad size on
		// any density.
		adLayout.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,adWidth, getResources().getDisplayMetrics());
		adLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,adHeight, getResources().getDisplayMetrics());				

		adLayout.addView(adView);
		adView.setMMRequest(request);
		adView.setId(MMSDK.getDefaultAdId());
		adView.getAd();		
		
		pb = (ProgressBar) findViewById (R.id.progressBar1);
		
		// Keys 1 to 4 must stay the four cell tones because pressCell plays cellNum + 1; keys 5 to
		// 8 are the win, wrong, timeout and game-over sounds.
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.s1);
		mSoundManager.addSound(2, R.raw.s2);
		mSoundManager.addSound(3, R.raw.s3);
		mSoundManager.addSound(4, R.raw.s4);
		mSoundManager.addSound(5, R.raw.win);
		mSoundManager.addSound(6, R.raw.wrong);
		mSoundManager.addSound(7, R.raw.timeout);
		mSoundManager.addSound(8, R.raw.gameover);
		
		randomNumber = new Random();
		
		// Array order defines cell numbers 0 green, 1 yellow, 2 red, 3 blue, matching pressCell
		// and onTouch.
		imageCells = new ImageView[4];
		imageCells[0] = (ImageView) findViewById(R.id.greenCell);
		imageCells[1] = (ImageView) findViewById(R.id.yellowCell);
		imageCells[2] = (ImageView) findViewById(R.id.redCell);
		imageCells[3] = (ImageView) findViewById(R.id.blueCell);
				
		ImageView startImage = (ImageView) findViewById (R.id.simonStartImage);
		ImageView helpImage = (ImageView) findViewById (R.id.simonHelpImage);
		ImageView resumeImage = (ImageView) findViewById (R.id.simonResumeImage);
		
		Animation startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
		Animation helpButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
		
		startImage.startAnimation(startButtonAnim);	
		helpImage.startAnimation(helpButtonAnim);
		
		startImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((LinearLayout)findViewById(R.id.simonPreStartLinearLayout)).setVisibility(View.INVISIBLE);	
				// The first item is added before setSpeed because speed depends on sequence
				// length, and touch is removed so taps can't mix into playback.
				addToSequence();
				isStarted = true;
				removeClicks();
				setSpeed();
				playSequence(0);
			}
		});

		helpImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppSettings.helpId = 2;
				Intent i = new Intent(SimonActivity.this, HelpPageActivity.class);
				startActivity(i);
			}
		});
		
		resumeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replays the whole sequence from the start with a full timer, because playback
				// and the countdown stopped when the activity left "Running". A game already lost
				// ends instead.
				if (timerStatus.equals("Paused") && isStarted) {
					((LinearLayout)findViewById(R.id.simonPreResumeLinearLayout)).setVisibility(View.INVISIBLE);	
					if (isLost) {
						gameOver();
						return;
					}
					// Touch stays off during the replay; the bar is refilled now and again by
					// startTimer after playback, because timerStatus is still "Paused".
					removeClicks();
					prepareTimerProgress();
					playSequence(0);				
				}				
			}
		});
		
		tbl = (TableLayout)findViewById(R.id.MatrixTableLayout);

	} // End of onCreat()
		
	
	@Override
	protected void onDestroy() {
		// Leaving "Running" makes pending playback, timer and game-over callbacks do nothing.
		activityStatus = "NotRunning";
		pauseTimer();		
		super.onDestroy();
	} // End of onDestroy()
	
	
	@Override
	protected void onPause() {
		// "GameOver" is kept so onResume can't switch back to "Running" and reopen a finished
		// game.
		if (activityStatus.equals("GameOver") == false) {
			activityStatus = "NotRunning";		
		}
		pauseTimer();
		super.onPause();
		
		//
		// Control the ad colony
		//
		AdColony.pause();		
	} // End of onPause()
	
	
	@Override
	protected void onResume() {
		// On first launch timerStatus is "Stopped" and isStarted false, so the resume panel only
		// appears after a started game was interrupted.
		if (activityStatus.equals("GameOver") == false) {
			activityStatus = "Running";
			
			if (timerStatus.equals("Paused") && isStarted) {
				LinearLayout resumeLayout = (LinearLayout)findViewById(R.id.simonPreResumeLinearLayout);
				ImageView resumeImage = (ImageView) findViewById (R.id.simonResumeImage);
				
				Animation resumeButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);				
			
				resumeLayout.setVisibility(View.VISIBLE);	

				resumeImage.startAnimation(resumeButtonAnim);					
			}						
		}
		super.onResume();
		
		//
		// Control the ad colony
		//
		AdColony.resume(this);
	} // End of onResume()	
	
	
	private void prepareTimerProgress() {
		//
		// Prepares timer progress for the next sequence
		//
	    timerProgressNum = (sequenceList.size() * 700) + 3000;
		pb.setMax(timerProgressNum);
		pb.setProgress(timerProgressNum);
	}
	
	
	/**
	 * Only sets flags; an already-posted tick still runs once, may subtract 100, and then stops
	 * because setTimerProgress sees isTimerActive false.
	 */
	private void pauseTimer() {
		isTimerActive = false;
		timerStatus = "Paused";
	}
	
	
	private void startTimer() {
		// Without this guard a second call while running would start a second tick chain and drain
		// the bar twice as fast.
		if (timerStatus.equals("Running") == false) {
			prepareTimerProgress();
			
			isTimerActive = true;
			timerStatus = "Running";
		    setTimerProgress();			
		}
	}
	

	public void setTimerProgress() {
	    //
		// Set the value of the progress bar
		// After each 100 milliseconds the timerProgressNum
	    // value will be decreased
	    //
		if (isTimerActive) {	    	
			// Each tick posts the next; the chain ends when the activity leaves "Running", the
			// time drops below zero, or isTimerActive is false.
			final Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					if (activityStatus.equals("Running")) {
						timerProgressNum -= 100;
						// With 6500 ms the value hits 0 on the 65th tick and the level is lost as
						// a timeout on the 66th.
						if (timerProgressNum < 0) {
							// An expiry after the level was already won or lost, which set
							// "Paused", must not trigger a second loss.
							if (timerStatus.equals("Paused") == false) {
								removeClicks();
								preLoseLevel("timeout");							
							}
							timerStatus = "Stopped";
							isTimerActive = false;							
						}
						else {
							pb.setProgress(timerProgressNum);
					    	setTimerProgress();								
						}
					}
				}
		    }, 100);				
		}    
	}
	
	
	private void addScore(int addScoreValue) {
		score += addScoreValue;

		TextView scoreText = (TextView) findViewById(R.id.scoreNumText);
		// Pads to six digits, so 130 shows as "000130"; longer scores are shown in full.
		scoreText.setText(String.format("%6s", Integer.toString(score)).replace(' ', '0'));		
	}
	

	private void addToSequence() {
		//
		// Adds a new item to the sequenceList
		//
		TextView seqNum = (TextView) findViewById(R.id.seqNumText);
		// Written before the add, so it shows the new length; a 4-item list displays "005".
		seqNum.setText(String.format("%3s", Integer.toString(sequenceList.size() +  1)).replace(' ', '0'));
		
		// nextInt(4) gives 0 to 3, one of the four cells.
		sequenceList.add(randomNumber.nextInt(4));
	}
	
	
	/**
	 * Recurses through two nested delays: lit for pressTime, dark for releaseTime, then the next
	 * index; at speed 1 each item takes 550 + 350 = 900 ms. A pause stops it partway, and the
	 * resume button restarts from index 0.
	 */
	private void playSequence(int index) {
		if (index < sequenceList.size()) {
			//
			// Play the sequence
			//
			pressCell(sequenceList.get(index));				
			final Handler h = new Handler();
	        h.postDelayed(new Runnable() {
	        	public void run() {
	        		if (activityStatus.equals("Running")) {
	        			releaseCell();						
						final Handler h2 = new Handler();
				        h2.postDelayed(new Runnable() {
				        	public void run() {
				        		if (activityStatus.equals("Running")) {
				        			playSequence(index + 1);
				        		}
				        	}
				        }, releaseTime);	        			
	        		}
	        	}
	        }, pressTime);
		}
		else {
			//
			// Sequence is over
			//
			onSequenceFinish();		
		}
	}
	
	
	private void onSequenceFinish() {
		//
		// Do it when the sequence play is over
		//
		addClicks();
		userSequence.clear();
	}
	
	
	private void removeClicks() {
		imageCells[0].setOnTouchListener(null);
		imageCells[1].setOnTouchListener(null);
		imageCells[2].setOnTouchListener(null);
		imageCells[3].setOnTouchListener(null);			
	}
	
	
	private void addClicks() {
		imageCells[0].setOnTouchListener(this);
		imageCells[1].setOnTouchListener(this);
		imageCells[2].setOnTouchListener(this);
		imageCells[3].setOnTouchListener(this);
		
		// The countdown starts only once the player can tap, so playback time is never charged.
		startTimer();
	}
	
	 
	private void checkSequence() {
		//
		// Compares sequenceList with userSequence and win the level or finish the game
		//
		// A tap whose delayed callback comes after the clicks were removed (a won or lost level,
		// a pause) is not judged.
		if (timerStatus.equals("Running") == false) {
			return;
		}
		Boolean sequencesAreEqual = true;
		
		// Compares only the prefix entered so far, so each correct tap earns 10 points before the
		// sequence is complete.
		for (int i = 0; i < userSequence.size(); i++) {
			if (sequenceList.get(i).equals(userSequence.get(i)) == false){
				sequencesAreEqual = false;
				break;	
			}
		}
		if(sequencesAreEqual == true) {
			// The last correct tap also earns 10; for a 3-item level that is 30 from taps plus 3 *
			// 20 = 60 in winLevel.
			if (sequenceList.size() == userSequence.size()) {
				//
				// Win the level
				//
				preWinLevel();
			}		
			//
			// Add 10 to score
			//
			addScore(10);		
		}
		else {
			//
			// Finish the game
			//
			preLoseLevel("fail");
		}
	}
	
	
	private void preWinLevel() {
		pauseTimer();
		removeClicks();
		
		// onAnimationEnd hides the mark only when the animation lasts under 600 ms, so the
		// showpassfail duration decides whether it disappears.
		Animation passAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		passAnim.setAnimationListener(this);

		ImageView passMark = (ImageView) findViewById(R.id.passfailimage);
		passMark.setImageResource(R.drawable.passicon);
		passMark.setVisibility(View.VISIBLE);
		passMark.startAnimation(passAnim);
		
		mSoundManager.playSound(5);
		//
		// Then winLevel()
		//
		final Handler h = new Handler();
        // If the activity pauses during this second, winLevel never runs and the resume button
        // replays the current sequence without a new item.
        h.postDelayed(new Runnable() {
        	public void run() {
        		if (activityStatus.equals("Running")) {
        			winLevel();
        		}
        	}
        }, 1000);			
	}
	
	
	private void setSpeed() {
		TextView speedNum = (TextView) findViewById(R.id.speedNumText);
		// Checked after addToSequence, so lengths 1 to 7 play at speed 1, 8 to 40 at speed 2, and
		// 41 or more at speed 3.
		if (sequenceList.size() > 40) {
			//
			// Velocity 3
			//
			pressTime = 275;
			releaseTime = 175;
			speedNum.setText(Integer.toString(3));			
		}
		else if (sequenceList.size() > 7) {
			//
			// Velocity 2
			//
			pressTime = 425;
			releaseTime = 225;
			speedNum.setText(Integer.toString(2));			
		}
		else {
			//
			// Velocity 1
			//
			pressTime = 550;
			releaseTime = 350;
			speedNum.setText(Integer.toString(1));				
		}
	}
	
	
	private void winLevel() {
		//
		// Add (levelNum * 20) to score
		//
		addScore(sequenceList.size() * 20);	
		//
		// Add new item to sequenceList
		//
		addToSequence();
		
		//
		// Set the speed of SIMON
		//
		setSpeed();
		prepareTimerProgress();
		//
		// Play the sequence again
		//
		playSequence(0);	
	}
	
	
	private void preLoseLevel(String status) {
		// Set first so that if a pause stops the delayed gameOver below, the resume button still
		// ends the game.
		isLost = true;
		pauseTimer();
		removeClicks();
		
		ImageView failMark = (ImageView) findViewById(R.id.passfailimage);
		Animation failAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		// This listener hides the mark when the animation ends, as it does after the pass mark.
		failAnim.setAnimationListener(this);
		
		if (status.equals("fail")) {
			failMark.setImageResource(R.drawable.failicon);
			failMark.setVisibility(View.VISIBLE);
			failMark.startAnimation(failAnim);
			
			mSoundManager.playSound(6);
		}
		else if (status.equals("timeout")) {
			failMark.setImageResource(R.drawable.redclockicon);
			failMark.setVisibility(View.VISIBLE);
			failMark.startAnimation(failAnim);
			
			mSoundManager.playSound(7);
		}
		
		// The game-over sound is played right after the fail or timeout sound, so both can sound
		// together.
		mSoundManager.playSound(8);
		
		//
		// Then gameOver()
		//
		final Handler h = new Handler();
        h.postDelayed(new Runnable() {
        	public void run() {
        		if (activityStatus.equals("Running")) {
        			gameOver();
        		}        		
        	}
        }, 3000);		
	}
	
	
	private void gameOver() {
		// Marks the game ended before anything else so the lifecycle methods stop restoring
		// "Running" and never show the resume panel.
		activityStatus = "GameOver";
		DBHelper db = new DBHelper(this);
		
		//
		// Add the score to Simon best scores
		//
		db.addSimonScore(1, score);
		
		//
		// Show score dialog
		//		
		final Dialog showScoreDialog = new Dialog(SimonActivity.this);
		showScoreDialog.setContentView(R.layout.show_score_dialog);
		// If it is desirable that clicking outside score dialog does nothing
		showScoreDialog.setCancelable(false);		
		showScoreDialog.setTitle("Game Over");		
		TextView scoreTextView = (TextView) showScoreDialog.findViewById(R.id.scoreText);
		TextView bestScoreTextView = (TextView) showScoreDialog.findViewById(R.id.bestScoreText);
		ImageView returnButton = (ImageView) showScoreDialog.findViewById(R.id.returnButton);
				
		scoreTextView.setText(Integer.toString(score));
		bestScoreTextView.setText(Integer.toString(db.getSimonBestScore(1)));
		
		returnButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){                
            	showScoreDialog.dismiss();
            	finish();
            }
		});			

		// Both scores were already copied into the text views, so the database can close before
		// the dialog shows.
		db.close();
		
		showScoreDialog.show();		
		
		//
		// Show AD
		//
		AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID");
		ad.show();
	}
	
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation.getDuration() < 600L) {
			//
			// Hide the failMark
			//
			ImageView failMark = (ImageView) findViewById(R.id.passfailimage);
			failMark.setVisibility(View.INVISIBLE);			
		}
	}

	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch-down lights the cell; touch-up records it after 100 ms. Returning true consumes
		// the touch-down, which Android needs in order to deliver the later touch-up to this
		// listener.
		final ImageView img = (ImageView) v;
		
		if(img.getId() == R.id.greenCell) {
			switch (event.getAction()) {			
			case MotionEvent.ACTION_DOWN:
				pressCell(0);
				break;
				
			case MotionEvent.ACTION_UP:
				final Handler h = new Handler();
		        // The 100 ms delay keeps a quick tap visibly lit; checkSequence then ignores the
		        // tap if the timer is no longer running.
		        h.postDelayed(new Runnable() {
		        	public void run() {
		        		releaseCell();					
						userSequence.add(0);
						checkSequence();
		        	}
		        }, 100);						
				break;

			default:
				break;
			}			
		}
		else if(img.getId() == R.id.yellowCell) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressCell(1);
				break;
				
			case MotionEvent.ACTION_UP:
				final Handler h = new Handler();
		        h.postDelayed(new Runnable() {
		        	public void run() {
		        		releaseCell();					
						userSequence.add(1);					
						checkSequence();
		        	}
		        }, 100);						
				break;

			default:
				break;
			}
		}		
		else if(img.getId() == R.id.redCell) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressCell(2);
				break;
				
			case MotionEvent.ACTION_UP:
				final Handler h = new Handler();
		        h.postDelayed(new Runnable() {
		        	public void run() {
		        		releaseCell();					
						userSequence.add(2);					
						checkSequence();
		        	}
		        }, 100);				
				break;

			default:
				break;
			}
		}				
		else if(img.getId() == R.id.blueCell) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressCell(3);
				break;
				
			case MotionEvent.ACTION_UP:
				final Handler h = new Handler();
		        h.postDelayed(new Runnable() {
		        	public void run() {
		        		releaseCell();											
						userSequence.add(3);					
						checkSequence();
		        	}
		        }, 100);				
				break;

			default:
				break;
			}
		}

	
		return true;
	}
	
	
	/**
	 * Lights the whole table background rather than the cell itself; any other value changes no
	 * color but still plays key cellNum + 1.
	 */
	private void pressCell(int cellNum) {
		switch (cellNum) {
		case 0:
			tbl.setBackgroundResource(R.drawable.back_green);
			break;
		case 1:
			tbl.setBackgroundResource(R.drawable.back_yellow);
			break;
		case 2:
			tbl.setBackgroundResource(R.drawable.back_red);
			break;
		case 3:
			tbl.setBackgroundResource(R.drawable.back_blue);
			break;

		default:
			break;
		}

		mSoundManager.playSound(cellNum + 1);
	}
	
	
	private void releaseCell() {
		tbl.setBackgroundResource(R.drawable.back0);
	}
	
	
	/**
	 * Converts the width from dp to pixels and compares it with the screen width; at density 2.0,
	 * a 320 dp ad needs 640 px.
	 */
	protected boolean canFit(int adWidth) {
		//
		// Convert the adWidth from dips to pixels
		//       
        int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,adWidth, getResources().getDisplayMetrics());
        //
        // Get screen width and convert it to pixels
        //
        DisplayMetrics metrics = getResources().getDisplayMetrics();        
        
        return (adWidthPx <= metrics.widthPixels);
	}	

}
