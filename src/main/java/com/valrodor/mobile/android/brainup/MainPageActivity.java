/*
 * Builds the app's home screen: it sizes and loads a banner ad to the widest format the screen can
 * fit, then wires image buttons for store pages, an info dialog with social links, a reports menu,
 * a sound toggle, a profile dialog and the four training areas. Each training and reports button
 * first asks DBHelper for the profile count and, when it is zero, opens the profile dialog instead
 * of moving on. Profile choice and sound state live in static AppSettings fields shared with other
 * screens. onResume and onPause keep isVisible current, so a delayed, self-retrying ad dialog
 * appears only while this screen is in front.
 */
package com.valrodor.mobile.android.brainup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

public class MainPageActivity extends Activity {

	/**
	 * True between onResume and onPause. The delayed ad runnable reads it to avoid showing a
	 * dialog on a hidden screen and to end its retry chain.
	 */
	boolean isVisible;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);
 
        // Default banner size, kept when neither of the larger formats fits the screen width.
        int width = AppSettings.BANNER_AD_WIDTH;
        int height = AppSettings.BANNER_AD_HEIGHT;
               
        // The widest format is tried first, so a screen wide enough for both gets the leaderboard
        // rather than the medium banner; each height is taken together with its width.
        if (canFit(AppSettings.IAB_LEADERBOARD_WIDTH)) {
        	width = AppSettings.IAB_LEADERBOARD_WIDTH;
        	height = AppSettings.IAB_LEADERBOARD_HEIGHT;
        } else if (canFit(AppSettings.MED_BANNER_WIDTH)) {
        	width = AppSettings.MED_BANNER_WIDTH;
        	height = AppSettings.MED_BANNER_HEIGHT;	
        }
        
		// The ad view gets its size in dp, while its container below is given the same size
		// converted to pixels.
		MMAdView adView = new MMAdView(this);
		adView.setApid("YOUR_APID");
		MMRequest request = new MMRequest();
		
		adView.setWidth(width);
		adView.setHeight(height); 
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.MainPageADLayout);
		// Converts dp to pixels with the screen density; for example, 320 dp at a density of 1.5
		// gives 480 px, so the container matches the ad's physical size on any screen.
		layout.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
    	layout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		layout.addView(adView);
		
		// The fetch runs last, after the view is in the layout and its request and id are set.
		adView.setMMRequest(request);
		adView.setId(MMSDK.getDefaultAdId());
		adView.getAd();
        
        final ImageView memoryImage = (ImageView)findViewById(R.id.memoryImage);        
        final ImageView speedImage = (ImageView) findViewById(R.id.speedImage);
        final ImageView flexibilityImage = (ImageView) findViewById(R.id.flexibilityImage);
        final ImageView problemSolvingImage = (ImageView) findViewById(R.id.problemSolvingImage);
        
        final ImageView profileButton = (ImageView) findViewById(R.id.profileButtonImage);
        final ImageView soundImage = (ImageView) findViewById(R.id.soundButtonImage);
        final ImageView reportButton = (ImageView) findViewById(R.id.reportButtonImage);
        final ImageView infoButton = (ImageView) findViewById(R.id.infoButtonImage);
        final ImageView rateButton = (ImageView) findViewById(R.id.rateButtonImage);
        final ImageView moreButton = (ImageView) findViewById(R.id.moreButtonImage);
        
        moreButton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Opens the store search for the publisher in a store app. If no app handles
        		// market: URIs, the ActivityNotFoundException is caught and the same search opens
        		// as a web page instead.
        		Uri devURI = Uri.parse("market://search?q=pub:\"Sample Studio\"");
    			Intent viewInGoogle = new Intent(Intent.ACTION_VIEW, devURI);
    			try {
    				startActivity(viewInGoogle);
    			} catch (android.content.ActivityNotFoundException ex) {
    				String devPage = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(devPage)));
        		}
        	}
        });
        
        rateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same store-then-web fallback as the more button, pointing at this app's
				// own listing through its package name.
				Uri devURI = Uri.parse("market://details?id=" + getPackageName());
    			Intent viewInGoogle = new Intent(Intent.ACTION_VIEW, devURI);
    			try {
    				startActivity(viewInGoogle);
    			} catch (android.content.ActivityNotFoundException ex) {
    				String devPage = "https://play.google.com/store/apps/details?id=" + getPackageName();
    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(devPage)));
        		}	
			}
        });
        
        infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap. Each social icon opens its page in whatever
				// app handles the URL and then dismisses the dialog.
				final Dialog infoDialog = new Dialog(MainPageActivity.this);
				
				// Has to come before setContentView, because window features cannot be requested
				// once content is set.
				infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				infoDialog.setContentView(R.layout.info_dialog);
				
				ImageView facebookImageView = (ImageView) infoDialog.findViewById(R.id.FacebookButton);
				ImageView twitterImageView = (ImageView) infoDialog.findViewById(R.id.TwitterButton);
				ImageView youtubeImageView = (ImageView) infoDialog.findViewById(R.id.YoutubeButton);

				facebookImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "https://www.facebook.com/SampleStudio";
				        Uri u = Uri.parse(url);
				        Intent i = new Intent(Intent.ACTION_VIEW);
				        i.setData(u);
				        startActivity(i);
				        infoDialog.dismiss();
					}
				});		
				
				twitterImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "https://www.twitter.com/samplestudio";
				        Uri u = Uri.parse(url);
				        Intent i = new Intent(Intent.ACTION_VIEW);
				        i.setData(u);
				        startActivity(i);
				        infoDialog.dismiss();
					}
				});
				
				youtubeImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = "https://www.youtube.com/user/samplestudio";
				        Uri u = Uri.parse(url);
				        Intent i = new Intent(Intent.ACTION_VIEW);
				        i.setData(u);
				        startActivity(i);
				        infoDialog.dismiss();
					}
				});
				
				infoDialog.show();
			}
		});
        
        reportButton.setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// The helper is opened only to read the count and is closed at once. With no saved
        		// profile the user is sent to create one rather than to the reports.
        		DBHelper db = new DBHelper(MainPageActivity.this);
        		int pCount = db.getProfilesCount();
        		db.close();
        		
        		if (pCount == 0) {
        			showProfileDialog();
        		} else {
        			// Guest users get a toast instead of the reports menu.
        			if (AppSettings.selectedProfile == AppSettings.GUEST_PROFILE)
        				Toast.makeText(MainPageActivity.this, "Sorry, Reports are not accessible for guest user.", Toast.LENGTH_LONG).show();
        			else {
                		// Each report entry dismisses this menu before starting its activity, so
                		// coming back from a report lands on the main page and not on the menu.
                		final Dialog reportsDialog = new Dialog(MainPageActivity.this);
                		reportsDialog.setContentView(R.layout.reports_dialog);
                		reportsDialog.setTitle("Reports");
                		
                		TextView ranksButton = (TextView) reportsDialog.findViewById(R.id.ranksReportButton);
                		TextView brainScoresButton = (TextView) reportsDialog.findViewById(R.id.brainscoresReportButton);
                		TextView scoresHistoryButton = (TextView) reportsDialog.findViewById(R.id.scorehistoryButtonReport);
                		
                		ranksButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								reportsDialog.dismiss();
								Intent ranksIntent = new Intent(MainPageActivity.this, ReportsRanksPageActivity.class);
				            	startActivity(ranksIntent);
							}
                		});
                		
                		brainScoresButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								reportsDialog.dismiss();
								Intent brainScoreIntent = new Intent(MainPageActivity.this, ReportsBrainScoresPageActivity.class);
								startActivity(brainScoreIntent);
							}
                		});
                		
                		scoresHistoryButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								reportsDialog.dismiss();
								Intent historyIntent = new Intent(MainPageActivity.this, ReportsScoresHistoryActivity.class);
								startActivity(historyIntent);
							}
                		});
                		
                		reportsDialog.show();
        			}
        		}
        	}
        });
        
        soundImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only SOUND_ON means on. Any other value is treated as off and switches to SOUND_ON.
				if (AppSettings.soundStatus == AppSettings.SOUND_ON) {
					AppSettings.soundStatus = AppSettings.SOUND_OFF;
					soundImage.setImageResource(R.drawable.soundoffbutton);
				} else {
					AppSettings.soundStatus = AppSettings.SOUND_ON;
					soundImage.setImageResource(R.drawable.soundonbutton);
				}
			}
		});     
        
        profileButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProfileDialog();
			}
		});
        
        memoryImage.setOnClickListener(new OnClickListener() {
    
			@Override
			public void onClick(View v) {
				
				// Same gate as the other training buttons: count the profiles, then either open
				// the profile dialog or start this area's page.
				DBHelper db = new DBHelper(MainPageActivity.this);
        		int pCount = db.getProfilesCount();
        		db.close();
        		
        		if (pCount == 0) {
        			showProfileDialog();
        		} else {
        			Intent memoryIntent = new Intent(MainPageActivity.this, MemoryPageActivity.class);
                	startActivity(memoryIntent);
        		}
			}
		});
        
        speedImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DBHelper db = new DBHelper(MainPageActivity.this);
        		int pCount = db.getProfilesCount();
        		db.close();
        		
        		if (pCount == 0) {
        			showProfileDialog();
        		} else {
	            	Intent speedIntent = new Intent(MainPageActivity.this, SpeedPageActivity.class);
	            	startActivity(speedIntent);
        		}
			}
		});
        
        flexibilityImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DBHelper db = new DBHelper(MainPageActivity.this);
        		int pCount = db.getProfilesCount();
        		db.close();
        		
        		if (pCount == 0) {
        			showProfileDialog();
        		} else {
	            	Intent flexibilityIntent = new Intent(MainPageActivity.this, FlexibilityPageActivity.class);
	            	startActivity(flexibilityIntent);
        		}
			}
		});
        
        problemSolvingImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DBHelper db = new DBHelper(MainPageActivity.this);
        		int pCount = db.getProfilesCount();
        		db.close();
        		
        		if (pCount == 0) {
        			showProfileDialog();
        		} else {
	            	Intent problemSolvingIntent = new Intent(MainPageActivity.this, ProblemSolvingPageActivity.class);
	            	startActivity(problemSolvingIntent);
        		}			
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		
		//ADs
		ADHelper.mainPageResumeCounter++;
		// The counter is a static field, so it outlives this activity instance. The equality test
		// means the ad dialog is tried only on the resume that makes it exactly 3, and only when
		// online. The data request starts before showADDialog, which polls for its result.
		if (ADHelper.mainPageResumeCounter == 3 && Utils.isOnline(this)){
			ADHelper.requestDial1ADData(getApplicationContext());
			showADDialog();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}
	
	/**
	 * Runs on the main thread's handler every 500 ms. When the screen is visible, and both the ad
	 * bitmap and package are present with the package not equal to "ER", it builds and shows the
	 * dialog; otherwise it schedules itself again. A run on a hidden screen neither shows nor
	 * reschedules, which ends the chain.
	 */
	private void showADDialog(){
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isVisible){
					if (ADHelper.getdial1ADBitmap() != null && ADHelper.getDial1ADPackage() != null && !ADHelper.getDial1ADPackage().equals("ER")) {
						final Dialog adDialog = new Dialog(MainPageActivity.this);
						adDialog.setContentView(R.layout.ad_dialog);
						adDialog.setTitle(getResources().getString(R.string.ad_dialog_title));
						
						ImageView adImage = (ImageView) adDialog.findViewById(R.id.adADImage);
						adImage.setImageBitmap(ADHelper.getdial1ADBitmap());
						adImage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends feedback first, then opens the advertised package's store
								// page with the same market-to-web fallback as the rate button,
								// and closes the dialog.
								ADHelper.sendInAppFeedback(getApplicationContext());
								Uri devURI = Uri.parse("market://details?id=" + ADHelper.getDial1ADPackage());
				    			Intent viewInGoogle = new Intent(Intent.ACTION_VIEW, devURI);
				    			try {
				    				startActivity(viewInGoogle);
				    			} catch (android.content.ActivityNotFoundException ex) {
				    				String devPage = "https://play.google.com/store/apps/details?id=" + ADHelper.getDial1ADPackage();
				    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(devPage)));
				        		}
								adDialog.dismiss();
							}
		            	});
						
						adDialog.show();
					} else {
						showADDialog();
					}
					
				}
			
			}
        }, 500);
	}
	
	/**
	 * Builds the profile editor, with spinners for country (filled from the database), gender, age
	 * group and profile type, plus name and email boxes. It is prefilled from stored profile 1, or
	 * on first run from the device's first Google account. Save inserts or updates that profile.
	 * The dismiss listener closes the country cursor whichever way the dialog ends.
	 */
	private void showProfileDialog() {
		final Dialog profileDialog = new Dialog(MainPageActivity.this);
		profileDialog.setContentView(R.layout.profile_dialog);
		profileDialog.setTitle("Profile");
		
		final Spinner countrySpinner = (Spinner) profileDialog.findViewById(R.id.countryList);
		final Spinner genderSpinner = (Spinner) profileDialog.findViewById(R.id.genderList);
		final EditText emailBox = (EditText) profileDialog.findViewById(R.id.emailBox);
		final EditText nameBox = (EditText) profileDialog.findViewById(R.id.nameBox);
		final Spinner profilesSpinner = (Spinner) profileDialog.findViewById(R.id.profilesList);
		final LinearLayout profileInfoLinearLayout = (LinearLayout) profileDialog.findViewById(R.id.profileInfoLayout);
		final Spinner ageGroupSpinner = (Spinner) profileDialog.findViewById(R.id.ageGroupList);
		
		ImageView saveButton = (ImageView) profileDialog.findViewById(R.id.saveProfileImage);
		ImageView cancelButton = (ImageView) profileDialog.findViewById(R.id.cancelProfileImage);
		
		
		int profilesCount;
		// This helper stays open through setup, because the count, the country cursor and the
		// stored profile all come from it; it is closed just before the dialog shows.
		DBHelper db = new DBHelper(MainPageActivity.this);
		profilesCount = db.getProfilesCount();
		
		// By using a cursor, set three values to the Country spinner:
	    // 1 = item to use in the spinner UI
	    // 2 = field in the table that holds the text of the spinner
	    // 3 = id of the spinner item
		final Cursor countryCursor;	
		countryCursor = db.getAllCountries();
		// Only the Name column is shown as spinner text. SimpleCursorAdapter also needs an _id
		// column in the cursor.
		String[] from = new String[] {"Name"};
	    int[] to = new int[] {android.R.id.text1};
	    SimpleCursorAdapter cAdapter = new SimpleCursorAdapter(MainPageActivity.this, android.R.layout.simple_spinner_item, countryCursor, from, to); 
	    cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    countrySpinner.setAdapter(cAdapter);
		
		ArrayAdapter<String> genderAdapter;	
	    // Gender and age group are saved as spinner positions, so reordering these arrays changes
	    // what existing stored values mean.
	    String[] genders = {"Male", "Female"};		
		genderAdapter = new ArrayAdapter<String>(MainPageActivity.this, android.R.layout.simple_spinner_item, genders);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		genderSpinner.setAdapter(genderAdapter);
		
		ArrayAdapter<String> ageGroupAdapter;	
	    String[] ageGroups = {"Under 14 Years Old", "15 to 24 Years Old", "25 to 34 Years Old", 
	    		"35 to 44 Years Old", "45 to 54 Years Old", "55 to 64 Years Old", "65+ Years Old"};
	    ageGroupAdapter = new ArrayAdapter<String>(MainPageActivity.this, android.R.layout.simple_spinner_item, ageGroups);
		ageGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ageGroupSpinner.setAdapter(ageGroupAdapter);
		
		ArrayAdapter<String> profilesAdapter;
		// Guest is offered only once a main profile exists. With no profiles the spinner holds
		// just the main entry.
		if (profilesCount != 0) {
		    String[] profiles = {"Main Profile", "Guest"};
		    profilesAdapter = new ArrayAdapter<String>(MainPageActivity.this, android.R.layout.simple_spinner_item, profiles);
		} else {
		    String[] profiles = {"Main Profile"};
		    profilesAdapter = new ArrayAdapter<String>(MainPageActivity.this, android.R.layout.simple_spinner_item, profiles);
		}
		
		profilesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		profilesSpinner.setAdapter(profilesAdapter);
		
		// AppSettings.selectedProfile is used directly as the spinner position.
		profilesSpinner.setSelection(AppSettings.selectedProfile);
		profilesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Position 0 shows the info fields and selects the main profile. Any other
				// position switches to guest and closes the dialog, but only when the current
				// choice is main, so the first selection callback on a spinner that opens on Guest
				// leaves the dialog open.
				if (position == 0) {
					profileInfoLinearLayout.setVisibility(View.VISIBLE);
					AppSettings.selectedProfile = AppSettings.MAIN_PROFILE;
				} else {
					if (AppSettings.selectedProfile == AppSettings.MAIN_PROFILE) {
						AppSettings.selectedProfile = AppSettings.GUEST_PROFILE;
						profileDialog.dismiss();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {	
			}
			
		});
		
		// First-run defaults: the country spinner starts at position 151, and the email box takes
		// the first account of type com.google, or stays empty when the device has none.
		if (profilesCount == 0) {
			String accountName="";
			countrySpinner.setSelection(151);
			
			Account[] googleAccounts = AccountManager.get(this).getAccountsByType("com.google");
			if (googleAccounts.length > 0) {
				accountName = googleAccounts[0].name;
			}

			emailBox.setText(accountName);
	    } else {
	    	// Profile 1 is the one record read and written here; its stored CountryID, Gender and
	    	// AgeGroup are spinner positions, restored directly with setSelection.
	    	ContentValues userData = db.getProfile(1);
	    	nameBox.setText(userData.getAsString("Name"));
	    	emailBox.setText(userData.getAsString("Email"));
	    	countrySpinner.setSelection(userData.getAsInteger("CountryID"));
	    	genderSpinner.setSelection(userData.getAsInteger("Gender"));
	    	ageGroupSpinner.setSelection(userData.getAsInteger("AgeGroup"));
	    }
				
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name  = nameBox.getText().toString();
				String email = emailBox.getText().toString();
				// Country is saved as the spinner position, not as a row id from the country
				// cursor.
				int countryID = countrySpinner.getSelectedItemPosition();
				int gender = genderSpinner.getSelectedItemPosition();
				int ageGroup = ageGroupSpinner.getSelectedItemPosition();	
					
				// A blank or whitespace-only name is rejected with a toast and the dialog stays
				// open; the email is not checked.
				if (name.trim().equalsIgnoreCase("")) {
					Toast.makeText(MainPageActivity.this, "Please enter your name.", Toast.LENGTH_SHORT).show();
				} else {

					// A new helper is opened because the one used for setup was closed before the
					// dialog was shown.
					DBHelper db = new DBHelper(MainPageActivity.this);
					
					// profilesCount was read when the dialog opened: zero inserts a new profile,
					// anything else updates profile 1.
					if (profilesCount == 0) {
						db.addProfile(name, email, countryID, gender, ageGroup, "", -1);
					} else {
						db.updateProfile(1, name, email, countryID, gender, ageGroup, "");
					}
					db.close();
					
					Toast.makeText(MainPageActivity.this, "Profile Saved", Toast.LENGTH_SHORT).show();
					
					profileDialog.dismiss();
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				profileDialog.dismiss();
			}
		});
		
		// The country cursor is closed with the dialog.
		profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				countryCursor.close();
			}
		});
		
		db.close();
		profileDialog.show();
	}
	
	/**
	 * Converts the ad width from dp to pixels at the current density and compares it with the
	 * screen width in pixels. For example, 728 dp at density 2.0 needs 1456 px, so a 1080 px wide
	 * screen returns false, while 320 dp needs 640 px and fits.
	 */
	protected boolean canFit(int adWidth) {
        int actualWidthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources()
                .getDisplayMetrics());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return displayMetrics.widthPixels >= actualWidthPixels;
    }
}
