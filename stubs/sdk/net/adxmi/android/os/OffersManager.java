// Plain stand-in for the AdXMi SDK (not the SDK): only the members this app calls.
package net.adxmi.android.os;

import android.content.Context;

import stub.sdk.StandInScreen;

/** showOffersWall shows a plain offer wall naming the user id on the latest context given. */
public class OffersManager {
    private static OffersManager instance;
    private Context context;
    private String userId = "";

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) instance = new OffersManager();
        instance.context = context;
        return instance;
    }

    public static void setUsingServerCallBack(boolean usingServerCallBack) {
    }

    public void onAppLaunch() {
    }

    public void setCustomUserId(String userId) {
        this.userId = userId;
    }

    public void showOffersWall() {
        StandInScreen.show(context, "AdXMi", "offer wall", userId, null);
    }
}
