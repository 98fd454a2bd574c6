// Plain stand-in for the Appodeal SDK (not the SDK): only the members this app calls.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import stub.sdk.StandInScreen;

/**
 * initialize makes a rewarded video ready at once and loads a few plain native ads, which reach
 * the native callbacks on the main thread. show plays the rewarded video as a plain screen naming
 * the placement and the user id.
 */
public class Appodeal {
    public static final int REWARDED_VIDEO = 128;
    private static final int NATIVE_AD_COUNT = 3;

    private static boolean rewardedVideoLoaded;
    private static NativeCallbacks nativeCallbacks;
    private static final UserSettings userSettings = new UserSettings();

    public static void setTesting(boolean testing) {
    }

    public static void setAutoCacheNativeIcons(boolean autoCache) {
    }

    public static void setAutoCacheNativeMedia(boolean autoCache) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        rewardedVideoLoaded = true;
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                List<NativeAd> ads = new ArrayList<>();
                for (int i = 1; i <= NATIVE_AD_COUNT; i++) {
                    ads.add(new NativeAd(i));
                }
                if (nativeCallbacks != null) nativeCallbacks.onNativeLoaded(ads);
            }
        });
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    static NativeCallbacks getNativeCallbacks() {
        return nativeCallbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return adTypes == REWARDED_VIDEO && rewardedVideoLoaded;
    }

    /** Shows the rewarded video; a new one is ready again once it closes. */
    public static boolean show(Activity activity, int adTypes, String placement) {
        if (!isLoaded(adTypes)) return false;
        rewardedVideoLoaded = false;
        StandInScreen.show(activity, "Appodeal", placement, userSettings.getUserId(), new StandInScreen.Listener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClosed() {
                rewardedVideoLoaded = true;
            }
        });
        return true;
    }
}
