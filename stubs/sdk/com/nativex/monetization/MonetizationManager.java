// Plain stand-in for the NativeX SDK (not the SDK): only the members this app calls.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.EnumMap;
import java.util.Map;

import stub.sdk.StandInScreen;

/**
 * createSession keeps the user id and reports success. fetchAd makes one plain ad ready for the
 * placement and reports FETCHED (ALREADY_FETCHED when one is still waiting). showReadyAd reports
 * BEFORE_DISPLAY and DISPLAYED, shows a plain screen naming the placement and the user id, and
 * reports VIDEO_COMPLETED and DISMISSED once it is closed. Events go on the main thread to the
 * listener given to fetchAd for that placement; showReadyAd's ERROR when no ad of the placement is
 * ready (the app can ask with another instance's placement) goes to the one of the latest fetchAd.
 */
public class MonetizationManager {
    private static String userId;
    private static OnAdEventV2 lastListener;
    private static final Map<NativeXAdPlacement, OnAdEventV2> READY = new EnumMap<>(NativeXAdPlacement.class);

    public static void createSession(Context context, String appId, String userId, final SessionListener listener) {
        MonetizationManager.userId = userId;
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                listener.createSessionCompleted(true, true, "");
            }
        });
    }

    public static void fetchAd(Activity activity, final NativeXAdPlacement placement, final OnAdEventV2 listener) {
        lastListener = listener;
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                if (READY.containsKey(placement)) {
                    READY.put(placement, listener);
                    send(listener, AdEvent.ALREADY_FETCHED, placement, "ad already fetched");
                } else {
                    READY.put(placement, listener);
                    send(listener, AdEvent.FETCHED, placement, "ad fetched");
                }
            }
        });
    }

    public static boolean isAdReady(NativeXAdPlacement placement) {
        return READY.containsKey(placement);
    }

    public static void showReadyAd(Activity activity, final NativeXAdPlacement placement, OnAdEventV2 listener) {
        if (!READY.containsKey(placement)) {
            send(lastListener, AdEvent.ERROR, placement, "no ad ready");
            return;
        }
        final OnAdEventV2 target = READY.remove(placement);
        send(target, AdEvent.BEFORE_DISPLAY, placement, "before display");
        StandInScreen.show(activity, "NativeX", placement.name(), userId, new StandInScreen.Listener() {
            @Override
            public void onShown() {
                send(target, AdEvent.DISPLAYED, placement, "displayed");
            }

            @Override
            public void onClosed() {
                send(target, AdEvent.VIDEO_COMPLETED, placement, "video completed");
                send(target, AdEvent.DISMISSED, placement, "dismissed");
            }
        });
    }

    private static void send(OnAdEventV2 listener, AdEvent event, NativeXAdPlacement placement, String message) {
        listener.onEvent(event, new AdInfo(placement == null ? "" : placement.name()), message);
    }
}
