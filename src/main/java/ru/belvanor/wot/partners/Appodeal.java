/*
 * Adapter that sets up Appodeal for native ads once per process and keeps the latest loaded batch
 * in a static list. The first constructor initialises the SDK, tags the user and installs
 * callbacks that replace the list on load or clear it on failure. Static getters let other code
 * ask how many native ads are held and take them one at a time in rotation. showRewardedVideo
 * shows a video only when the SDK reports one loaded; the other show methods do nothing.
 */
package ru.belvanor.wot.partners;

import android.app.Activity;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;

import java.util.ArrayList;
import java.util.List;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.BaseConstant;
import ru.belvanor.wot.utils.User;

public class Appodeal extends PartnerBase {
    private static final String TAG = "Appodeal";
    /**
     * Static, so SDK set-up runs only for the first instance created in the process.
     */
    private static boolean init = false;
    /**
     * The activity from the constructor, used for SDK calls after construction.
     */
    private Activity context;
    /**
     * Null before set-up and after a failed load; otherwise the list from the last load callback.
     */
    private static List<NativeAd> nativeAdList = null;
    /**
     * Index of the next ad getNativeAdItem returns, shared by all callers.
     */
    private static int currentAdItem = 0;
    private static final String REWARDED_VIDEO_PLACEMENT = "rewarded_video";
    private static final String NOTIFY_PLACEMENT = "notify";
    private static final String OUR_TASK_PLACEMENT = "our_task";
    private static final String HISTORY_PLACEMENT = "history";

    public Appodeal(BaseActivity activity) {
        super(activity);
        context = activity;
        if (!init) {
            if (nativeAdList == null) {
                nativeAdList = new ArrayList<>();
            }
            // Test mode is on only for debuggable builds.
            com.appodeal.ads.Appodeal.setTesting(ru.garvezo.utils.Package.isDebuggable(activity));
            // Native icons are cached automatically, but native media is not.
            com.appodeal.ads.Appodeal.setAutoCacheNativeIcons(true);
            com.appodeal.ads.Appodeal.setAutoCacheNativeMedia(false);
            // 512: native ads
            com.appodeal.ads.Appodeal.initialize(activity, BaseConstant.getAppodealAppKey(context), 512);
            com.appodeal.ads.Appodeal.getUserSettings(context).setUserId(User.getId());
            com.appodeal.ads.Appodeal.setNativeCallbacks(new NativeCallbacks() {
                @Override
                public void onNativeLoaded(List<NativeAd> nativeAds) {
                    Log.d(TAG, "onNativeLoaded");
                    // A new batch replaces the old one, so currentAdItem may now point past the
                    // end; getNativeAdItem checks for that.
                    nativeAdList = nativeAds;
                    Log.d(TAG, "size = " + nativeAdList.size());
                }

                @Override
                public void onNativeFailedToLoad() {
                    Log.d(TAG, "onNativeFailedToLoad");
                    // A failed load drops all held ads, so getNativeAdSize returns 0 until the
                    // next successful load.
                    nativeAdList = null;
                }

                @Override
                public void onNativeShown(NativeAd nativeAd) {
                    Log.d(TAG, "onNativeShown");
                }

                @Override
                public void onNativeClicked(NativeAd nativeAd) {
                    Log.d(TAG, "onNativeClicked");
                }
            });
            init = true;
        }
    }

    public static int getNativeAdSize() {
        return nativeAdList == null ? 0 : nativeAdList.size();
    }

    /**
     * Round-robin: with 3 ads held, successive calls return items 0, 1, 2, 0 and leave
     * currentAdItem at 1, 2, 0, 1. It returns null when nothing is held.
     */
    public static NativeAd getNativeAdItem() {
        NativeAd nativeAd = null;
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            return nativeAd;
        }
        // the list may have been replaced by a shorter one
        if (currentAdItem >= nativeAdList.size()) {
            currentAdItem = 0;
        }
        nativeAd = nativeAdList.get(currentAdItem);
        currentAdItem++;
        if (currentAdItem >= nativeAdList.size()) {
            // Wrapping after the increment keeps the index in 0..size-1 for the current list.
            currentAdItem = 0;
        }
        return nativeAd;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void showLimitedContent() {

    }

    @Override
    public void showCommonContent() {

    }

    @Override
    public void showNonRewardedVideo() {

    }

    @Override
    public void showRewardedVideo() {
        // Show is called only when a video is loaded; otherwise the call is just logged.
        if (com.appodeal.ads.Appodeal.isLoaded(com.appodeal.ads.Appodeal.REWARDED_VIDEO)) {
            com.appodeal.ads.Appodeal.show(context, com.appodeal.ads.Appodeal.REWARDED_VIDEO, REWARDED_VIDEO_PLACEMENT);
        } else {
            Log.d(TAG, "rewarded video not loaded");
        }
    }

    @Override
    public String getTitle() {
        return TAG;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_adscend_media;
    }
}
