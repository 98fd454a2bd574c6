// Plain stand-in for the Persona.ly SDK (not the SDK): only the members this app calls.
package ly.persona.sdk;

import android.content.Context;

import stub.sdk.StandInScreen;

/** showOffers opens a plain offer wall screen naming the app key and the user id from init. */
public class PersonaSdk {
    private static Context context;
    private static String appKey = "";
    private static String userId = "";

    public static void init(Context context, String appKey, String userId) {
        PersonaSdk.context = context.getApplicationContext();
        PersonaSdk.appKey = appKey;
        PersonaSdk.userId = userId;
    }

    public static void showOffers() {
        if (context == null) return;
        StandInScreen.show(context, "Persona.ly", "offer wall " + appKey, userId, null);
    }
}
