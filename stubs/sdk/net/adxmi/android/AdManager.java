// Plain stand-in for the AdXMi SDK (not the SDK): only the members this app calls.
package net.adxmi.android;

import android.content.Context;

public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void init(String appId, String appSecret) {
    }

    public void setEnableDebugLog(boolean enabled) {
    }
}
