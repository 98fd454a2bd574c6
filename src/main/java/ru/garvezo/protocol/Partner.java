package ru.garvezo.protocol;

import org.json.JSONObject;

/**
 * A partner the backend activates for the user: its server id, mode and fake app id.
 */
public class Partner {
    private final int appServerId;
    private final int mode;
    private final int fakeAppID;

    Partner(JSONObject json) {
        appServerId = json.optInt("id");
        mode = json.optInt("mode");
        fakeAppID = json.optInt("fake_app_id");
    }

    public int getAppServerId() {
        return appServerId;
    }

    public int getMode() {
        return mode;
    }

    public int getFakeAppID() {
        return fakeAppID;
    }
}
