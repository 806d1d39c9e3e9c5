/*
 * Runs a timed comparison game: two arithmetic expressions are shown, and the player taps the top
 * or bottom frame to pick the one with the larger value. The start button enables the frames,
 * starts a 60-second countdown and draws the first pair of expressions. Each tap is scored through
 * correctMatch or wrongMatch, and then preShowNextSentence and getNewSentence draw a new pair. The
 * countdown is a chain of 200 ms Handler posts that reads the shared timerStatus, isTimerActive
 * and activityStatus strings, and lifecycle callbacks change those fields so that pending posts
 * stop acting. When time runs out, preGameOver and gameOver save the score and show a final
 * dialog.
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

/**
 * Serves as its own listener for the two answer frames and for the pass, fail and time-up mark
 * animations, so onClick and onAnimationEnd here handle all of them.
 */
public class CompareRoomActivity extends Activity implements Animation.AnimationListener, View.OnClickListener {	

	ProgressBar pb;
	/**
	 * Gates rescheduling: setTimerProgress posts the next tick only while this is true, so
	 * clearing it stops the countdown after at most one pending tick.
	 */
	Boolean isTimerActive = false;
	/**
	 * Takes "Stopped", "Running" or "Paused"; startTimer and runTimer do nothing while it is
	 * "Running", which keeps a second tick chain from starting.
	 */
	String timerStatus = "Stopped";
	/**
	 * Milliseconds left on the countdown, counted down from 60000 in steps of 200 and mirrored to
	 * the progress bar.
	 */
	int timerProgressNum = 0;
	/**
	 * Empty until onResume sets "Running"; onPause and onDestroy set "NotRunning" and gameOver
	 * sets "GameOver", and every delayed Runnable acts only while it is "Running".
	 */
	String activityStatus = ""; 
	/**
	 * Ranges from 1 to 30 and selects both the template in patterns and the switch case in
	 * getNewSentence; addLevel caps it at 30 so patterns[level - 1] stays in bounds.
	 */
	int level = 1;
	/**
	 * Integer values of the top and bottom expressions, compared in onClick to judge a tap.
	 */
	int firstNum = 0;
	int secondNum = 0;
	int correctCount = 0;
	int wrongCount = 0;	
	/**
	 * Consecutive correct answers, reset by a wrong one; six in a row raise the level and reset it
	 * to 0, so it also picks level icon frame 0 to 5.
	 */
	int correctInRowCount = 0;
	int score = 0;
	Boolean isStarted = false;
	Random rnd;
	SoundManager mSoundManager;
	/**
	 * One template per level, where each N is filled in order from the random operands; the N
	 * count of each entry equals the number of operands its switch case in getNewSentence uses, so
	 * the text shown and the value computed line up.
	 */
	String[] patterns = { "N",
			"N + N",
			"N - N",
			"N * N",
			"N / N",
			"N + N + N",
			"N + N - N",
			"N - N - N",
			"(N + N) * N",
			"(N - N) * N",
			"(N + N) / N",
			"N * N * N",
			"N * N / N",
			"N + N + N + N",
			"N + N + N - N",
			"N + N - N - N",
			"N - N - N - N",
			"(N * N) + (N * N)",
			"(N * N) - (N * N)",
			"N * N * N * N",
			"N * N / N * N",
			"N / N * N / N",
			"(N + N + N) * (N + N)",
			"(N + N + N) / (N + N)",
			"(N + N - N) * (N - N)",
			"((N * N) + N) * (N - N)",
			"((N + N) * N) / (N + N)",
			"((N + N) * N) * ((N + N) * N)",
			"((N - N) / N) * ((N - N) / N)",
			"((N * N) / N) / ((N / N) + N)"		
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compareroom);

		int placementWidth = AppSettings.BANNER_AD_WIDTH;
		int placementHeight = AppSettings.BANNER_AD_HEIGHT;

		// Picks the widest ad size whose width in dp fits the screen: leaderboard first, then
		// medium banner, otherwise the default banner size set above.
		if (canFit(AppSettings.IAB_LEADERBOARD_WIDTH)) {
			placementWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
			placementHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
		}
		else if (canFit(AppSettings.MED_BANNER_WIDTH)) {
			placementWidth = AppSettings.MED_BANNER_WIDTH;
			placementHeight = AppSettings.MED_BANNER_HEIGHT;
		}				

		// Create MMAdView and add it to LinearLayout
		MMAdView adView = new MMAdView(this);
		adView.setApid("YOUR_MM_APID");										   
		// Create request object for retrieving an ad
		MMRequest request = new MMRequest();	
		adView.setWidth(placementWidth);
		adView.setHeight(placementHeight);
		// find the container
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.CompareRoomADLayout);
		// Resize adview container and display adview
		adLayout.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
		adLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());
		adLayout.addView(adView);

		// set the request
		adView.setMMRequest(request);
		adView.setId(MMSDK.getDefaultAdId());

		// Initiate a request to fetch an ad
		adView.getAd();

		ImageView startImage = (ImageView) findViewById(R.id.compareRoomStartImage);
		ImageView helpImage = (ImageView) findViewById(R.id.compareRoomHelpImage);
		ImageView resumeImage = (ImageView) findViewById(R.id.compareRoomResumeImage);

		Animation startButtonAnim = AnimationUtils.loadAnimation(this,R.anim.stretchandshow);
		Animation helpButtonAnim = AnimationUtils.loadAnimation(this,R.anim.stretchandshow);

		startImage.startAnimation(startButtonAnim);
		helpImage.startAnimation(helpButtonAnim);

		// Start hides the intro panel, marks the game as started, enables both answer frames,
		// starts a fresh 60-second countdown and draws the first pair of expressions.
		startImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout startLayout = (LinearLayout) findViewById(R.id.compareRoomPreStartLinearLayout);
				startLayout.setVisibility(View.INVISIBLE);
				isStarted = true;
				addClicks();
				startTimer();
				preShowNextSentence();
			}
		});

		helpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSettings.helpId = 8;
				Intent helpIntent = new Intent(CompareRoomActivity.this,
						HelpPageActivity.class);
				startActivity(helpIntent);
			}
		});

		resumeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only after a pause of a started game; it shows the expressions again,
				// re-enables the frames and continues the countdown, since runTimer keeps the
				// remaining timerProgressNum.
				if (timerStatus.equals("Paused") && isStarted) {
					LinearLayout resumeLayout = (LinearLayout) findViewById(R.id.compareRoomPreResumeLinearLayout);
					TextView firstSentenceText = (TextView) findViewById(R.id.firstSentenceText);
					TextView secondSentenceText = (TextView) findViewById(R.id.secondSentenceText);
					firstSentenceText.setVisibility(View.VISIBLE);
					secondSentenceText.setVisibility(View.VISIBLE);
					resumeLayout.setVisibility(View.INVISIBLE);
					addClicks();
					runTimer();	
				}									
			}
		});

		pb = (ProgressBar) findViewById(R.id.progressBar1);
		// Sound ids registered here are the ones played elsewhere: 1 on a correct tap, 2 on a
		// wrong one, 3 on time-up and 4 when the level rises.
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.win);
		mSoundManager.addSound(2, R.raw.wrong);
		mSoundManager.addSound(3, R.raw.timeout);
		mSoundManager.addSound(4, R.raw.valid1);

		rnd = new Random();
	}

	@Override
	protected void onDestroy() {

		// Setting this before pauseTimer means any pending tick or delayed Runnable finds the
		// activity not running and does nothing.
		activityStatus = "NotRunning";
		// we need to make timer not run at this point
		pauseTimer();
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// A finished game keeps "GameOver", so a later onResume cannot set it back to "Running"
		// and revive pending callbacks.
		if (!activityStatus.equals("GameOver"))
		{
			activityStatus = "NotRunning";
		}
		
		// we need to make timer not run at this point
		pauseTimer();
		super.onPause();

		AdColony.pause();
	}

	@Override
	protected void onResume() {

		if (!activityStatus.equals("GameOver"))
		{
			activityStatus = "Running";		

			// hide the sentences and show the resume button
			if (timerStatus.equals("Paused") && isStarted) {	    					
				LinearLayout resumeLayout = (LinearLayout) findViewById(R.id.compareRoomPreResumeLinearLayout);
				ImageView resumeImage = (ImageView) findViewById(R.id.compareRoomResumeImage);
				TextView firstSentenceText = (TextView) findViewById(R.id.firstSentenceText);
				TextView secondSentenceText = (TextView) findViewById(R.id.secondSentenceText);
				firstSentenceText.setVisibility(View.INVISIBLE);
				secondSentenceText.setVisibility(View.INVISIBLE);
				Animation resumeButtonAnim = AnimationUtils.loadAnimation(this,R.anim.stretchandshow);	    					
				resumeLayout.setVisibility(View.VISIBLE);
				resumeImage.startAnimation(resumeButtonAnim);
			}
		}
		super.onResume();

		AdColony.resume(this);
	}

	private void prepareTimerProgress() {
		timerProgressNum = 60000;// 60 seconds
		// Max and progress both equal the full time, so the bar starts full and shrinks as ticks
		// subtract from it.
		pb.setMax(timerProgressNum);
		pb.setProgress(timerProgressNum);
	}

	// Run timer based on status
	private void runTimer()
	{
		// Unlike startTimer this keeps timerProgressNum, so a resumed game continues from the time
		// that was left.
		if (!timerStatus.equals("Running")) {
			isTimerActive = true;
			timerStatus = "Running";
			setTimerProgress();
		}
	}

	// Pause timer based on status
	private void pauseTimer()
	{			
		// Only flags are changed; a Runnable already posted still runs once but posts no
		// successor, because setTimerProgress checks isTimerActive.
		isTimerActive = false;
		timerStatus = "Paused";					
	}

	// start timer based on status
	private void startTimer()
	{
		// Guarded so that a start while running neither resets the time nor launches a parallel
		// tick chain.
		if (!timerStatus.equals("Running")) {
			prepareTimerProgress();
			isTimerActive = true;
			timerStatus = "Running";
			setTimerProgress();
		}
	}

	/**
	 * Each call posts one tick 200 ms ahead, and each tick calls back here, forming a chain that
	 * lasts while isTimerActive is true; a tick does nothing at all unless activityStatus is
	 * "Running".
	 */
	public void setTimerProgress() {

		if (isTimerActive) {

			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					// ensure it is pausing during the countdown
					if (activityStatus.equals("Running"))
					{
						// From a full 60000 the 300th tick reaches 0 and still updates the bar;
						// the 301st gives -200 and ends the game, about 60.2 s after the start.
						timerProgressNum -= 200;
						if (timerProgressNum < 0) { // time is up
							if (!timerStatus.equals("Paused"))// means is the countdown ended naturally not due to a pause action
							{
								preGameOver();
							}														
							// Clearing isTimerActive without calling setTimerProgress ends the
							// tick chain here.
							timerStatus="Stopped";
							isTimerActive = false;								
						} else {
							pb.setProgress(timerProgressNum);
							setTimerProgress(); // refresh
						}
					}										
				}
			}, 200); // we are changing every 200ms
		}
	}

	private void preGameOver() {
		// Frames are disabled at once, so no answer is scored during the time-up animation or
		// before the dialog appears.
		removeClicks();

		Animation timeAnim = AnimationUtils.loadAnimation(this,
				R.anim.showpassfail);
		timeAnim.setAnimationListener(this);
		ImageView timeMark = (ImageView) findViewById(R.id.passfailimage);
		timeMark.setImageResource(R.drawable.redclockicon);
		timeMark.setVisibility(View.VISIBLE);
		timeMark.startAnimation(timeAnim);
		mSoundManager.playSound(3);

		Handler h = new Handler();
		// The 300 ms delay lets the time-up mark and sound play first; if the activity paused in
		// the meantime, gameOver is not reached from here.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activityStatus.equals("Running"))
				{
					gameOver();
				}				
			}
		}, 300);
	}

	/**
	 * Sets activityStatus to "GameOver" before anything else, so the pending frame-enabling
	 * Runnables and timer ticks skip their work, then saves the score and shows a dialog that
	 * cannot be cancelled and whose button finishes the activity.
	 */
	private void gameOver() {

		// record the score in database
		activityStatus = "GameOver";
		DBHelper db = new DBHelper(this);
		// Stores the score with 1 as the first argument, the same value later passed to
		// getCompareRoomBestScore; db.close runs only after that read.
		db.addCompareRoomScore(1, score);

		// Display the score dialog
		final Dialog showScoreDialog = new Dialog(this);
		showScoreDialog.setContentView(R.layout.show_score_dialog);
		showScoreDialog.setCancelable(false);// don't let the user dismiss it
		// set the title
		showScoreDialog.setTitle("Game Over");
		// set up some fields
		TextView scoreTextView = (TextView) showScoreDialog
				.findViewById(R.id.scoreText);
		TextView bestScoreTextView = (TextView) showScoreDialog
				.findViewById(R.id.bestScoreText);
		ImageView returnButton = (ImageView) showScoreDialog
				.findViewById(R.id.returnButton);
		// set the text view to actual score
		scoreTextView.setText(Integer.toString(score));

		// show the best score
		bestScoreTextView.setText(Integer.toString(db
				.getCompareRoomBestScore(1)));

		// close the activity if the button is clicked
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

	@Override
	public void onAnimationEnd(Animation animation) {

		// Shared by the pass, fail and time-up mark animations: each end hides the one mark image
		// they all use.
		ImageView passMark = (ImageView) findViewById(R.id.passfailimage);
		passMark.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Registers this activity as the click listener of both frames; removeClicks detaches them, so
	 * taps during feedback or after the game ends are ignored.
	 */
	private void addClicks() {
		ImageView topFrame = (ImageView) findViewById(R.id.topFrame);
		topFrame.setOnClickListener(this);
		ImageView bottomFrame = (ImageView) findViewById(R.id.bottomFrame);
		bottomFrame.setOnClickListener(this);
	}

	private void removeClicks() {
		ImageView topFrame = (ImageView) findViewById(R.id.topFrame);
		topFrame.setOnClickListener(null);
		ImageView bottomFrame = (ImageView) findViewById(R.id.bottomFrame);
		bottomFrame.setOnClickListener(null);
	}

	private void preShowNextSentence() {
		
		// Both expressions animate out together; the end of each one's out-animation generates its
		// new text and starts its in-animation, so the values change only while the text is off
		// screen.
		final TextView firstSentenceText = (TextView) findViewById(R.id.firstSentenceText);
		final TextView secondSentenceText = (TextView) findViewById(R.id.secondSentenceText);	
		
		Animation firstSenGoOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.firstsentencegoout);
		Animation secondSenGoOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.secondsentencegoout);

		// Animation listener class for first sentence
		firstSenGoOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				// Animation go out finished					
				showNextFirstSentence();
				Animation firstSenComeInAnim = AnimationUtils.loadAnimation(CompareRoomActivity.this,R.anim.firstsentencecomein);
				firstSentenceText.startAnimation(firstSenComeInAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// do nothing
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// do nothing
			}
		});

		firstSentenceText.startAnimation(firstSenGoOutAnim);

		// Animation listener class for second sentence
		secondSenGoOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				// Animation go out finished					
				showNextSecondSentence();
				Animation secondSenComeInAnim = AnimationUtils.loadAnimation(CompareRoomActivity.this,R.anim.secondsentencecomein);
				secondSentenceText.startAnimation(secondSenComeInAnim);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// do nothing
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// do nothing
			}
		});

		secondSentenceText.startAnimation(secondSenGoOutAnim);
	}

	private void showNextFirstSentence() {

		String firstSentence = getNewSentence("First");
		TextView firstSentenceText = (TextView) findViewById(R.id.firstSentenceText);
		firstSentenceText.setText(firstSentence);
	}

	private void showNextSecondSentence() {

		// if firstNum equals to secondNum, makes another sentence out
		String secondSentence = "";
		// Draws again until the value differs from firstNum as it stands when this runs, so a tie
		// is not offered; on level 1, a draw equal to the top number is simply retried.
		do {
			secondSentence = getNewSentence("Second");
		} while (firstNum == secondNum);

		TextView secondSentenceText = (TextView) findViewById(R.id.secondSentenceText);
		secondSentenceText.setText(secondSentence);
	}

	private String getNewSentence(String position) {

		// Six operands cover the largest template; lower levels ignore the ones they do not use.
		int[] nums = new int[6];
		int sentenceNum = 0;
		int counter = 0;

		// generate the operands of the sentence
		if (level > 20) {
			//max num for last 10 levels
			for (int i = 0; i < nums.length; i++) {
				// nextInt(98) + 1 yields 1 to 98 for levels 21 to 30, while levels 1 to 20 use 1
				// to 19; no operand is 0, so single-operand divisors such as nums[1] on level 5
				// are never zero.
				nums[i] = rnd.nextInt(98) + 1;
			}
		} else {
			//max num for first 20 levels
			for (int i = 0; i < nums.length; i++) {
				nums[i] = rnd.nextInt(19) + 1;
			}
		}

		// compute the value of the level's pattern
		switch (level - 1) {
		case 0:

			sentenceNum = nums[0];
			break;

		case 1:

			sentenceNum = nums[0] + nums[1];
			break;

		case 2:

			// Differences may be negative: 4 - 9 gives -5, and onClick compares signed values.
			sentenceNum = (nums[0] - nums[1]);
			break;

		case 3:

			sentenceNum = nums[0] * nums[1];
			break;

		case 4:

			// Int division truncates, so 7 / 3 is judged as 2 even though the text shows 7 / 3.
			sentenceNum = nums[0] / nums[1];
			break;

		case 5:

			sentenceNum = nums[0] + nums[1] + nums[2];
			break;

		case 6:

			sentenceNum = (nums[0] + nums[1] - nums[2]);
			break;

		case 7:

			sentenceNum = (nums[0] - nums[1] - nums[2]);
			break;

		case 8:

			sentenceNum = (nums[0] + nums[1]) * nums[2];
			break;

		case 9:

			sentenceNum = (nums[0] - nums[1]) * nums[2];
			break;

		case 10:

			sentenceNum = (nums[0] + nums[1]) / nums[2];
			break;

		case 11:

			sentenceNum = nums[0] * nums[1] * nums[2];
			break;

		case 12:

			sentenceNum = nums[0] * nums[1] / nums[2];
			break;

		case 13:

			sentenceNum = nums[0] + nums[1] + nums[2] + nums[3];
			break;

		case 14:

			sentenceNum = nums[0] + nums[1] + nums[2] - nums[3];
			break;

		case 15:

			sentenceNum = nums[0] + nums[1] - nums[2] - nums[3];
			break;

		case 16:

			sentenceNum = nums[0] - nums[1] - nums[2] - nums[3];
			break;

		case 17:

			sentenceNum = nums[0] * nums[1] + nums[2] * nums[3];
			break;

		case 18:

			sentenceNum = nums[0] * nums[1] - nums[2] * nums[3];
			break;

		case 19:

			sentenceNum = nums[0] * nums[1] * nums[2] * nums[3];
			break;

		case 20:

			sentenceNum = nums[0] * nums[1] / nums[2] * nums[3];
			break;

		case 21:

			sentenceNum = nums[0] / nums[1] * nums[2] / nums[3];
			break;

		case 22:

			sentenceNum = (nums[0] + nums[1] + nums[2]) * (nums[3] + nums[4]);
			break;

		case 23:

			sentenceNum = (nums[0] + nums[1] + nums[2]) / (nums[3] + nums[4]);
			break;

		case 24:

			sentenceNum = (nums[0] + nums[1] - nums[2]) * (nums[3] - nums[4]);
			break;

		case 25:
			sentenceNum = (nums[0] * nums[1] + nums[2]) * (nums[3] - nums[4]);
			break;

		case 26:

			sentenceNum = (nums[0] + nums[1]) * nums[2] / (nums[3] + nums[4]);
			break;

		case 27:

			// At the largest operands each factor is (98 + 98) * 98 = 19208, and 19208 squared is
			// 368947264, which stays within int range.
			sentenceNum = (nums[0] + nums[1]) * nums[2]
					* ((nums[3] + nums[4]) * nums[5]);
			break;

		case 28:

			sentenceNum = (nums[0] - nums[1]) / nums[2]
					* ((nums[3] - nums[4]) / nums[5]);
			break;

		case 29:

			// The divisor nums[3] / nums[4] + nums[5] is at least 1 because nums[5] is at least 1,
			// even when nums[3] / nums[4] truncates to 0.
			sentenceNum = nums[0] * nums[1] / nums[2]
					/ (nums[3] / nums[4] + nums[5]);
			break;

		default:
			break;
		}

		// Only "First" and "Second" store the value; any other string only returns text.
		if (position.equals("First"))
			firstNum = sentenceNum;
		else if (position.equals("Second"))
			secondNum = sentenceNum;

		// replace N in pattern with nums[] number
		String outPut = patterns[level - 1];

		// Each pass swaps the leftmost remaining N for the next operand, so operands appear left
		// to right: "N + N" with 7 and 12 becomes "7 + 12". The do-while relies on every template
		// holding at least one N, which each entry does.
		do {
			outPut = outPut.replaceFirst("N", Integer.toString(nums[counter]));
			counter++;
		} while (outPut.contains("N"));

		return outPut;
	}

	private void correctMatch() {
		removeClicks();
		
		// update score					
		correctCount++;
		// Adds 20 first; if this answer completes six in a row, addLevel then adds level * 50
		// more.
		addScore(20);		
		correctInRowCount++;

		// At six in a row the streak resets to 0, so the icon below shows frame 0 right after the
		// level rises.
		if (correctInRowCount >= 6) {
			correctInRowCount = 0;
			addLevel();
		}		

		ImageView levelIcon = (ImageView) findViewById(R.id.levelIcon);

		switch(correctInRowCount)
		{
		case 0:levelIcon.setImageResource(R.drawable.levelcake0);break;
		case 1:levelIcon.setImageResource(R.drawable.levelcake1);break;
		case 2:levelIcon.setImageResource(R.drawable.levelcake2);break;
		case 3:levelIcon.setImageResource(R.drawable.levelcake3);break;
		case 4:levelIcon.setImageResource(R.drawable.levelcake4);break;
		case 5:levelIcon.setImageResource(R.drawable.levelcake5);break;
		default: break;
		}

		Animation passAnim = AnimationUtils.loadAnimation(this,R.anim.showpassfail);
		passAnim.setAnimationListener(this);
		ImageView passMark = (ImageView) findViewById(R.id.passfailimage);
		passMark.setImageResource(R.drawable.passicon);
		passMark.setVisibility(View.VISIBLE);
		passMark.startAnimation(passAnim);
		mSoundManager.playSound(1);

		Handler h = new Handler();
		// Frames stay unclickable during the 300 ms pass feedback. If the game paused meanwhile,
		// the resume button re-enables them; if it ended, nothing does.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activityStatus.equals("Running"))
				{
					addClicks();
				}				
			}
		}, 300);
	}

	private void wrongMatch() {
		// Uses the same 300 ms lockout as correctMatch; a wrong tap subtracts 20, addScore floors
		// the score at 0, and the streak and icon reset.
		removeClicks();		
		
		// update score					
		addScore(-20);
		wrongCount++;
		correctInRowCount = 0;			
		
		ImageView levelIcon = (ImageView) findViewById(R.id.levelIcon);
		levelIcon.setImageResource(R.drawable.levelcake0);
				
		Animation failAnim = AnimationUtils.loadAnimation(this,R.anim.showpassfail);
		failAnim.setAnimationListener(this);
		ImageView failMark = (ImageView) findViewById(R.id.passfailimage);
		failMark.setImageResource(R.drawable.failicon);
		failMark.setVisibility(View.VISIBLE);
		failMark.startAnimation(failAnim);
		mSoundManager.playSound(2);

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activityStatus.equals("Running"))
				{
					addClicks();
				}				
			}
		}, 300);
	}

	private void addScore(int amount) {
		score += amount;
		// Floors at 0, so a wrong tap at score 10 leaves 0, not -10.
		if (score < 0) score = 0;
		TextView scoreText = (TextView) findViewById(R.id.scoreNumText);
		// %6s left-pads with spaces, which are then turned into zeros: 340 shows as "000340".
		scoreText.setText(String.format("%6s", Integer.toString(score)).replace(
				' ', '0'));
	}

	private void addLevel() {
		mSoundManager.playSound(4);
		// The bonus uses the level being left, so going from 3 to 4 adds 150.
		addScore(level * 50);
		level++;
		// Past 30 the level stays at 30, and each further six-streak adds 1500 plus 3000 instead
		// of extra time.
		if(level>30)
		{
			level=30;//we just make the level is always 30 here
			addScore(3000);
		}		
		else
		{
			//make the timer getting larger by 3 seconds
			timerProgressNum+=3000;
			// Capped at the starting 60000: with 58500 left, a level rise gives 60000, not 61500.
			if(timerProgressNum> 60000)
			{
				timerProgressNum = 60000;
			}
		}		
		TextView levelText = (TextView) findViewById(R.id.levelText);
		levelText.setText(Integer.toString(level));
	}

	@Override
	public void onClick(View v) {
		
		// Only the two frames get this listener, through addClicks, so the cast holds.
		ImageView pressedframe = (ImageView)v;
		if(pressedframe.getId()==R.id.topFrame)
		{
			// The top frame wins only when its value is strictly larger; equal values would count
			// as wrong on either frame, which showNextSecondSentence tries to avoid by redrawing.
			if(firstNum > secondNum)
				correctMatch();
			else
				wrongMatch();
			// A new pair is drawn after either outcome, while the frames stay disabled for the 300
			// ms feedback.
			preShowNextSentence();
		}
		else if(pressedframe.getId()==R.id.bottomFrame)
		{
			if(secondNum > firstNum)
				correctMatch();
			else
				wrongMatch();
			preShowNextSentence();
		}		
	}

	/*
	 * Code used for determining size of screen. This method is needed to draw the appropriately sized add.
	 */
	protected boolean canFit(int adWidth) {
		// Converts the dp width to pixels with the current density and compares it with the screen
		// width in pixels; for example, 300 dp at density 2.0 needs 600 px.
		int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics(); 
		return metrics.widthPixels >= adWidthPx;
	}


}
