/*
 * Holds one proxy application record, read once from a backend JSON object into final fields and
 * exposed through getters. Missing keys give 0 or an empty string, as optInt and optString return.
 */
package ru.garvezo.protocol;

import org.json.JSONObject;

/**
 * An extension app that shows a partner's content in proxy mode: where to download it, its
 * current version and how to start it.
 */
public class ProxyApplication {
    private final int partnerId;
    private final String packageName;
    private final int versionCode;
    private final String url;
    private final String intentAction;
    private final String placement;
    private final int fakeAppID;

    ProxyApplication(JSONObject json) {
        partnerId = json.optInt("partner_id");
        packageName = json.optString("package");
        versionCode = json.optInt("version_code");
        url = json.optString("url");
        intentAction = json.optString("action");
        placement = json.optString("placement");
        fakeAppID = json.optInt("fake_app_id");
    }

    /**
     * Only this getter is package-private, so code outside ru.garvezo.protocol cannot read the
     * partner id.
     */
    int getPartnerId() {
        return partnerId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public String getPlacement() {
        return placement;
    }

    public int getFakeAppID() {
        return fakeAppID;
    }
}
