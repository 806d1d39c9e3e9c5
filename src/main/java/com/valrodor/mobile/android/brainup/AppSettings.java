/*
 * Holds app-wide constants for ad banner sizes, default screen size and ad video setup, plus
 * mutable static settings for sound, profile selection and web service addresses, shared by any
 * class that reads them.
 */
package com.valrodor.mobile.android.brainup;

public class AppSettings {
    public static final int BANNER_AD_WIDTH = 320;
    public static final int BANNER_AD_HEIGHT = 50;
    public static final int MED_BANNER_WIDTH = 480;
    public static final int MED_BANNER_HEIGHT = 60;
    public static final int IAB_LEADERBOARD_WIDTH = 728;
    public static final int IAB_LEADERBOARD_HEIGHT = 90;
    public static final int DEFAULT_SCREEN_HEIGHT = 900;
    public static final int DEFAULT_SCREEN_WIDTH = 1440;
    public static final String AD_VID_APP_ID = "YOUR_AD_VID_APP_ID";

    public static final String AD_VID_ZONE_ID = "YOUR_AD_VID_ZONE_ID";
    public static final String AD_VID_CONFIG = "version:1.6.0,store:google";

    /**
     * soundStatus is meant to hold SOUND_ON or SOUND_OFF and starts with sound on.
     */
    public static final int SOUND_ON  = 1;
    public static final int SOUND_OFF = 0;
    public static int soundStatus = SOUND_ON;

    public static final int MAIN_PROFILE = 0;
    public static final int GUEST_PROFILE = 1;
    /**
     * Starts on the main profile; GUEST_PROFILE is the other value defined here.
     */
    public static int selectedProfile = MAIN_PROFILE;

    public static int helpId=-1;

    /**
     * Not final, so it can change at runtime; ADHelper joins it with the ads request or feedback
     * path below to build each URL.
     */
    public static String WEB_SERVICE_BASE_URI = "http://adserver.example:8080";
    public static final String WEB_SERVICE_ADS_REQUEST_PATH = "/InterADsWeb/ads";
    public static final String WEB_SERVICE_ADS_FEEDBACK_PATH = "/InterADsWeb/feedback";

    // The leaderboard service that both report pages call.
    public static String LEADERBOARD_SERVICE_URI = "https://service.example/brainup/leaderboard/leaderboard.asmx";

} //End of the class
