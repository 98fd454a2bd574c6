// Plain stand-in for the Tapjoy SDK (not the SDK): only the members this app calls.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

import stub.sdk.StandInScreen;

public class Tapjoy {
    static boolean connected;
    static String userId = "";

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setUserID(String id) {
        userId = id;
    }

    /** Connects when a key is given; the listener is told on the main thread. */
    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                connected = sdkKey != null && !sdkKey.isEmpty();
                if (listener == null) return;
                if (connected) listener.onConnectSuccess();
                else listener.onConnectFailure();
            }
        });
    }
}
