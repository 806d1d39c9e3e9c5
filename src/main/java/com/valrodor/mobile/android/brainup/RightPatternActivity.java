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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.Arrays;
import java.util.Random;

/**
 * A 6 x 6 grid hiding a pattern of one diagonal per cell. Each of the 7 x 7 corner points shows how
 * many diagonals of the pattern touch it. Tapping a cell turns its diagonal from none to top left -
 * bottom right, to top right - bottom left, and back to none. The grid is solved when every cell
 * has a diagonal and every point is touched as often as its number says. The score is the time,
 * and the game ends when solved or after 300 s.
 */
public class RightPatternActivity extends Activity implements OnClickListener {

	static final int SIZE = 6;
	static final int NONE = 0;
	static final int LEFT_RIGHT = 1;
	static final int RIGHT_LEFT = 2;

	static final int[] CELL_IDS = {
		R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5, R.id.cell6,
		R.id.cell7, R.id.cell8, R.id.cell9, R.id.cell10, R.id.cell11, R.id.cell12,
		R.id.cell13, R.id.cell14, R.id.cell15, R.id.cell16, R.id.cell17, R.id.cell18,
		R.id.cell19, R.id.cell20, R.id.cell21, R.id.cell22, R.id.cell23, R.id.cell24,
		R.id.cell25, R.id.cell26, R.id.cell27, R.id.cell28, R.id.cell29, R.id.cell30,
		R.id.cell31, R.id.cell32, R.id.cell33, R.id.cell34, R.id.cell35, R.id.cell36
	};
	static final int[] POINT_IDS = {
		R.id.point1, R.id.point2, R.id.point3, R.id.point4, R.id.point5, R.id.point6, R.id.point7,
		R.id.point8, R.id.point9, R.id.point10, R.id.point11, R.id.point12, R.id.point13, R.id.point14,
		R.id.point15, R.id.point16, R.id.point17, R.id.point18, R.id.point19, R.id.point20, R.id.point21,
		R.id.point22, R.id.point23, R.id.point24, R.id.point25, R.id.point26, R.id.point27, R.id.point28,
		R.id.point29, R.id.point30, R.id.point31, R.id.point32, R.id.point33, R.id.point34, R.id.point35,
		R.id.point36, R.id.point37, R.id.point38, R.id.point39, R.id.point40, R.id.point41, R.id.point42,
		R.id.point43, R.id.point44, R.id.point45, R.id.point46, R.id.point47, R.id.point48, R.id.point49
	};

	ImageView[] cells;
	SoundManager mSoundManager;
	/**
	 * The hidden pattern and the player's grid, indexed row by row: cell i is row i / 6, column
	 * i % 6. Each holds NONE, LEFT_RIGHT or RIGHT_LEFT.
	 */
	int[] pattern = new int[SIZE * SIZE];
	int[] userPattern = new int[SIZE * SIZE];
	/**
	 * The number shown on each point, indexed row by row over the 7 x 7 corners.
	 */
	int[] pointNumbers = new int[(SIZE + 1) * (SIZE + 1)];
	/**
	 * Takes "NotSet", "Running", "Paused" or "Stopped". Only "Running" keeps the tick loop alive.
	 */
	String chronometerStatus = "NotSet";
	/**
	 * "Running" lets timer and game-over callbacks act. "GameOver" is never overwritten by onPause
	 * or onResume.
	 */
	String activityStatus = "";
	long baseTime;
	long lastTime;
	Boolean isStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rightpattern);

		int adHeight = AppSettings.BANNER_AD_HEIGHT;
		int adWidth = AppSettings.BANNER_AD_WIDTH;
		// Chooses the widest ad size that fits, 728x90, then 480x60, with 320x50 as the default.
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
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.RightPatternADLayout);
		adLayout.getLayoutParams().width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, this.getResources().getDisplayMetrics());
		adLayout.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight, this.getResources().getDisplayMetrics());
		adLayout.addView(adView);
		adView.setMMRequest(request);
		adView.setId(MMSDK.getDefaultAdId());
		adView.getAd();

		cells = new ImageView[CELL_IDS.length];
		for(int i=0;i<CELL_IDS.length;i++){
			cells[i] = (ImageView) findViewById(CELL_IDS[i]);
		}

		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.click2);
		mSoundManager.addSound(2, R.raw.win);
		mSoundManager.addSound(3, R.raw.gameover);

		ImageView startImage = (ImageView) findViewById(R.id.rightPatternStartImage);
		ImageView helpImage = (ImageView) findViewById(R.id.rightPatternHelpImage);
		ImageView resumeImage = (ImageView) findViewById(R.id.rightPatternResumeImage);

		final Animation startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
		final Animation helpButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
		startImage.startAnimation(startButtonAnim);
		helpImage.startAnimation(helpButtonAnim);

		startImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				LinearLayout preStartingLinearLayout = (LinearLayout) findViewById(R.id.rightPatternPreStartLinearLayout);
				preStartingLinearLayout.setVisibility(View.INVISIBLE);
				// The pattern and its numbers are made only on start, so the grid shows none before.
				makePattern();
				for(int i=0;i<POINT_IDS.length;i++){
					((TextView) findViewById(POINT_IDS[i])).setText(Integer.toString(pointNumbers[i]));
				}
				isStarted=true;
				for(ImageView cell:cells)
					cell.setOnClickListener(RightPatternActivity.this);
				startChronometer();
			}
		});

		helpImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				AppSettings.helpId=7;
				Intent helpIntent = new Intent(RightPatternActivity.this, HelpPageActivity.class);
				startActivity(helpIntent);
			}
		});

		resumeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if(chronometerStatus.equals("Paused") && isStarted){
					TableLayout t = (TableLayout) findViewById(R.id.MatrixTableLayout);
					t.setVisibility(View.VISIBLE);
					findViewById(R.id.TableLayout01).setVisibility(View.VISIBLE);
					LinearLayout preResumeLinearLayout = (LinearLayout) findViewById(R.id.rightPatternPreResumeLinearLayout);
					preResumeLinearLayout.setVisibility(View.INVISIBLE);
					continueChronometer();
				}
			}
		});
	}

	@Override
	protected void onDestroy(){
		activityStatus="NotRunning";
		stopChronometer();
		super.onDestroy();
	}

	@Override
	protected void onPause(){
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
				// Before start, the pre-start overlay stays and no resume overlay is shown. After
				// it, the grid and its numbers are hidden so they can't be studied while the clock is stopped.
				if(isStarted){
					TableLayout t = (TableLayout) findViewById(R.id.MatrixTableLayout);
					t.setVisibility(View.INVISIBLE);
					findViewById(R.id.TableLayout01).setVisibility(View.INVISIBLE);

					LinearLayout preResumeLinearLayout = (LinearLayout) findViewById(R.id.rightPatternPreResumeLinearLayout);
					ImageView resumeImage = (ImageView) findViewById(R.id.rightPatternResumeImage);
					final Animation resumeButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);

					preResumeLinearLayout.setVisibility(LinearLayout.VISIBLE);
					resumeImage.startAnimation(resumeButtonAnim);
				}
			}else if(chronometerStatus.equals("Stopped")){
					startChronometer();
			}
		}
		super.onResume();
		AdColony.resume(this);
	}

	/**
	 * Draws a random diagonal for every cell and counts, for each point, the diagonals touching
	 * it. A top left - bottom right diagonal in row r, column c touches points (r, c) and
	 * (r+1, c+1); the other one touches (r, c+1) and (r+1, c).
	 */
	private void makePattern(){
		Random r = new Random();
		for(int i=0;i<pattern.length;i++){
			pattern[i] = r.nextBoolean() ? LEFT_RIGHT : RIGHT_LEFT;
			userPattern[i] = NONE;
			cells[i].setImageResource(R.drawable.patterncell);
		}
		pointNumbers = countTouches(pattern);
	}

	static int[] countTouches(int[] grid){
		int[] touches = new int[(SIZE + 1) * (SIZE + 1)];
		for(int i=0;i<grid.length;i++){
			int row = i / SIZE;
			int col = i % SIZE;
			if(grid[i] == LEFT_RIGHT){
				touches[row * (SIZE + 1) + col]++;
				touches[(row + 1) * (SIZE + 1) + col + 1]++;
			}else if(grid[i] == RIGHT_LEFT){
				touches[row * (SIZE + 1) + col + 1]++;
				touches[(row + 1) * (SIZE + 1) + col]++;
			}
		}
		return touches;
	}

	/**
	 * Any grid that fills every cell and matches every number is right, even one that differs
	 * from the hidden pattern.
	 */
	boolean isSolved(){
		for(int cell:userPattern){
			if(cell == NONE)
				return false;
		}
		return Arrays.equals(countTouches(userPattern), pointNumbers);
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
		// lastTime adds up earlier running segments, and baseTime marks where the current segment
		// started.
		if(wasRunning){
			this.lastTime=this.lastTime+currentTime-this.baseTime;
		}
	}

	private void continueChronometer(){
		chronometerStatus="Running";
		this.baseTime = SystemClock.elapsedRealtime();
		updateChronometer();
	}

	private void stopChronometer(){
		chronometerStatus="Stopped";
		this.lastTime=0;
	}

	private void updateChronometer(){
		if(chronometerStatus.equals("Running")){
			Handler h=new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					// A tick that runs while the activity is not running does nothing and does not
					// reschedule, which ends the loop.
					if(activityStatus.equals("Running")){
						long currentTime=SystemClock.elapsedRealtime();
						long timeDif=currentTime-baseTime+lastTime;
						long sec=timeDif/1000;
						long mil=timeDif%1000;

						// Past 300 s the game ends, as in Count Speed.
						if(sec>300){
							preGameOver();
						}else{
							TextView tv=(TextView) findViewById(R.id.patternChronoText);
							// Pads seconds and milliseconds to three digits each: 7 s 45 ms gives
							// "007:045".
							tv.setText(String.format("%3s", Long.toString(sec)).replace(' ', '0')+":"+String.format("%3s", Long.toString(mil)).replace(' ', '0'));
						}
						updateChronometer();
					}
				}
			}, 100);
		}
	}

	private void preGameOver(){
		pauseChronometer();
		mSoundManager.playSound(3);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				if(activityStatus.equals("Running")){
					gameOver();
				}
			}
		}, 300);
	}

	private void gameOver(){
		activityStatus="GameOver";
		for(ImageView cell:cells)
			cell.setOnClickListener(null);

		TextView tv=(TextView) findViewById(R.id.patternChronoText);
		// The score is the last value shown, e.g. "012:045" becomes 12.045.
		Double choronoTime=Double.parseDouble(tv.getText().toString().replace(':', '.'));
		DBHelper db = new DBHelper(this);
		db.addRightPatternDuration(1, choronoTime);

		final Dialog showScoreDialog = new Dialog(this);
		showScoreDialog.setContentView(R.layout.show_score_dialog);
		showScoreDialog.setCancelable(false);
		showScoreDialog.setTitle("Game Over");
		TextView scoreTextView = (TextView) showScoreDialog.findViewById(R.id.scoreText);
		TextView bestScoreTextView = (TextView) showScoreDialog.findViewById(R.id.bestScoreText);
		ImageView returnButton = (ImageView) showScoreDialog.findViewById(R.id.returnButton);
		TextView scoreFrame = (TextView) showScoreDialog.findViewById(R.id.scoreFrame);
		scoreFrame.setText("Time Score");

		scoreTextView.setText(Double.toString(choronoTime));
		// Read after the current run is stored, so the best value includes this run.
		bestScoreTextView.setText(Double.toString(db.getRightPatternBestDuration(1)));
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				showScoreDialog.dismiss();
				RightPatternActivity.this.finish();
			}
		});
		db.close();
		showScoreDialog.show();

		AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID");
		ad.show();
	}

	@Override
	public void onClick(View v) {
		int index = 0;
		while(cells[index] != v)
			index++;
		userPattern[index] = (userPattern[index] + 1) % 3;
		switch(userPattern[index]){
		case LEFT_RIGHT:
			cells[index].setImageResource(R.drawable.patterncelllr);
			break;
		case RIGHT_LEFT:
			cells[index].setImageResource(R.drawable.patterncellrl);
			break;
		default:
			cells[index].setImageResource(R.drawable.patterncell);
			break;
		}
		mSoundManager.playSound(1);

		// Stop before gameOver so that later ticks find the timer not running.
		if(isSolved()){
			mSoundManager.playSound(2);
			stopChronometer();
			gameOver();
		}
	}

	protected boolean canFit (int adWidth)
	{
		// Converts dp to pixels. At density 2.0, a 728 dp ad needs 1456 pixels.
		int adWidthDip = (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, adWidth, this.getResources ().getDisplayMetrics ());
		DisplayMetrics metrics = this.getResources ().getDisplayMetrics ();
		return (metrics.widthPixels >= adWidthDip);
	}
}
