/*
 * Shows the user's brain scores and ranks on a page with a banner ad. On create it sizes and loads
 * the ad, reads the stored profile and the best result of each of eight games from the local
 * database, and joins those results into one string. It hands the string and the profile to a
 * background task, which sends them in a SOAP call to the leaderboard service while a progress
 * dialog shows. Back on the UI thread, the reply is parsed into key/value pairs. If the profile's
 * international id is -1, the returned user id is saved locally, then the five score rows are
 * filled unless the page is already destroyed.
 */
package com.valrodor.mobile.android.brainup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ReportsBrainScoresPageActivity extends Activity {
    /**
     * Local profile id, read from the profile row in onCreate and passed to every best-score
     * query.
     */
    int id;
    /**
     * Shared by onCreate, onDestroy and the task: the task shows it before the call and dismisses
     * it after the reply.
     */
    ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_brain_scores_page);

        // Starts from the default banner size and moves up to the widest size whose width fits the
        // screen, trying the leaderboard width first, then the medium banner.
        int placementWidth = AppSettings.BANNER_AD_WIDTH;
        int placementHeight = AppSettings.BANNER_AD_HEIGHT;
        if (canFit(AppSettings.IAB_LEADERBOARD_WIDTH)) {
            placementWidth = AppSettings.IAB_LEADERBOARD_WIDTH;
            placementHeight = AppSettings.IAB_LEADERBOARD_HEIGHT;
        }
        else if (canFit(AppSettings.MED_BANNER_WIDTH)) {
            placementWidth = AppSettings.MED_BANNER_WIDTH;
            placementHeight = AppSettings.MED_BANNER_HEIGHT;
        }

        MMAdView adView = new MMAdView(this);
        adView.setApid("YOUR_MM_APID");
        MMRequest request = new MMRequest();

        adView.setWidth(placementWidth);
        adView.setHeight(placementHeight);

        // The sizes are in dp, so the container is converted to pixels before the ad view is added
        // to it.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.ReportsBrainScorePageADLayout);
        adLayout.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getResources().getDisplayMetrics());
        adLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getResources().getDisplayMetrics());
        adLayout.addView(adView);
        adView.setMMRequest(request);

        // The ad view gets its id before getAd() is called.
        adView.setId(MMSDK.getDefaultAdId());
        adView.getAd();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait ...");
        pDialog.setIndeterminate(true);

        // Reads the profile with id 1, which must exist with every integer column set, because the
        // unboxing of a missing value into int would throw.
        DBHelper db = new DBHelper(this);
        ContentValues profileVals =  db.getProfile(1);
        this.id = profileVals.getAsInteger("_id");
        String name = profileVals.getAsString("Name");
        String email = profileVals.getAsString("Email");
        int countryCode = profileVals.getAsInteger("CountryID");
        int genderCode = profileVals.getAsInteger("Gender");
        int ageGroup = profileVals.getAsInteger("AgeGroup");
        int internationalCode = profileVals.getAsInteger("InternationalID");

        // Builds "Key=value" pairs separated by "|", with no trailing separator, for example
        // "CompareRoom=12|CountSpeed=40|...|TrueMatrix=7".
        String scores = "";
        scores += "CompareRoom=" + db.getCompareRoomBestScore(this.id) + "|"; //Compare Room
        scores += "CountSpeed=" + db.getCountSpeedBestDuration(this.id) + "|";
        scores += "GenuineColor=" + db.getGenuineColorBestScore(this.id) + "|";
        scores += "PlaceMatch=" + db.getPlaceMatchBestScore(this.id) + "|";
        scores += "RightPattern=" + db.getRightPatternBestDuration(this.id) + "|";
        scores += "Simon=" + db.getSimonBestScore(this.id) + "|";
        scores += "SymbolMatch=" + db.getSymbolMatchBestScore(this.id) + "|";
        scores += "TrueMatrix=" + db.getTrueMatrixBestScore(this.id);
        // The helper is closed before the network call starts, so the task opens its own DBHelper
        // when it needs to write.
        db.close();

        getBrainScores(this.id, scores, internationalCode, name, email, countryCode, genderCode, ageGroup);
    }

    @Override
    protected void onDestroy() {
        // The wait closes with the page. A reply that comes later still stores the user id.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Packs every argument as a string in a fixed order, and doInBackground reads them back by
     * index 0 to 7, so both sides must change together.
     */
    private void getBrainScores(int id, String scores, int internationalCode, String name, String email, int countryCode, int genderCode, int ageGroup) {
        CloudGetBrainScores clGetBrainScores = new CloudGetBrainScores();
        clGetBrainScores.execute(new String[]{Integer.toString(id), scores, Integer.toString(internationalCode), name, email, Integer.toString(countryCode), Integer.toString(genderCode), Integer.toString(ageGroup)});
    }

    /**
     * Each of the keys "Overall", "Memory", "Speed", "Flex" and "Prob" holds "score;rank". For
     * example, "73.6;12" shows "73.6" as the score and "12" as the rank, and sets the bar to 73.
     */
    private void showBrainScores(ContentValues vals) {
        TextView overallScoreTextView = (TextView) findViewById(R.id.bsOverallScoreTextView);
        TextView memoryScoreTextView = (TextView) findViewById(R.id.bsMemoryScoreTextView);
        TextView speedScoreTextView = (TextView) findViewById(R.id.bsSpeedScoreTextView);
        TextView flexScoreTextView = (TextView) findViewById(R.id.bsFlexScoreTextView);
        TextView probScoreTextView = (TextView) findViewById(R.id.bsProblemScoreTextView);
        TextView overallRankTextView = (TextView) findViewById(R.id.bsOverallRankTextView);
        TextView memoryRankTextView = (TextView) findViewById(R.id.bsMemoryRankTextView);
        TextView speedRankTextView = (TextView) findViewById(R.id.bsSpeedRankTextView);
        TextView flexRankTextView = (TextView) findViewById(R.id.bsFlexRankTextView);
        TextView probRankTextView = (TextView) findViewById(R.id.bsProblemRankTextView);
        ProgressBar overallProgressBar = (ProgressBar) findViewById(R.id.bsOverallProgress);
        ProgressBar memoryProgressBar = (ProgressBar) findViewById(R.id.bsMemoryProgress);
        ProgressBar speedProgressBar = (ProgressBar) findViewById(R.id.bsSpeedProgress);
        ProgressBar flexProgressBar = (ProgressBar) findViewById(R.id.bsFlexProgress);
        ProgressBar probProgressBar = (ProgressBar) findViewById(R.id.bsProblemProgress);

        String overallVals = vals.getAsString("Overall");
        String[] overallValsParts = partsOf(overallVals);
        overallScoreTextView.setText(overallValsParts[0]);
        overallRankTextView.setText(overallValsParts[1]);
        overallProgressBar.setProgress(progressOf(overallValsParts[0]));

        String memoryVals = vals.getAsString("Memory");
        String[] memoryValsParts = partsOf(memoryVals);
        memoryScoreTextView.setText(memoryValsParts[0]);
        memoryRankTextView.setText(memoryValsParts[1]);
        memoryProgressBar.setProgress(progressOf(memoryValsParts[0]));

        String speedVals = vals.getAsString("Speed");
        String[] speedValsParts = partsOf(speedVals);
        speedScoreTextView.setText(speedValsParts[0]);
        speedRankTextView.setText(speedValsParts[1]);
        speedProgressBar.setProgress(progressOf(speedValsParts[0]));

        String flexVals = vals.getAsString("Flex");
        String[] flexValsParts = partsOf(flexVals);
        flexScoreTextView.setText(flexValsParts[0]);
        flexRankTextView.setText(flexValsParts[1]);
        flexProgressBar.setProgress(progressOf(flexValsParts[0]));

        String probVals = vals.getAsString("Prob");
        String[] probValsParts = partsOf(probVals);
        probScoreTextView.setText(probValsParts[0]);
        probRankTextView.setText(probValsParts[1]);
        probProgressBar.setProgress(progressOf(probValsParts[0]));
    }

    /**
     * Always returns at least two elements. Null gives {"", ""}. "5" or "5;" gives {"5", ""},
     * since split drops trailing empty strings. Three or more parts are returned unchanged and
     * only the first two are used.
     */
    private static String[] partsOf(String vals) {
        String[] parts = vals == null ? new String[0] : vals.split(";");
        if (parts.length >= 2) {
            return parts;
        }
        String[] padded = new String[] {"", ""};
        System.arraycopy(parts, 0, padded, 0, parts.length);
        return padded;
    }

    /**
     * Truncates toward zero, so "73.6" gives 73 and "-2.7" gives -2. An empty or non-numeric
     * string gives 0. partsOf never yields null elements, so no null reaches this method.
     */
    private static int progressOf(String value) {
        try {
            return Double.valueOf(Double.parseDouble(value)).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Converts the dp width to pixels with the screen density before comparing. At density 2.0, a
     * 300 dp ad needs 600 px and fits a screen 720 px wide.
     */
    protected boolean canFit(int adWidth) {
        int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels >= adWidthPx;
    }

    /**
     * The fields keep the request arguments from doInBackground so that onPostExecute, on the UI
     * thread, can reuse them when updating the profile.
     */
    private class CloudGetBrainScores extends AsyncTask<String, Integer, String> {
        String ID = "";
        String scores = "";
        String internationalCode = "";
        String name = "";
        String email = "";
        String countryCode = "";
        String genderCode = "";
        String ageGroup = "";

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the call fails with an XML or IO error, which onPostExecute treats as
            // no server access.
            String rVal = "";
            try {
                ID = params[0];
                scores = params[1];
                internationalCode = params[2];
                name = params[3];
                email = params[4];
                countryCode = params[5];
                genderCode = params[6];
                ageGroup = params[7];

                // The local id is not sent: the request carries the scores string and the profile
                // fields only.
                SoapObject request = new SoapObject("http://service.example/", "getBrainScores");

                PropertyInfo scoresProperty = new PropertyInfo();
                scoresProperty.setName("scores");
                scoresProperty.setValue(scores);
                scoresProperty.setType(String.class);
                request.addProperty(scoresProperty);

                PropertyInfo internationalIdProperty = new PropertyInfo();
                internationalIdProperty.setName("InternationalID");
                internationalIdProperty.setValue(internationalCode);
                // The integer-typed properties are given the string forms of the numbers.
                internationalIdProperty.setType(Integer.class);
                request.addProperty(internationalIdProperty);

                PropertyInfo nameProperty = new PropertyInfo();
                nameProperty.setName("name");
                nameProperty.setValue(name);
                nameProperty.setType(String.class);
                request.addProperty(nameProperty);

                PropertyInfo emailProperty = new PropertyInfo();
                emailProperty.setName("email");
                emailProperty.setValue(email);
                emailProperty.setType(String.class);
                request.addProperty(emailProperty);

                PropertyInfo countryCodeProperty = new PropertyInfo();
                countryCodeProperty.setName("countryCode");
                countryCodeProperty.setValue(countryCode);
                countryCodeProperty.setType(Integer.class);
                request.addProperty(countryCodeProperty);

                PropertyInfo genderCodeProperty = new PropertyInfo();
                genderCodeProperty.setName("genderCode");
                genderCodeProperty.setValue(genderCode);
                genderCodeProperty.setType(Integer.class);
                request.addProperty(genderCodeProperty);

                PropertyInfo ageGroupProperty = new PropertyInfo();
                ageGroupProperty.setName("ageGroup");
                ageGroupProperty.setValue(ageGroup);
                ageGroupProperty.setType(Integer.class);
                request.addProperty(ageGroupProperty);

                // Uses a SOAP 1.1 envelope with ksoap2's .NET compatibility mode on.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(AppSettings.LEADERBOARD_SERVICE_URI);
                androidHttpTransport.call("http://service.example/getBrainScores", envelope);
                // The response is taken as a single primitive value, whose text is the
                // comma-separated result.
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
                rVal = result.toString();
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
            return rVal;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // call.
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Expects "Key=value" pairs separated by commas.
            if(result != null && !result.equals("")){
                ContentValues rVal = new ContentValues();
                String[] resultParts = result.split(",");
                for(String s : resultParts) {
                    // The limit of 2 keeps any later "=" inside the value. Pieces without "=" are
                    // skipped. For a repeated key, the later value replaces the earlier one.
                    String[] scoreParts = s.split("=", 2);
                    if (scoreParts.length < 2) {
                        continue;
                    }
                    rVal.put(scoreParts[0], scoreParts[1]);
                }
                // An international id of "-1" means the profile has no server id yet. The reply's
                // "UserID" value is read back as an integer from its string form and stored with
                // the profile.
                if (internationalCode.equalsIgnoreCase("-1")) {
                    DBHelper db = new DBHelper(ReportsBrainScoresPageActivity.this);
                    db.updateProfile(Integer.parseInt(ID),
                            name,
                            email,
                            Integer.parseInt(countryCode),
                            Integer.parseInt(genderCode),
                            Integer.parseInt(ageGroup),
                            "",
                            rVal.getAsInteger("UserID"));
                    db.close();
                }
                // Skips touching the views if the page was closed while the call was running.
                if (!isDestroyed()) {
                    showBrainScores(rVal);
                }
            }
            else {
                // Shown when the result is empty, which includes every failed call.
                Toast.makeText(ReportsBrainScoresPageActivity.this, "Can't access to server.", Toast.LENGTH_SHORT).show();
            }
            // Dismisses the dialog on both branches, so it never stays up after a reply.
            pDialog.dismiss();
        }
    }
}
