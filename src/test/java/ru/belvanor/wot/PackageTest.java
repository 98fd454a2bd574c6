package ru.belvanor.wot;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.belvanor.wot.package_receiver.PackageServices;
import ru.garvezo.protocol.HttpData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A newly installed package reaches the backend, xor-encoded against the advertising id. */
public class PackageTest extends AppTestBase {

    @Test
    public void installedPackageIsRecordedForTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // longer than the advertising id and with a two-digit length in front
        String name = "com.example.reward.partner.offerwall.extension";
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", name, null));
        // Robolectric registers manifest receivers by their actions only, so a broadcast with data
        // reaches none: the receiver the manifest's filter (action + package scheme) resolves gets it
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);

        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", service);
        assertEquals(PackageServices.class.getName(), service.getComponent().getClassName());
        // returns at once: the service waits for its answer on HttpData's worker thread
        Robolectric.buildService(PackageServices.class, service).create().startCommand(0, 1);

        await(() -> backend.getPackages(HttpData.getInstance().getAdvertisingId()).contains(name));
        // and that thread ends
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "HttpData.init".equals(t.getName())));
    }
}
