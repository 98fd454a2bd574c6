/*
 * Adapter for NativeX that fetches an ad for a chosen placement and shows it when the SDK reports
 * the fetch. The constructor opens a session for the user and installs an event listener that
 * works on this instance's state. fetchAd stores the placement, shows progress, clears canClick
 * and closes the partners dialog. The listener then shows the ready ad, or on error, no ad, or a
 * fetch with no ready ad, hides progress and restores canClick. After a successful show, clicks
 * come back only when the ad is dismissed.
 */
package ru.belvanor.wot.partners;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.User;

public class NativeX extends PartnerBase {
    private static final String TAG = "NativeX";
    /**
     * Static and reassigned by every constructor, so it always acts on the placement, progress and
     * canClick of the most recently built instance.
     */
    private static OnAdEventV2 nativeXonAdEventListener;
    /**
     * Placement of the fetch in progress; the listener shows the ad for this value, so fetchAd
     * sets it before calling the SDK.
     */
    private NativeXAdPlacement placement;

    public NativeX(BaseActivity activity) {
        super(activity);

        nativeXonAdEventListener = new OnAdEventV2() {
            @Override
            public void onEvent(AdEvent eventType, AdInfo adInfo, String data) {
                Log.d(TAG, "Placement: " + adInfo.getPlacement());
                Log.d(TAG + " - onEvent", data);

                switch (eventType) {
                    // An ad fetched earlier is shown straight away for the stored placement.
                    case ALREADY_FETCHED:
                        Log.d(TAG, "ALREADY_FETCHED");
                        MonetizationManager.showReadyAd(activity,placement, null); // now display the ad
                        break;
                    case ALREADY_SHOWN:
                        Log.d(TAG, "ALREADY_SHOWN");
                        break;
                    case BEFORE_DISPLAY:
                        Log.d(TAG, "BEFORE_DISPLAY");
                        break;
                    case DISMISSED:
                        // Clicks are re-enabled only when the shown ad is closed, not when it
                        // appears.
                        canClick = true;
                        Log.d(TAG, "DISMISSED");
                        break;
                    case DISPLAYED:
                        // Progress stays visible from the fetch until the ad is actually on
                        // screen.
                        hideProgress();
                        Log.d(TAG, "DISPLAYED");
                        break;
                    case DOWNLOADING:
                        Log.d(TAG, "DOWNLOADING");
                        break;
                    case ERROR:
                        hideProgress();
                        canClick = true;
                        Log.d(TAG + " ERROR, message:", data);
                        break;
                    case EXPIRED:
                        Log.d(TAG, "EXPIRED");
                        break;
                    case FETCHED:
                        Log.d(TAG, "FETCHED");

                        // A fetched event still checks isAdReady; if no ad is ready, progress and
                        // canClick are reset as on an error.
                        if(MonetizationManager.isAdReady(placement)) {
                            MonetizationManager.showReadyAd(activity,placement, null); // now display the ad
                        } else {
                            hideProgress();
                            canClick = true;
                            Log.d(TAG, "FETCHED - no ready Ad");
                        }
                        break;
                    // No ad for the placement, so the pending click is undone.
                    case NO_AD:
                        Log.d(TAG, "NO_AD");
                        hideProgress();
                        canClick = true;
                        break;
                    case USER_NAVIGATES_OUT_OF_APP:
                        Log.d(TAG, "USER_NAVIGATES_OUT_OF_APP");
                        break;
                    case IMPRESSION_CONFIRMED:
                        Log.d(TAG, "IMPRESSION_CONFIRMED");
                        break;
                    case AD_CONVERTED:
                        Log.d(TAG, "AD_CONVERTED" );
                        break;
                    case VIDEO_COMPLETED:
                        Log.d(TAG, "VIDEO_COMPLETED");
                        break;
                    default:
                        //unknown event, ignored
                }
            }
        };

        SessionListener nativeXSessionListener = new SessionListener() {

            @Override
            public void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String serverData) {
                if (success) {
                    Log.d(TAG, "Wahoo! Now I'm ready to show an ad.");
                } else {
                    Log.d(TAG, "Oh no! Something isn't set up correctly - re-read the documentation or ask customer support for some help - https://selfservice.nativex.com/Help");
                }
            }

        };

        // The session uses the application context and user id, and its listener only logs the
        // outcome; fetchAd does not wait for it.
        MonetizationManager.createSession(activity.getApplicationContext(), "YOUR_NATIVEX_APP_ID", User.getId(), nativeXSessionListener);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Each show method only picks a placement: Player_Generated_Event here, Main_Menu_Screen for
     * common content and Player_Levels_Up for non-rewarded video.
     */
    @Override
    public void showLimitedContent() {
        fetchAd(NativeXAdPlacement.Player_Generated_Event);
    }

    @Override
    public void showCommonContent() {
        fetchAd(NativeXAdPlacement.Main_Menu_Screen);
    }

    @Override
    public void showNonRewardedVideo() {
        fetchAd(NativeXAdPlacement.Player_Levels_Up);
    }

    @Override
    public void showRewardedVideo() {

    }

    @Override
    public String getTitle() {
        return TAG;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_native_x;
    }

    private void fetchAd(NativeXAdPlacement adPlacement){
        // Calls made while a fetch or a shown ad is pending are ignored, since canClick stays
        // false until the listener resets it.
        if(canClick) {
            placement = adPlacement;
            showProgress();
            Log.d("showNativeXContent", "success");
            canClick = false;
            MonetizationManager.fetchAd(activity, placement, nativeXonAdEventListener);
            // The partners dialog closes right after the fetch starts, while progress stays up
            // until a listener event hides it.
            activity.dismissPartnersDialog();
        }
    }
}
