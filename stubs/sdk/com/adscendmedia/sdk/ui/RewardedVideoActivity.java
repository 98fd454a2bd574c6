// Plain stand-in for the Adscend Media SDK (not the SDK): only the members this app calls.
package com.adscendmedia.sdk.ui;

import android.content.Context;
import android.content.Intent;

import stub.sdk.StandInActivity;
import stub.sdk.StandInScreen;

/** A plain rewarded video screen naming the publisher, the video wall and the sub id. */
public class RewardedVideoActivity extends StandInActivity {

    public static Intent getIntentForRewardedVideo(Context context, String publisherId, String adwallId,
                                                   String subId1) {
        Intent intent = StandInScreen.intent(context, RewardedVideoActivity.class, "Adscend Media",
                "rewarded video " + adwallId, subId1);
        intent.putExtra(EXTRA_MORE, "Publisher: " + publisherId);
        return intent;
    }
}
