// Plain stand-in for the AdXMi SDK (not the SDK): only the members this app calls.
package net.adxmi.android.video;

import android.content.Context;

import stub.sdk.StandInScreen;

/**
 * requestVideoAd reports a video available, on the main thread.
 * showVideo plays it as a plain screen naming the user id; closing it completes the video.
 */
public class VideoAdManager {
    private static VideoAdManager instance;
    private String userId = "";

    public static synchronized VideoAdManager getInstance(Context context) {
        if (instance == null) instance = new VideoAdManager();
        return instance;
    }

    public static void setUsingServerCallBack(boolean usingServerCallBack) {
    }

    public void setCustomUserId(String userId) {
        this.userId = userId;
    }

    public void requestVideoAd(final VideoAdRequestListener listener) {
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSucceed();
            }
        });
    }

    public void showVideo(Context context, final VideoAdListener listener) {
        StandInScreen.show(context, "AdXMi", "video", userId, new StandInScreen.Listener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onClosed() {
                if (listener == null) return;
                listener.onVideoPlayComplete();
                listener.onVideoCallback(true);
            }
        });
    }
}
