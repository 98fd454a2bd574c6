// Plain stand-in for the AdXMi SDK (not the SDK): only the members this app calls.
package net.adxmi.android.video;

public interface VideoAdRequestListener {
    void onRequestSucceed();

    void onRequestFail(int errorCode);
}
