/*
 * Shows the memory area's menu, where each of two image buttons starts its own game activity, one
 * for the matrix game and one for the Simon game, with no extras passed to either.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class MemoryPageActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_page);
        
        final ImageView trueMatrixImage = (ImageView) findViewById(R.id.trueMatrixImage);
        final ImageView simonImage = (ImageView) findViewById(R.id.simonImage);
        
        // Each tap starts a new activity on top of this page, so going back returns here.
        trueMatrixImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent trueMatrixIntent = new Intent(MemoryPageActivity.this, TrueMatrixActivity.class);
				startActivity(trueMatrixIntent);
			}
		});
        
        simonImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent simonIntent = new Intent(MemoryPageActivity.this, SimonActivity.class);
				startActivity(simonIntent);
			}
		});
    }

}
