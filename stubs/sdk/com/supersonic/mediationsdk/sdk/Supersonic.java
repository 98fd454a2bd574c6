// Plain stand-in for the Supersonic SDK (not the SDK): only the members this app calls.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.model.Placement;

import stub.sdk.StandInScreen;

/**
 * The init calls keep the activity and the user id and report success (the video as available).
 * showOfferwall / showRewardedVideo show a plain screen naming the placement and the user id on the
 * latest activity given, and report it opened and, once it is closed, closed (the video also
 * started, ended and rewarded). Listeners are told on the main thread.
 */
public class Supersonic {
    private static final String OFFERWALL = "offerwall";
    private static final String REWARDED_VIDEO = "rewarded video";

    private OfferwallListener offerwallListener;
    private RewardedVideoListener rewardedVideoListener;
    private Activity activity;
    private String offerwallUserId;
    private String videoUserId;

    Supersonic() {
    }

    public void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        this.activity = activity;
        offerwallUserId = userId;
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                offerwallListener.onOfferwallInitSuccess();
            }
        });
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        this.activity = activity;
        videoUserId = userId;
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoListener.onRewardedVideoInitSuccess();
                rewardedVideoListener.onVideoAvailabilityChanged(true);
            }
        });
    }

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void showOfferwall() {
        final OfferwallListener listener = offerwallListener;
        StandInScreen.show(activity, "Supersonic", OFFERWALL, offerwallUserId, new StandInScreen.Listener() {
            @Override
            public void onShown() {
                listener.onOfferwallOpened();
            }

            @Override
            public void onClosed() {
                listener.onOfferwallClosed();
            }
        });
    }

    public void showRewardedVideo() {
        final RewardedVideoListener listener = rewardedVideoListener;
        StandInScreen.show(activity, "Supersonic", REWARDED_VIDEO, videoUserId, new StandInScreen.Listener() {
            @Override
            public void onShown() {
                listener.onRewardedVideoAdOpened();
                listener.onVideoStart();
            }

            @Override
            public void onClosed() {
                listener.onVideoEnd();
                listener.onRewardedVideoAdRewarded(new Placement(REWARDED_VIDEO));
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
