// Plain stand-in for the Appodeal SDK (not the SDK): only the members this app calls.
package com.appodeal.ads;

public class UserSettings {
    private String userId = "";

    public UserSettings setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    String getUserId() {
        return userId;
    }
}
