/*
 * Returns the Appodeal key for the build type and holds the ad and CPA identifiers as static
 * strings.
 */
package ru.belvanor.wot.utils;

import android.content.Context;

import ru.garvezo.utils.Package;

public class BaseConstant {
    public static String getAppodealAppKey(Context context){
        // Package.isDebuggable picks the key: debuggable builds get APPODEAL_APP_KEY_DEBUG, other
        // builds get the literal in the else branch.
        if (Package.isDebuggable(context)){
            return APPODEAL_APP_KEY_DEBUG;
        } else{
            return "YOUR_APPODEAL_RELEASE_APP_KEY";
        }
    }

    public static final String ADSCENTMEDIA_PUBLISHER_ID = "YOUR_ADSCENTMEDIA_PUBLISHER_ID";
    public static final String ADSCENTMEDIA_VIDEO_ID = "YOUR_ADSCENTMEDIA_VIDEO_ID";
    public static final String ADSCENTMEDIA_OFFERWALL_ID = "YOUR_ADSCENTMEDIA_OFFERWALL_ID";
    public static final String APPODEAL_APP_KEY_DEBUG = "YOUR_APPODEAL_APP_KEY_DEBUG";

    public static final String CPA_PUB = "YOUR_CPA_PUB";
    public static final String CPA_GATEID = "YOUR_CPA_GATEID";
    public static final String APPODEAL_APP_KEY = "YOUR_APPODEAL_APP_KEY";
    /**
     * Unlike the other fields, this one is not final and can be reassigned at runtime.
     */
    public static String STATIC_SESSION_ID = "session id fresh cash";
}
