/*
 * Forwards the package part of the broadcast's data URI to PackageServices, which does the network
 * work.
 */
package ru.belvanor.wot.package_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent backgroundIntent = new Intent(context, PackageServices.class);
        // getData() must be non-null, so only intents that carry a data URI can be handled.
        String schemeSpecificPart = intent.getData().getSchemeSpecificPart();
        backgroundIntent.putExtra("schemeSpecificPart", schemeSpecificPart);
        context.startService(backgroundIntent);
    }
}
