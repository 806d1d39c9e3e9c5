package com.valrodor.mobile.android.brainup;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// the AD helper: requests an in-app image ad and keeps its bitmap and package name
public class ADHelper {

    private static String dial1ADPackage;
    private static Bitmap dial1ADBitmap = null;

    // Counts the number of times MainPage is resumed
    static public int mainPageResumeCounter =0;

    // Requests in-app ad data to set dial1ADbitmap  
    public static void requestDial1ADData(final Context context) {

        String request_uri = AppSettings.WEB_SERVICE_BASE_URI + AppSettings.WEB_SERVICE_ADS_REQUEST_PATH;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, request_uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Process JSON reply
                        processInAppADData(context,response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure
                dial1ADPackage = "ER";
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("packageName", context.getPackageName());
                params.put("typeName", "dial1");
                return params;
            }
        };

        // Add the request to the RequestQueue.
        VolleyHelper.getInstance(context).addToRequestQueue(stringRequest);
    }

    // Derives JSON data and requests bitmap
    private static void processInAppADData(Context context, String response){
        try {
            JSONObject adJson = new JSONObject(response);
            dial1ADPackage = adJson.getString("package");
            String image_uri = adJson.getString("imageurl");
            fetchInAppADImage(context,image_uri);
        } catch (JSONException e){
            // Failure
            dial1ADPackage = "ER";
        }
    }

    // Fetches in-app ad image bitmap
    private static void fetchInAppADImage(final Context context, String image_uri){
        final float displayScale = Utils.getScreenMinScaleRate(context);
        // Request a bitmap response from the provided URL.
        ImageRequest imageRequest = new ImageRequest(image_uri,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Retrieve the bitmap, scale it to the screen and store it
                        int bitmapWidth = (int) (response.getWidth() * displayScale);
                        int bitmapHeight = (int) (response.getHeight() * displayScale);
                        dial1ADBitmap = Bitmap.createScaledBitmap(response,bitmapWidth,
                                bitmapHeight,true);
                    }
                }, 0, 0, null,Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dial1ADPackage = "ER";
            }
        });

        // Add the request to the RequestQueue.
        VolleyHelper.getInstance(context).addToRequestQueue(imageRequest);
    }
    
    // sends feedback for the in-app ad
    public static void sendInAppFeedback(final Context context){
        String request_uri = AppSettings.WEB_SERVICE_BASE_URI + AppSettings.WEB_SERVICE_ADS_FEEDBACK_PATH;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, request_uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // nothing to do
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // nothing to do
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("packageName", context.getPackageName());
                params.put("typeName", "dial1");
                return params;
            }
        };

        // Add the request to the RequestQueue.
        VolleyHelper.getInstance(context).addToRequestQueue(stringRequest);
    }
  
    // getters for the dial1 ad bitmap and package
    public static Bitmap getdial1ADBitmap() {
        return dial1ADBitmap;
    }

    public static String getDial1ADPackage() {
        return dial1ADPackage;
    }

    // resets the ad values and the resume counter
    public static void reset(){
        dial1ADBitmap = null;
        dial1ADPackage = "";
        mainPageResumeCounter =0;
    }
}
