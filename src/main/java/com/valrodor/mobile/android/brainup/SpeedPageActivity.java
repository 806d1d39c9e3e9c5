/*
 * Shows a menu page whose two images each open a different speed game in a new activity, with
 * nothing passed in the intent.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SpeedPageActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.speed_page);
        
        ImageView numbersCountImage = (ImageView)findViewById(R.id.countSpeedImage);
        ImageView symbolsMatchImage = (ImageView) findViewById (R.id.symbolMatchImage);
        
        numbersCountImage.setOnClickListener(new View.OnClickListener()
    	{
	    	public void onClick(View v) 
	    	{
	    		// Each tap starts a new activity on top of this page, so Back returns here.
	    		Intent i = new Intent(SpeedPageActivity.this, CountSpeedActivity.class);
				startActivity(i);
			}			
    	});	
        
        symbolsMatchImage.setOnClickListener(new View.OnClickListener()
    	{
	    	public void onClick(View v) 
	    	{
	    		Intent i = new Intent(SpeedPageActivity.this, SymbolMatchActivity.class);
				startActivity(i);
			}			
    	});  
    }
}
