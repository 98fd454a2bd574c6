// Plain stand-in for the Adscend Media SDK (not the SDK): only the members this app calls.
package com.adscendmedia.sdk.ui;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import stub.sdk.StandInActivity;
import stub.sdk.StandInScreen;

/** A plain offer wall screen naming the publisher, the offer wall and the sub ids it was given. */
public class OffersActivity extends StandInActivity {
    public static final String SUB_ID2 = "sub_id_2";

    public static Intent getIntentForOfferWall(Context context, String publisherId, String adwallId,
                                               String subId1, Map<String, String> options) {
        Intent intent = StandInScreen.intent(context, OffersActivity.class, "Adscend Media",
                "offer wall " + adwallId, subId1);
        StringBuilder more = new StringBuilder("Publisher: ").append(publisherId);
        if (options != null) {
            for (Map.Entry<String, String> option : options.entrySet()) {
                more.append('\n').append(option.getKey()).append(": ").append(option.getValue());
            }
        }
        intent.putExtra(EXTRA_MORE, more.toString());
        return intent;
    }
}
