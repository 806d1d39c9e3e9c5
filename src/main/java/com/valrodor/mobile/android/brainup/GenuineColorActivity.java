/*
 * Runs a one-minute color-word game: the top text shows a color word in one ink, the bottom text
 * shows another word, and the player says whether the bottom text's ink is the color the top word
 * names. onCreate sets up the ad, sounds and buttons, and the start button begins a chain of 200
 * ms handler ticks that drains the progress bar. Each answer changes the score and streak, and
 * then a new pair is drawn. activityStatus and timerStatus are shared by every delayed callback
 * and by the lifecycle methods; this is how pausing stops pending work and how the round ends with
 * a stored score and a dialog.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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

public class GenuineColorActivity extends Activity
	implements Animation.AnimationListener,
	View.OnClickListener
{
	/**
	 * Order matters: an index into words names the same color as that index into colors, which is
	 * how isMatch compares a meaning with an ink.
	 */
	String[] words = { "BLACK", "BLUE", "RED", "YELLOW", "GREEN" };
	Random rnd;
	/**
	 * Filled in onCreate with five ink colors, aligned index by index with words.
	 */
	int[] colors;
	/**
	 * True when the bottom text's ink is the color named by the top word; showNextText sets it and
	 * onClick reads it.
	 */
	Boolean isMatch = false;
	int score = 0;
	SoundManager mSoundManager;
	int correctCount = 0;
	int wrongCount = 0;
	/**
	 * Streak that sets the points for each correct answer; a wrong answer takes 7 off it rather
	 * than resetting it.
	 */
	int correctInRowCount = 0;
	Boolean isTimerActive = false;
	/**
	 * Holds "Stopped", "Running" or "Paused"; startTimer and runTimer start a new tick chain only
	 * when it is not "Running".
	 */
	String timerStatus = "Stopped";
	/**
	 * Milliseconds left in the round, also used directly as the progress bar value.
	 */
	int timerProgressNum = 0;
	/**
	 * Holds "", "Running", "NotRunning" or "GameOver". Every delayed callback checks for "Running"
	 * before acting, and onPause and onResume leave "GameOver" untouched.
	 */
	String activityStatus = "";
	/**
	 * Index of the previous top word; because it starts at 0, the first word drawn is never the
	 * one at index 0.
	 */
	int lastWord = 0;
	/**
	 * Set by the start button; the resume screen appears only after the game has begun.
	 */
	Boolean isStarted = false;
	ProgressBar pb;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.genuinecolor);

        //Initialize the ad
        int placementWidth = AppSettings.BANNER_AD_WIDTH;
        int placementHeight = AppSettings.BANNER_AD_HEIGHT;
        // Picks the largest ad size that fits the screen width: the leaderboard first, then the
        // medium banner, otherwise the default banner size.
        if (canFit(AppSettings.IAB_LEADERBOARD_WIDTH)) {
        	placementWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
        	placementHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
        } else if (canFit(AppSettings.MED_BANNER_WIDTH)) {
        	placementWidth = AppSettings.MED_BANNER_WIDTH;
        	placementHeight = AppSettings.MED_BANNER_HEIGHT;
        }
        MMAdView adView = new MMAdView(this);
		adView.setApid("YOUR_MM_APID");
		MMRequest request = new MMRequest();
		adView.setWidth(placementWidth);
		adView.setHeight(placementHeight);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.GenuineColorADLayout);

		// The container is sized in pixels converted from the dp placement size, so it matches the
		// ad view's size.
		adLayout.getLayoutParams().width  = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
		adLayout.getLayoutParams().height = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());

		adLayout.addView(adView);
		adView.setMMRequest(request);
		adView.setId(MMSDK.getDefaultAdId());
		adView.getAd();
		
		colors = new int[5];
		colors[0] = Color.parseColor("#000000");
		colors[1] = Color.parseColor("#0000FF");
		colors[2] = Color.parseColor("#FF0000");
		colors[3] = Color.parseColor("#FFC200");
		colors[4] = Color.parseColor("#00C800");
		
        //Initialize the sounds
        mSoundManager= new SoundManager();
        // Sound IDs 1, 2 and 3 are the ones played for a correct answer, a wrong answer and time
        // running out.
        mSoundManager.initSounds(getBaseContext());
        mSoundManager.addSound(1, R.raw.win);
        mSoundManager.addSound(2, R.raw.wrong);
        mSoundManager.addSound(3, R.raw.timeout);

        pb = (ProgressBar) findViewById(R.id.progressBar1);

        //Find the start image button and assign the click event
        ImageView startImage = (ImageView) findViewById(R.id.genuineColorStartImage), 
        		  helpImage = (ImageView) findViewById(R.id.genuineColorHelpImage),
        		  resumeImage = (ImageView) findViewById(R.id.genuineColorResumeImage);
        Animation startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow), 
        		  helpButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
        
        startImage.startAnimation(startButtonAnim);
        helpImage.startAnimation(helpButtonAnim);

        startImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer buttons have no listener until this handler adds them, so presses do
				// nothing before the game is started.
				LinearLayout startLayout = (LinearLayout)findViewById(R.id.genuineColorPreStartLinearLayout);
		        startLayout.setVisibility(android.view.View.INVISIBLE);
		        isStarted=true;
		        showNextText();
		    	prepareTimerProgress();
		        addClicks();
		        startTimer();
			}
		});

        helpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// HelpPageActivity reads this static field in its onCreate and shows its case 5
				// for this game.
				AppSettings.helpId = 5;
				Intent helpIntent = new Intent(GenuineColorActivity.this, HelpPageActivity.class);
				startActivity(helpIntent);
			}
		});
        
        resumeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only after the game has started and the timer was paused. It shows again
				// the boxes that onResume hid and continues from the time left, without refilling
				// the bar.
				if (timerStatus.equals("Paused") && 
						isStarted) {
					//Handle the visibilities
			        LinearLayout resumeLayout = (LinearLayout)findViewById(R.id.genuineColorPreResumeLinearLayout);
		        	RelativeLayout mbLayout = (RelativeLayout)findViewById(R.id.meaningBoxRelativeLayout);
		        	RelativeLayout cbLayout = (RelativeLayout)findViewById(R.id.colorBoxRelativeLayout);

		        	mbLayout.setVisibility(RelativeLayout.VISIBLE);
		        	cbLayout.setVisibility(RelativeLayout.VISIBLE);
		        	resumeLayout.setVisibility(android.view.View.INVISIBLE);

			    	addClicks();
			    	runTimer();
				}
			}
		});

        // Nothing draws from the random source until the start button is pressed, so creating it
        // last is enough.
        rnd = new Random();
	}

    //To exit
    @Override
    protected void onDestroy()
    {
	    // Marking the activity not running makes any callback still queued on a handler return
	    // without touching the views.
	    activityStatus = "NotRunning";
    	pauseTimer();
        super.onDestroy();
    }

    //If it gets paused
    @Override
    protected void onPause()
    {
    	// Outside game over, switching to "NotRunning" makes the pending tick, button re-enable
    	// and game-over callbacks do nothing when they run.
    	if (!activityStatus.equals("GameOver")) {
    		activityStatus = "NotRunning";
    	}
		pauseTimer();
        super.onPause();
        AdColony.pause();
    }

    //When it starts in the first time or after paused
    @Override
    protected void onResume()
    {
    	// On first launch timerStatus is "Stopped", so only a return after a pause during play
    	// shows the resume screen, and the boxes stay hidden until the resume button is pressed.
    	if (!activityStatus.equals("GameOver")) {
    		activityStatus = "Running";
    		if (timerStatus.equals("Paused") && 
    				isStarted) {
	    		//Handle the visibilities
	            LinearLayout resumeLayout = (LinearLayout)findViewById(R.id.genuineColorPreResumeLinearLayout);
	            ImageView resumeImage = (ImageView) findViewById(R.id.genuineColorResumeImage);
	        	RelativeLayout mbLayout = (RelativeLayout)findViewById(R.id.meaningBoxRelativeLayout);
	        	RelativeLayout cbLayout = (RelativeLayout)findViewById(R.id.colorBoxRelativeLayout);
	
	        	mbLayout.setVisibility(RelativeLayout.INVISIBLE);
	        	cbLayout.setVisibility(RelativeLayout.INVISIBLE);
	        	
	    		Animation resumeButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
	    		resumeLayout.setVisibility(android.view.View.VISIBLE);
	        	resumeImage.startAnimation(resumeButtonAnim);
    		}
    	}
        super.onResume();
        AdColony.resume(this);
    }

    private void addClicks()
    {
    	Button mbt = (Button) findViewById(R.id.matchButton);
    	Button msb = (Button) findViewById(R.id.notMatchButton);
    	mbt.setOnClickListener(this);
    	msb.setOnClickListener(this);
    }

    private void removeClicks()
    {
    	Button mbt = (Button) findViewById(R.id.matchButton);
    	Button msb = (Button) findViewById(R.id.notMatchButton);
    	mbt.setOnClickListener(null);
    	msb.setOnClickListener(null);    	
    }
    
    private void prepareTimerProgress()
    {
    	// 60 * 1000 gives a 60,000 ms round; the bar's maximum and starting value are the same
    	// number, so it starts full.
    	timerProgressNum = 60 * 1000;
        pb.setMax(timerProgressNum);
        pb.setProgress(timerProgressNum);    	
    }

    private void runTimer()
    {
    	// Unlike startTimer, this keeps the remaining time instead of refilling it.
    	if (!timerStatus.equals("Running")) {
	    	isTimerActive=true;
	    	timerStatus = "Running";
	    	setTimerProgress();
    	}
    }

    private void pauseTimer()
    {
    	// Only flags change here. A tick already queued ends the chain through the activityStatus
    	// check, because both callers change that status first unless the game is over.
    	isTimerActive = false;
    	timerStatus = "Paused";
    }

    private void startTimer()
    {
    	//If not already running
    	if (!timerStatus.equals("Running")) {
	    	prepareTimerProgress();
	    	isTimerActive=true;
	    	timerStatus = "Running";
	    	setTimerProgress();
    	}
    }

    //Update timer
    public void setTimerProgress()
    {
        // Each tick subtracts 200 ms and reposts itself. From 60,000, the 300th tick reaches 0,
        // which still updates the bar and reposts; the 301st gives -200 and ends the round, about
        // 60.2 s after the start.
        if (isTimerActive) {
	        Handler h = new Handler();
	        h.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					if (activityStatus.equals("Running")) {
						timerProgressNum-=200;
						if (timerProgressNum<0) {
			        		// A paused timer that runs out ends the chain without starting the
			        		// game-over sequence.
			        		if (!timerStatus.equals("Paused")) {
			        			preGameOver();
			        		}
			        		timerStatus = "Stopped";
			            	isTimerActive=false;
						} else {
							pb.setProgress(timerProgressNum);
							setTimerProgress();
						}
					}
				}}, 200);
        }
    }
    
	private void preGameOver() {
		//Remove the clicks from the buttons
		removeClicks();

		// The buttons were removed above so no answer counts after time is up; gameOver follows
		// 300 ms later, and only if the activity is still running.
		Animation timeAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		timeAnim.setAnimationListener(this);
		ImageView timeMark = (ImageView) findViewById(R.id.passfailimage);
	    timeMark.setImageResource(R.drawable.redclockicon);
		timeMark.setVisibility(android.view.View.VISIBLE);
		timeMark.startAnimation(timeAnim);
		mSoundManager.playSound(3);
		
		//Get ready for showing the game over
		Handler h = new Handler();
        h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (activityStatus.equals("Running")) {
					gameOver();
				}
			}}, 300);
	}
	
	private void gameOver() {
		//Stop the timer
		activityStatus = "GameOver";
		
		//Store the score
		DBHelper db = new DBHelper(this);
		db.addGenuineColorScore(1,score);
		
		//Show the game over dialog
		final Dialog showScoreDialog = new Dialog(this);
    	showScoreDialog.setContentView(R.layout.show_score_dialog);
    	// Not cancelable, so the return button, which dismisses the dialog and finishes the
    	// activity, is the only way out.
    	showScoreDialog.setCancelable(false);
    	showScoreDialog.setTitle("Game Over");
    	TextView stxt = (TextView) showScoreDialog.findViewById(R.id.scoreText);
    	TextView bstxt = (TextView) showScoreDialog.findViewById(R.id.bestScoreText);
    	ImageView retBtn = (ImageView) showScoreDialog.findViewById(R.id.returnButton);
    	stxt.setText(Integer.toString(score));
    	// The score is stored before the best score is read back, and the helper is closed only
    	// after that read.
    	bstxt.setText(Integer.toString(db.getGenuineColorBestScore(1)));
    	retBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showScoreDialog.dismiss();
				GenuineColorActivity.this.finish();
			}
		});
    	db.close();
    	showScoreDialog.show();
    	
    	AdColonyVideoAd ad = new AdColonyVideoAd( "YOUR_ADCOLONY_ZONE_ID" );
    	ad.show();
	}
	
	private void showNextText()
	{
		TextView meanindText = (TextView) findViewById(R.id.meaningText),
				colorText = (TextView) findViewById(R.id.colorText);
		//Decide the word
		int meaningColorIndex, colorColorIndex, wordIndex;
		
		//Make sure the same word is not shown twice in a row
		do {
			// Rerolls until the word differs from the previous one, leaving four equally likely
			// choices.
			wordIndex=rnd.nextInt(5);
		} while (wordIndex == lastWord);
		lastWord=wordIndex;
		
		//Decide the colors for the word
		do {
			// The top text's ink is never the color its own word names.
			meaningColorIndex=rnd.nextInt(5);
		} while (wordIndex == meaningColorIndex);
		meanindText.setTextColor(colors[meaningColorIndex]);
		meanindText.setText(words[wordIndex]);
		
		//Force a match 40% of the time, otherwise pick a random color
		if (rnd.nextInt(10)<4)
		{
			colorColorIndex = wordIndex;
		} else {
			// This branch can also land on wordIndex one time in five, so a match comes up about
			// 0.4 + 0.6 × 0.2 = 52% of the time.
			colorColorIndex = rnd.nextInt(5);
		}
		
		//Show the color meaning word with the color
		colorText.setTextColor(colors[colorColorIndex]);
		colorText.setText(words[meaningColorIndex]);
		// Example: the top word RED (2) in blue ink (1) makes the bottom word BLUE; a red bottom
		// ink (2) is a match, and any other ink is not.
		isMatch = (wordIndex == colorColorIndex);
	}

	private void addScore(int n) {
		score+=n;
		// Negative totals are clamped, so the score never drops below zero.
		if (score < 0) score = 0;
		TextView scoreText = (TextView) findViewById(R.id.scoreNumText);
		// Pads to five characters with zeros: 140 becomes "  140" and then "00140"; scores of six
		// digits or more are shown unpadded.
		scoreText.setText(String.format("%5s",Integer.toString(score)).replace(' ', '0'));
	}
	
	/**
	 * Points come from the streak before it is incremented: a streak of 0–6 gives 20, 7–13 gives
	 * 40 and 14–20 gives 60, so the eighth correct answer in a row is the first worth 40.
	 */
	private void correctMatch() {
    	
		//Remove the clicks from the buttons
		removeClicks();
		
		//Increment the correct
		correctCount++;
		//Increase the score
		addScore((correctInRowCount/7+1)*20);
		//Increase the correct in row
		correctInRowCount++;
		
		//Show OK
		Animation okAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		okAnim.setAnimationListener(this);
		ImageView passedMark = (ImageView) findViewById(R.id.passfailimage);
		passedMark.setImageResource(R.drawable.passicon);
		passedMark.setVisibility(android.view.View.VISIBLE);
		passedMark.startAnimation(okAnim);
		mSoundManager.playSound(1);
		// After the fifth correct answer in the round the two title labels fade out, and
		// onAnimationEnd hides them when that animation ends.
		if (correctCount == 5) {
			Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide);
			hideAnim.setAnimationListener(this);
			TextView meaningTitle = (TextView) findViewById(R.id.meaningTitleText), 
					colorTitle = (TextView) findViewById(R.id.colorTitleText);
			meaningTitle.startAnimation(hideAnim);
			colorTitle.startAnimation(hideAnim);
		}
		
		//Get ready for next move
		Handler h = new Handler();
        // Presses during the 300 ms feedback are dropped. Buttons return only while the activity
        // is "Running", else at the resume button.
        h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (activityStatus.equals("Running")) {
					addClicks();
				}
			}}, 300);
	}
	
	/**
	 * A wrong answer costs 20 points and lowers the streak by 7, which is one scoring tier: a
	 * streak of 10 becomes 3, back to 20 points per answer.
	 */
	private void wrongMatch() {
		
		//Remove the clicks from the buttons
		removeClicks();
		
		//Decrease the score
		addScore(-20);
		//Increase the wrong count
		wrongCount++;
		//Reduce the correct in row count, not below zero
		correctInRowCount-=7;
		if (correctInRowCount<0) correctInRowCount=0;

		//Show fail
		Animation failAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
		failAnim.setAnimationListener(this);
		ImageView passedMark = (ImageView) findViewById(R.id.passfailimage);
		passedMark.setImageResource(R.drawable.failicon);
		passedMark.setVisibility(android.view.View.VISIBLE);
		passedMark.startAnimation(failAnim);
		mSoundManager.playSound(2);

		//Get ready for next move
		Handler h = new Handler();
        h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (activityStatus.equals("Running")) {
					addClicks();
				}
			}}, 300);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Animations are told apart only by duration. Under 500 ms is the pass, fail or clock
		// mark, which gets hidden, and between 500 and 1200 ms is the title hide animation.
		// Exactly 500 ms, or 1200 ms and above, matches neither branch, so the resource durations
		// must stay inside these ranges.
		if (animation.getDuration() < 500) {
			ImageView img = (ImageView) findViewById(R.id.passfailimage);
			img.setVisibility(android.view.View.INVISIBLE);
		} else if (animation.getDuration() > 500 && animation.getDuration() < 1200) {
			TextView meaningTitle = (TextView) findViewById(R.id.meaningTitleText), 
					colorTitle = (TextView) findViewById(R.id.colorTitleText);
			meaningTitle.setVisibility(android.view.View.INVISIBLE);
			colorTitle.setVisibility(android.view.View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onClick(View v) {
		// A button is correct when its answer agrees with isMatch, and either way the next pair is
		// drawn at once while the feedback mark plays.
		Button pressedButton = (Button)v;
		if (pressedButton.getId() == R.id.matchButton) {
			if (isMatch) {
				correctMatch();
			} else {
				wrongMatch();
			}
			showNextText();
		} else if (pressedButton.getId() == R.id.notMatchButton) {
			if (!isMatch) {
				correctMatch();
			} else {
				wrongMatch();
			}
			showNextText();			
		}
	}
	
	protected boolean canFit(int adWidth) {
		// Converts the ad width from dp to pixels and compares it with the screen width in pixels;
		// for example, 300 dp at density 2.0 needs at least 600 px, and equal widths count as
		// fitting.
		int adWidthPx=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());	
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (metrics.widthPixels >= adWidthPx);
	}
}
