// Plain stand-in for the AdXMi SDK (not the SDK): only the members this app calls.
package net.adxmi.android.video;

public interface VideoAdListener {
    void onVideoPlayComplete();

    void onVideoPlayFail();

    void onVideoPlayInterrupt();

    void onVideoCallback(boolean isReward);
}
