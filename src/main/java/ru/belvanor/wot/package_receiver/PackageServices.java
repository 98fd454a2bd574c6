/*
 * Sends the package name passed by PackageReceiver to the server given by FlavorUtils, once
 * HttpData has initialised with the flavour's login type. The name is combined with the
 * advertising id through Utils.xor and sent with that id in a setPackages request. If
 * initialisation fails, onError does nothing and nothing is sent.
 */
package ru.belvanor.wot.package_receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.garvezo.protocol.HttpHelper;
import ru.garvezo.utils.IBinaryResult;
import ru.garvezo.utils.Log;
import ru.garvezo.utils.Utils;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.FlavorUtils;

public class PackageServices extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d("services start!", "okey");
        final Context context = getApplicationContext();
        HttpData.init(context, FlavorUtils.getLoginType(), new IBinaryResult() {
            @Override
            public void onSuccess(Object answer) {
                // The helper and request are built inside onSuccess so HttpData's instance, which
                // supplies the advertising id, has been initialised first.
                HttpHelper httpHelper = new HttpHelper(context, Constants.ID) {
                    @Override
                    public String getServerUrl() {
                        return FlavorUtils.getServerUrl(context);
                    }
                };
                // A system restart of the service can deliver a null intent, and any intent
                // without the extra is skipped, so nothing is sent in those cases.
                if (intent != null && intent.hasExtra("schemeSpecificPart")) {
                    String newInstallPackage = Utils.xor(intent.getStringExtra("schemeSpecificPart"), HttpData.getInstance().getAdvertisingId());
                    // With no response set, run returns once the answer is in.
                    httpHelper.run(GarvezoRequest.setPackages(newInstallPackage, HttpData.getInstance().getAdvertisingId()));
                }
            }

            @Override
            public void onError(Object o) {

            }
        });
        // Keeps the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }
}
