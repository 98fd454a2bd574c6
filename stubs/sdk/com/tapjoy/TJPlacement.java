// Plain stand-in for the Tapjoy SDK (not the SDK): only the members this app calls.
package com.tapjoy;

import android.content.Context;

import stub.sdk.StandInScreen;

/**
 * requestContent reports success and content ready once Tapjoy is connected (failure otherwise);
 * showContent shows a plain screen naming the placement and the user id, and reports it shown and
 * dismissed.
 */
public class TJPlacement {
    private final Context context;
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.context = context;
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        final TJPlacement placement = this;
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.connected || name == null || name.isEmpty()) {
                    listener.onRequestFailure(placement, new TJError());
                    return;
                }
                contentReady = true;
                listener.onRequestSuccess(placement);
                listener.onContentReady(placement);
            }
        });
    }

    public void showContent() {
        if (!contentReady) return;
        contentReady = false;
        final TJPlacement placement = this;
        StandInScreen.show(context, "Tapjoy", name, Tapjoy.userId, new StandInScreen.Listener() {
            @Override
            public void onShown() {
                listener.onContentShow(placement);
            }

            @Override
            public void onClosed() {
                listener.onContentDismiss(placement);
            }
        });
    }
}
