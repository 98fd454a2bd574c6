/*
 * Takes the "referrer" extra from the incoming broadcast, URL-encodes it as UTF-8 and stores it in
 * private SharedPreferences. The file name and the key are both "save referrer".
 */
package ru.belvanor.wot.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrerString = intent.getExtras().getString("referrer");
        try {
            // If the encoding is rejected, the assignment never happens and the raw string is
            // saved.
            referrerString = URLEncoder.encode(referrerString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        saveReferrer(context, referrerString);
    }

    protected void saveReferrer(Context context, String stringReferrer){
        SharedPreferences sPref;
        sPref = context.getSharedPreferences("save referrer", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("save referrer", stringReferrer);
        // apply() writes in the background, so a read right after may still see the old value in
        // memory only.
        ed.apply();
    }
}
