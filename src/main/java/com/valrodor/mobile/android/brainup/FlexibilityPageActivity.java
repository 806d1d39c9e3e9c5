/*
 * Shows the flexibility games menu, where tapping one of two images starts either the color-word
 * game or the place-match game as a new activity.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class FlexibilityPageActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flexibility_page);

		ImageView genuineColorImage = (ImageView) findViewById(R.id.genuineColorImage);
		ImageView placeMatchImage = (ImageView) findViewById(R.id.placeMatchImage);

		// Each listener starts the game with an explicit intent and does not finish this activity,
		// so the menu stays on the back stack under the game.
		genuineColorImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent genuineColorIntent = new Intent(FlexibilityPageActivity.this, GenuineColorActivity.class);
				startActivity(genuineColorIntent);
			}
		});
		
		placeMatchImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent placeMatchIntent = new Intent(FlexibilityPageActivity.this, PlaceMatchActivity.class);
				startActivity(placeMatchIntent);
			}
		});

	}

}
