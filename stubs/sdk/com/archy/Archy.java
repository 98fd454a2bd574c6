// Plain stand-in for the Archy SDK (not the SDK): only the members this app calls.
package com.archy;

import android.app.Activity;
import android.content.Context;

import stub.sdk.StandInScreen;

/**
 * registerApp keeps the user id and reports OK; showAds shows a plain screen naming the zone and
 * that user id, and reports OK once it is closed. Listeners are told on the main thread.
 */
public class Archy {
    private static String userId = "";

    public enum Status {
        OK
    }

    public interface ArchyListener {
        void onFinished(Status status);
    }

    public static void registerApp(Context context, String userId, final ArchyListener listener) {
        Archy.userId = userId;
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFinished(Status.OK);
            }
        });
    }

    public static void showAds(Activity activity, String zoneKey, final ArchyListener listener) {
        StandInScreen.show(activity, "Archy", zoneKey, userId, new StandInScreen.Listener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClosed() {
                if (listener != null) listener.onFinished(Status.OK);
            }
        });
    }
}
