/*
 * Shows a menu screen with two images, and tapping either one starts its game activity through an
 * explicit Intent. No state is kept, and the pushed activity sits on the back stack above this
 * screen.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ProblemSolvingPageActivity extends Activity {
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.problem_solving_page);
	    
	    ImageView compareRoomImage = (ImageView) findViewById(R.id.compareRoomImage);
	    ImageView rightPatternImage = (ImageView) findViewById(R.id.rightPatternImage);
	    
	    // Each listener builds a new Intent on every tap, so repeated taps can start more than one
	    // copy of the game.
	    compareRoomImage.setOnClickListener(new View.OnClickListener() { 
		    public void onClick(View v){		
		    	Intent compareRoomIntent = new Intent(ProblemSolvingPageActivity.this, CompareRoomActivity.class);
		    	ProblemSolvingPageActivity.this.startActivity(compareRoomIntent);
		    }
		});
	    
	    rightPatternImage.setOnClickListener(new View.OnClickListener() { 
		    public void onClick(View v){
		    	Intent rightPatternIntent = new Intent(ProblemSolvingPageActivity.this, RightPatternActivity.class);
		    	ProblemSolvingPageActivity.this.startActivity(rightPatternIntent);
		    }
		});
	}
}
