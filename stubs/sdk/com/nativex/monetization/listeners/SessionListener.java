// Plain stand-in for the NativeX SDK (not the SDK): only the members this app calls.
package com.nativex.monetization.listeners;

public interface SessionListener {
    void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId);
}
