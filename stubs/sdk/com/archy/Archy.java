// Plain stand-in for the Archy SDK (not the SDK): only the members this app calls.
package com.archy;

import android.app.Activity;
import android.content.Context;

import stub.sdk.StandInScreen;

/**
 * registerApp keeps the user id (the app ignores its listener); showAds shows a plain screen naming
 * the zone and that user id, and reports OK on the main thread once it is closed.
 */
public class Archy {
    private static String userId = "";

    public enum Status {
        OK
    }

    public interface ArchyListener {
        void onFinished(Status status);
    }

    public static void registerApp(Context context, String userId, ArchyListener listener) {
        Archy.userId = userId;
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
