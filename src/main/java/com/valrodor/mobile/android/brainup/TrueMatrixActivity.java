package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.Random;

public class TrueMatrixActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {
	
   ImageView[] img;//holds images of tiles
   Boolean[] tilesStatus;//holds true/false status of tiles 
   SoundManager mSoundManager;//holds all sounds

   int tiles = 3;//start of tiles
   int trials = 3;//start of trials
   int score = 0;//score number
   int matrixRowNum = 0;//row numbers
   int matrixColNum = 0;//Col numbers

   Animation anima;//holds current animation
   
   int correctNum = 0;//number of correct tiles that user selected correctly
   String winStatus = "NO";//Whether user wins the level or not
   
   ProgressBar pb;//main progress bar
   Boolean isTimerActive = false;//Whether the timer is active or not
   String timerStatus = "Stopped";//Value of timer status 
   int timerProgressNum = 0;//Duration of the progress bar - time 
	
   String activityStatus = "";//Status of activity whether paused/running or ...
   Boolean isStarted = false;//Whether the user has started the game or not
   
   boolean pauseFlag = false; //Whether user pressed home or not
   boolean shownFlag = false; //Whether application first flashed tiles or not 
    
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.truematrix);
        int placementWidth = AppSettings.BANNER_AD_WIDTH;
        int placementHeight = AppSettings.BANNER_AD_HEIGHT;
        if (canFit(AppSettings.IAB_LEADERBOARD_WIDTH)) 
        {
             placementHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
             placementWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
        } 
        else if (canFit(AppSettings.MED_BANNER_WIDTH)) 
        {
             placementHeight = AppSettings.MED_BANNER_HEIGHT;
             placementWidth = AppSettings.MED_BANNER_WIDTH;
        }
        
        MMAdView adView = new MMAdView(this);
        adView.setApid("YOUR_MM_APID");
        MMRequest request = new MMRequest();
        adView.setWidth(placementWidth);
        adView.setHeight(placementHeight);
        LinearLayout adLayout= (LinearLayout)findViewById(R.id.TrueMatrixADLayout);
        float width = placementWidth; 
        adLayout.getLayoutParams().width = (int) TypedValue.applyDimension(
        	    TypedValue.COMPLEX_UNIT_DIP, 
        	    width, 
        	    getResources().getDisplayMetrics());
        float height = placementHeight;
        adLayout.getLayoutParams().height = (int) TypedValue.applyDimension(
        	    TypedValue.COMPLEX_UNIT_DIP, 
        	    height, 
        	    getResources().getDisplayMetrics());
        adLayout.addView(adView);
        adView.setMMRequest(request);
        adView.setId(MMSDK.getDefaultAdId());
        adView.getAd();
        
        // Sized for the largest grid, 6 x 6 = 36 cells. tiles is capped at 18, so the true tiles
        // always fit in any grid.
        tilesStatus = new Boolean[36];
        
        //progress bar creates
        pb=(ProgressBar)findViewById(R.id.progressBar1);
        
        changeTrial();
        
        anima = AnimationUtils.loadAnimation(this, R.anim.firstshow);
        anima.setAnimationListener(this);
        
        // Sounds Init
        mSoundManager = new SoundManager();
        mSoundManager.initSounds(getBaseContext());
        mSoundManager.addSound(1, R.raw.flip);
        mSoundManager.addSound(2, R.raw.wrong);
        mSoundManager.addSound(3, R.raw.valid1);
        mSoundManager.addSound(4, R.raw.gameover);
        mSoundManager.addSound(5, R.raw.timeout);
        
        
        // Step 0 only clamps tiles and sets the grid size. It must run before drawMatrix(),
        // because matrixRowNum and matrixColNum start at 0.
        changeTilesNum(0);
        
        //draw matrix using tile images
        drawMatrix();
        
        
        //Buttons and listeners creation
        ImageView startImage = (ImageView)findViewById(R.id.trueMatrixStartImage);
        ImageView helpImage = (ImageView)findViewById(R.id.trueMatrixHelpImage);
        ImageView resumeImage = (ImageView)findViewById(R.id.trueMatrixResumeImage);
        
        Animation startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
        Animation helpButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
        
        startImage.startAnimation(startButtonAnim);
        helpImage.startAnimation(helpButtonAnim);

        //Listeners
        startImage.setOnClickListener(
        		new View.OnClickListener() 
        		{
					public void onClick(View v) 
					{
						LinearLayout l = (LinearLayout)findViewById(R.id.trueMatrixPreStartLinearLayout);
						
						l.setVisibility(android.view.View.INVISIBLE);
						TextView scoreText = (TextView)findViewById(R.id.scoreNumText);
						scoreText.setText("00000");
						isStarted = true;
						
						// prepareStatuses() reads img.length, so drawMatrix() must have built the
						// grid first.
						prepareStatuses();
						showTrueTiles();
					}
				}
        );
        
        helpImage.setOnClickListener(
        		new View.OnClickListener() 
        		{
					public void onClick(View v) 
					{
						AppSettings.helpId=1;
						Intent helpIntent = new Intent(TrueMatrixActivity.this, HelpPageActivity.class);
					    startActivity(helpIntent);
					}
				}
        );
    	       
        resumeImage.setOnClickListener(
        		new View.OnClickListener() 
        		{
					public void onClick(View v) 
					{
						if (timerStatus.equals("Paused") && isStarted)
						{
							LinearLayout l = (LinearLayout)findViewById(R.id.trueMatrixPreResumeLinearLayout);
							
							l.setVisibility(android.view.View.INVISIBLE);
							
							pauseFlag = false;
							
							// A level that ended while the activity was paused, its grid not yet
							// redrawn, takes the step it missed: the next level, a smaller one, or
							// the game over once no trial is left.
							TableLayout tbl = (TableLayout)findViewById(R.id.MatrixTableLayout);
							if (!winStatus.equals("") && tbl.getVisibility() == android.view.View.VISIBLE)
							{
								if (winStatus.equals("YES"))
									winLevel();
								else if (trials == 0)
									gameOver();
								else
									loseLevel();
							}
							// With no tile picked yet and no flash shown, the level is redrawn so
							// the tiles flash again. Otherwise the timer carries on from its
							// current value.
							else if (correctNum == 0 && !shownFlag)
							{
								drawMatrix();
								prepareTimerProgress();
							}
							else
								runTimer();
						}	
					}
				}
        );
    }
    
    @Override
    protected void onDestroy()
	{
    	activityStatus = "NotRunning";
    	pauseTimer();
    	super.onDestroy();
	}
    
    @Override
    protected void onPause()
    {
    	// "GameOver" is kept so that onResume() does not show the resume panel after the score
    	// dialog.
    	if (!activityStatus.equalsIgnoreCase("GameOver"))
    		activityStatus = "NotRunning";
    	
    	pauseFlag = true;
    	
    	pauseTimer();
    	super.onPause();
    	AdColony.pause();
 
	}
    
    @Override
    protected void onStop()
    {
    	if (!activityStatus.equalsIgnoreCase("GameOver"))
    		activityStatus = "NotRunning";
    	pauseTimer();
    	super.onStop();
	}
    
    @Override
    protected void onResume()
    {
    	if (!activityStatus.equalsIgnoreCase("GameOver"))
    	{	
    		activityStatus = "Running";
    		
    		// pauseTimer() sets "Paused" on every pause, even when the timer was stopped. Any
    		// started game therefore gets the resume panel.
    		if (timerStatus.equalsIgnoreCase("Paused") && isStarted)
    		{
	    		LinearLayout l = (LinearLayout)findViewById(R.id.trueMatrixPreResumeLinearLayout);
				ImageView resumeImage = (ImageView)findViewById(R.id.trueMatrixResumeImage);
 	    
			    Animation startButtonAnim = AnimationUtils.loadAnimation(this, R.anim.stretchandshow);
 	    
				l.setVisibility(android.view.View.VISIBLE);
				resumeImage.startAnimation(startButtonAnim);
    		}
    	}
    		
    	super.onResume();
    	AdColony.resume(this);
	}
    
    private void runTimer() 
	{
		// Only one tick chain may run at a time. A second chain would drain the bar twice as fast.
		if (!timerStatus.equalsIgnoreCase("Running"))
    	{
    		isTimerActive = true;
			timerStatus = "Running";

			//*** Run Timer ***
	        setTimerProgress();
    	}     
	}
    
    private void pauseTimer() 
	{
    	isTimerActive = false;
		timerStatus = "Paused";
	}

	private void startTimer() 
	{
		// Unlike runTimer(), this refills the bar before running.
		if (!timerStatus.equalsIgnoreCase("Running"))
    	{
    		prepareTimerProgress();
    		isTimerActive = true;
			timerStatus = "Running";

			//*** Run Timer ***
	        setTimerProgress();
    	}  		
	}
	
	private void prepareTimerProgress()
	{
		//The progress parameter has been defined here for making difficulty
		//The game will be harder just if you make the progress lower not by changing the speed of the timer
		timerProgressNum = tiles*700 + 3000;
		pb.setMax(timerProgressNum);
		pb.setProgress(timerProgressNum);
	}

	public void setTimerProgress()
	{
		// Checked only when a tick is posted. After pauseTimer(), a tick already posted still runs
		// once more and then stops the chain.
		if (isTimerActive)
		{
			Handler h = new Handler();
	        h.postDelayed(
		        new Runnable() {
			  public void run() {
			  // While the activity is not running, the tick neither counts down nor reposts, so
			  // the chain ends. runTimer() starts a new one.
			  if (activityStatus.equalsIgnoreCase("Running"))  
			  {
				   timerProgressNum -= 100;
				   if(timerProgressNum<0)
				   {
					  //Time ran out while the level was still being played
					  if(!timerStatus.equalsIgnoreCase("Paused"))
					   {
						   removeClickListeners();
						   preLoseLevel("timeout");  
					   }
					   timerStatus="Stopped";
					   isTimerActive=false;
				   }
				   else
				   {	  
					   pb.setProgress(timerProgressNum);
					   setTimerProgress();
				   }
			  } 
		    }
		  },100
		);
		}
		  
	}

    private void drawMatrix()
    {
  	  prepareTimerProgress();
  	  
  	  TableLayout tbl = (TableLayout)findViewById(R.id.MatrixTableLayout);
  	  tbl.setVisibility(android.view.View.INVISIBLE);
  	  
  	  // Old rows are cleared so that the grid size can change between levels.
  	  while(tbl.getChildCount() > 0)
  	  {
  		  tbl.removeViewAt(0);
  	  }

  	  TableRow[] tr = new TableRow[matrixRowNum];
  	 
  	  img = new ImageView[matrixColNum*matrixRowNum];
  
  	  int counter=0;
  	  for(int y=0;y<matrixRowNum;y++)
  	  {
  		  tr[y] = new TableRow(this);
  		  tr[y].setLayoutParams(new TableRow.LayoutParams(
  				  TableRow.LayoutParams.WRAP_CONTENT,
  				  TableRow.LayoutParams.WRAP_CONTENT));
  		  for(int x=0;x<matrixColNum;x++)
  		  {
  			  img[counter] = new ImageView(this);
  			  // The view id is the cell index. onClick() uses it to look up tilesStatus.
  			  img[counter].setId(counter);
  			  img[counter].setLayoutParams(new TableRow.LayoutParams(
  					  TableRow.LayoutParams.WRAP_CONTENT,
  					  TableRow.LayoutParams.WRAP_CONTENT));
  			  img[counter].setImageResource(R.drawable.tilecell1);
  			  img[counter].setPadding(0, 0, 1, 1);
  			  tr[y].addView(img[counter]);
  			  counter++;
  		  }

  		  tbl.addView(tr[y]);

  	  }
  	   
  	  // Once the game has started, the flash of true tiles begins from onAnimationEnd() after this
  	  // animation. Before that, the grid is only shown.
  	  if (isStarted)//if the game has been started
  		  tbl.startAnimation(anima);
  	  else  
  		  tbl.setVisibility(android.view.View.VISIBLE);
    }
    
    private void changeTilesNum(int step) 
	{
    	tiles = tiles+step;
    	
    	//Progress changes based on the values and maximum and minimum of tiles
    	if (tiles>18)
    	{
    		tiles = 18;
    	    addScore(1000);	
    	}
    	
    	if (tiles<3)
    	{
    		tiles = 3;
    	}
    	
    	//Changes the matrix according to the values
    	if(tiles==3){	matrixColNum = 3; matrixRowNum = 3; }
        else if(tiles==4){ matrixColNum = 4; matrixRowNum = 3; }
        else if(tiles==5){ matrixColNum = 4; matrixRowNum = 4; }
        else if(tiles==6){ matrixColNum = 5; matrixRowNum = 4; }
        else if(tiles==7){ matrixColNum = 5; matrixRowNum = 5; }
        else if(tiles==8){ matrixColNum = 6; matrixRowNum = 5; }
        else{ matrixColNum = 6; matrixRowNum = 6; }
        
        //Show the text of the number of tiles
        TextView tilesText = (TextView)findViewById(R.id.tilesNumText);
		// Zero-padded to two digits, for example 3 becomes "03".
		tilesText.setText(String.format("%2s", Integer.toString(tiles)).replace(' ', '0'));
	}
    
    private void prepareStatuses()
    {
    	//Destroys all true/false tiles
    	for (int i = 0; i < 36; i++)
    		tilesStatus[i] = false;
    	//creates a new random status of tiles(true:false)
    	Random r = new Random();
	    // Picks until there are `tiles` distinct cells, retrying on repeats. This ends only while
	    // tiles is no more than img.length. For example, 3 tiles on 9 cells, or 18 on 36.
	    for (int i = 0; i < tiles; i++)
	    {
	        int loc = r.nextInt(img.length);
	        if (!tilesStatus[loc])
	        	tilesStatus[loc] = true;
	        else
	        	i--;
	    }
	    
	    //Empty status means the user is still playing the level
	    winStatus = "";
    }
    
    private void showTrueTiles() 
	{
    	//shows the tiles on the screen
    	for (int i = 0; i < img.length; i++)
	    {
	    	if (tilesStatus[i])
	    	{
	    		img[i].setImageResource(R.drawable.showhide);
	    		AnimationDrawable ad = (AnimationDrawable)img[i].getDrawable();
	    		ad.start();
	    	}	
	    }
    	
    	shownFlag = true;
    	
    	//After a while the tiles should be disappeared
    	Handler h = new Handler();
        h.postDelayed(
	        new Runnable() {
		    public void run() {
		    	 // Clicks are enabled only after the 2300 ms flash, so tiles cannot be picked
		    	 // while they are shown.
		    	 setClickListeners();
		    	 
		    	 // The timer is not started if the player left during the flash. The resume button
		    	 // handles that case.
		    	 if (activityStatus.equalsIgnoreCase("Running") && !pauseFlag)
		    	 {	  
		    		 startTimer();
		    	 }  
		    }
		  },2300
		);

	}

    public void onClick(View v) 
    {
		// winStatus is "" only between prepareStatuses() and a win or loss. This blocks clicks
		// during the pass or fail delay.
		if (winStatus.equals(""))//If the user didn't fail or pass the level
		{
			shownFlag = false;
			
			ImageView im = (ImageView)v;
			// Each tile takes only one click, so a true tile cannot be counted twice.
			im.setOnClickListener(null);
			
			
			//User selected an a true tile
			if (tilesStatus[im.getId()])
			{
				im.setImageResource(R.drawable.show);
				AnimationDrawable ad = (AnimationDrawable)im.getDrawable();
				ad.start(); 
				
				addScore(10);
				
				correctNum++;
				
				 if (correctNum==tiles)//If user selected all true tiles
			     {
					 preWinLevel();
			     }
			     else
			    	 mSoundManager.playSound(1);
			}
			else//User selected a wrong tile
			{
					 im.setImageResource(R.drawable.tilecell10);
					 preLoseLevel("fail");
			}
		} 	
	}

    private void changeTrial() 
    {
    	//Changes the trial value
		TextView trialsText = (TextView)findViewById(R.id.trialsNumText);
		trialsText.setText(Integer.toString(trials));
	}
    
    private void addScore(int value) 
	{
    	//Changes the score value
    	score += value;
    	TextView scoreText = (TextView)findViewById(R.id.scoreNumText);
    	// Zero-padded to five digits, for example 10 becomes "00010". Scores above 99999 show more
    	// digits.
    	scoreText.setText(String.format("%5s", Integer.toString(score)).replace(' ', '0'));
	}
    
    
    private void preWinLevel()
    {
    	pauseTimer();
    	
    	// Show Pass Icon
   	    Animation showPassAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
   	    showPassAnim.setAnimationListener(this);
   	    ImageView passMark = (ImageView)findViewById(R.id.passfailimage);
   	    passMark.setImageResource(R.drawable.passicon);
   	    passMark.setVisibility(android.view.View.VISIBLE);
   	    passMark.startAnimation(showPassAnim);
	   	mSoundManager.playSound(3);
	   	winStatus = "YES";
	   	
    	 //The level will be changed in a while the user can see the tiles
 	    Handler h = new Handler();
        h.postDelayed(
            new Runnable() {
	       public void run() {
	    	   // If the activity is paused at this point, the resume button advances the level.
	    	   if (activityStatus.equalsIgnoreCase("Running"))  
	    	   {	  
	    		   winLevel();
	    	   }  
	       }
	       },1000
	     );
    }
    
    private void winLevel()
    {
	   // Scored on the level just finished, before tiles grows. For example, 5 tiles gives 100
	   // points.
	   addScore(tiles*20);
	    
	   correctNum = 0;
	   
	   changeTilesNum(1);
		
	   drawMatrix();
	   
	   prepareTimerProgress();
	   
    }
      
    private void loseLevel() 
	{
		
		correctNum = 0;
		
		changeTilesNum(-1);
		
		drawMatrix();
	}
    
    private void preLoseLevel(String statusValue)
	{
    	pauseTimer();
    	
	   	Animation showFailAnim = AnimationUtils.loadAnimation(this, R.anim.showpassfail);
	   	showFailAnim.setAnimationListener(this);
	   		   	
	    ImageView failMark = (ImageView)findViewById(R.id.passfailimage);
 
	    if (statusValue.equals("fail"))
	    {
		    failMark.setImageResource(R.drawable.failicon);
		    failMark.setVisibility(android.view.View.VISIBLE);
	        failMark.startAnimation(showFailAnim);  
	        mSoundManager.playSound(2);
	    }
	    else if (statusValue.equals("timeout"))
	    {
	    	failMark.setImageResource(R.drawable.redclockicon);
		    failMark.setVisibility(android.view.View.VISIBLE); 
	        failMark.startAnimation(showFailAnim);  
	        mSoundManager.playSound(5);
	    }
	   	
	   	winStatus="NO";
		// Trials are only ever decreased, never below 0. At 0 the game ends.
		trials--;
		
		if (trials<0)
			trials = 0;
		
		changeTrial();
	   	
	    //The level will be changed in a while the user can see the tiles
	    if (trials == 0)
	    {
	    	mSoundManager.playSound(4);
	    	
	    	Handler h = new Handler();
		    h.postDelayed(
	   	        new Runnable() {
		    	    public void run() {
		    	    	// gameOver() runs only while the activity is in the foreground. This keeps
		    	    	// the dialog and the ad from opening in the background; the resume button
		    	    	// runs it then.
		    	    	if (activityStatus.equalsIgnoreCase("Running"))  
	    	    		{	  
		    	    		gameOver();
	    	    		}
		    	    }
		        },3000
			);
	    }
    	else
    	{
	    	 Handler h = new Handler();
	         h.postDelayed(
	   	        new Runnable() {
		    	    public void run() {
		    	    	if (activityStatus.equalsIgnoreCase("Running"))  
			    		{	  
		    	    		loseLevel();
		    	        }
		    	    }
		        },900
			); 
    	}
	   	
	}
    
    private void gameOver() 
   	{
   	   DBHelper db = new DBHelper(this);
   	   db.addTrueMatrixScore(1, score);
    	   
	   // This status survives onPause(), onStop() and onResume(), so the game stays over.
	   activityStatus = "GameOver";
	   final Dialog showScoreDialog = new Dialog(TrueMatrixActivity.this);
	   showScoreDialog.setContentView(R.layout.show_score_dialog);
	   // The dialog cannot be cancelled. It closes only through the return button, which finishes
	   // the activity.
	   showScoreDialog.setCancelable(false);
	   showScoreDialog.setTitle("Game Over");

	   TextView scoreTextView = (TextView)showScoreDialog.findViewById(R.id.scoreText);
	   TextView bestScoreTextView = (TextView)showScoreDialog.findViewById(R.id.bestScoreText);
	   ImageView returnButton = (ImageView)showScoreDialog.findViewById(R.id.returnButton);
	      	 
	   scoreTextView.setText(Integer.toString(score));
	   bestScoreTextView.setText(Integer.toString(db.getTrueMatrixBestScore(1)));
	   
	   returnButton.setOnClickListener(
     		      new View.OnClickListener() 
     		       {
						public void onClick(View v) 
						{	
								showScoreDialog.dismiss();
								finish();
						}
					}
              );
       
		 // Closed only after the best score has been read for the dialog.
		 db.close(); 
    	   
	   showScoreDialog.show();
	   
	   AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID");
	   ad.show();
	   
   	}
    
	private void removeClickListeners()
   {
	  for(ImageView view:img)
 	  {
		  view.setOnClickListener(null);
 	  }
   }
   
   private void setClickListeners() 
   {
	  for (ImageView anImg : img)
	  {
	      anImg.setOnClickListener(this);
	  }
	   
   }

   public void onAnimationEnd(Animation animation)
   {	
     // Tells the animations apart by length. Short ones are the pass or fail mark, and the long
     // one is the grid animation from drawMatrix(). Changing either duration across 600 ms would
     // swap the handling.
     if (animation.getDuration()<600)//small animations for pass/fail images
     {
		ImageView failMark = (ImageView)findViewById(R.id.passfailimage);
		failMark.setVisibility(android.view.View.INVISIBLE);
     }  
     else//real animation that levels 
     {
        TableLayout tbl = (TableLayout)findViewById(R.id.MatrixTableLayout);
        tbl.setVisibility(android.view.View.VISIBLE);
        if (isStarted)//If the game has been started
        {	
        	prepareStatuses();
        	// If the player left during the animation, the tiles are chosen but not flashed. The
        	// resume button later redraws the grid.
        	if (!pauseFlag)
        		showTrueTiles();
        }
     }
   }

   public void onAnimationRepeat(Animation animation){}
   public void onAnimationStart(Animation animation){}

   /**
    * Compares the ad width, converted from dp to pixels, with the screen width. For example, 728
    * dp at density 2.0 is 1456 px.
    */
   protected boolean canFit(int adWidth) {
       int adWidthPx = (int) TypedValue.applyDimension(
               TypedValue.COMPLEX_UNIT_DIP, 
               adWidth, 
               getResources().getDisplayMetrics());
       DisplayMetrics metrics = getResources().getDisplayMetrics();
       return metrics.widthPixels >= adWidthPx;
   }
}
