/*
 * Shows the help for one game, chosen by the static AppSettings.helpId that the calling game sets
 * before starting this activity. A banner ad is sized to the screen and requested first, and then
 * the switch fills the help slots. The layout has three text slots and two image slots, and each
 * case fills only the slots its game uses; the rest keep whatever the layout gives them.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

public class HelpPageActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_page);

        //Initialize the ad
        int placementWidth = AppSettings.BANNER_AD_WIDTH;
        int placementHeight = AppSettings.BANNER_AD_HEIGHT;
        // Tries the widest placement first, so the largest ad that fits the screen width is used,
        // and falls back to the default banner size.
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
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.HelpPageADLayout);
		
		// The container is sized in pixels converted from the same dp placement size given to the
		// ad view, so the two match.
		adLayout.getLayoutParams().width  = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
		adLayout.getLayoutParams().height = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());

		adLayout.addView(adView);
		adView.setMMRequest(request);
		adView.setId(MMSDK.getDefaultAdId());
		adView.getAd();

		TextView help1TextView = (TextView) findViewById(R.id.HelpText1),
		help2TextView = (TextView) findViewById(R.id.HelpText2),
		help3TextView = (TextView) findViewById(R.id.HelpText3);
		ImageView help1ImageView = (ImageView) findViewById(R.id.HelpPic1),
		help2ImageView = (ImageView) findViewById(R.id.HelpPic2);

		
		// helpId is read only here in onCreate, so changing it afterwards does not alter a help
		// page already shown.
		switch (AppSettings.helpId) {
		case 1: //True Matrix
			help1TextView.setText(R.string.help_truematrix1);
			help1ImageView.setImageResource(R.drawable.tmhelp1);

			help2TextView.setText(R.string.help_truematrix2);
			help2ImageView.setImageResource(R.drawable.tmhelp2);
			break;
		case 2: //Simon
			help1TextView.setText(R.string.help_simon1);
			help1ImageView.setImageResource(R.drawable.sihelp1);

			help2TextView.setText(R.string.help_simon2);
			help2ImageView.setImageResource(R.drawable.sihelp2);

			help3TextView.setText(R.string.help_simon3);
			break;
		case 3: //Count Speed
			help1TextView.setText(R.string.help_countspeed1);
			help1ImageView.setImageResource(R.drawable.cshelp1);
			break;
		case 4: //Symbol Match
			help1TextView.setText(R.string.help_symbolmatch1);
			help1ImageView.setImageResource(R.drawable.smhelp1);

			// This game sets only the second image; the second and third text slots keep their
			// layout content.
			help2ImageView.setImageResource(R.drawable.smhelp2);
			break;
		case 5: //Genuine Color
			help1TextView.setText(R.string.help_genuinecolor1);
			help1ImageView.setImageResource(R.drawable.gchelp1);

			// As for Symbol Match, only the second image is added to the first text and image.
			help2ImageView.setImageResource(R.drawable.gchelp2);
			break;
		case 6: //Place Match
			help1TextView.setText(R.string.help_placematch1);
			help1ImageView.setImageResource(R.drawable.pmhelp1);

			help2TextView.setText(R.string.help_placematch2);
			help2ImageView.setImageResource(R.drawable.pmhelp2);

			help3TextView.setText(R.string.help_placematch3);
			break;
		case 7: //Right Pattern
			help1TextView.setText(R.string.help_rightpattern1);
			help1ImageView.setImageResource(R.drawable.rphelp1);
			break;
		case 8: //Compare Room
			help1TextView.setText(R.string.help_compareroom1);
			help1ImageView.setImageResource(R.drawable.crhelp1);
			break;
		// An id outside 1 to 8, including the initial value if no game has set one, leaves every
		// slot as the layout defines it.
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	protected boolean canFit(int adWidth) {
		// The same dp-to-pixel width check as in the game screens; a screen exactly as wide as the
		// ad counts as fitting.
		int adWidthPx=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());	
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (metrics.widthPixels >= adWidthPx);
	}
}
