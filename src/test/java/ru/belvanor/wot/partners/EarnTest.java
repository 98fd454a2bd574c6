/*
 * Tests the partner list that the app builds from the backend's partners and proxy apps. The test
 * opens it from the main screen, picks partners by their shown title and checks what each kind
 * does. A Tapjoy partner fetches its key and placement from the backend before showing content. A
 * partner with no key shows the error dialog. Common and limited modes show different content, and
 * the proxy partner offers its extension for download, then for update, then launches it. After
 * every pick the partners must be clickable again with no progress showing; PartnerBase.canClick
 * is static, so it is reset before each test.
 */
package ru.belvanor.wot.partners;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

import ru.belvanor.wot.AppTestBase;
import ru.belvanor.wot.MainActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.User;
import ru.garvezo.protocol.HttpData;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earning through the partners of ChoosePartnerDialog, the proxy extension app, failures. */
@Config(qualifiers = "w360dp-h1280dp") // tall enough for every partner row
public class EarnTest extends AppTestBase {

    @Before
    public void newProcess() {
        PartnerBase.canClick = true; // as in a newly started app, whatever an earlier test left open
    }

    /** A new account's main screen with the agreement accepted and the partners' dialog open. */
    private static MainActivity openPartners() {
        MainActivity main = startToMain();
        // The agreement dialog is accepted only after the reconnect of onResume has removed its
        // progress dialog.
        await(() -> showing(R.id.progress_dialog_bar) == null); // the reconnect of onResume is done
        ((AlertDialog) showing(R.id.rv_agreements)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the agreement leaves the main screen ready, and earn then opens the partners'
        // dialog.
        return earn(main);
    }

    /**
     * Clicks the first action row of the main screen, which opens the partners' dialog, then runs
     * queued work so the dialog exists before its rows are read.
     */
    private static MainActivity earn(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.ll_container_actions)).getChildAt(0).findViewById(R.id.rl_action).performClick();
        idle();
        return main;
    }

    /**
     * Only rows the RecyclerView has laid out can be found, which is why the class asks for a tall
     * screen; a missing title fails with an AssertionError that names it.
     */
    private static View partnerRow(String title) {
        RecyclerView rows = showing(R.id.rv_partners).findViewById(R.id.rv_partners);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_name_partner)).getText().toString())) return row;
        }
        throw new AssertionError("no partner " + title);
    }

    /** The stand-in content now on screen (a plain dialog naming SDK, placement and user id). */
    private static String content() {
        // getLatestAlertDialog still returns a dialog after it is dismissed, so the isShowing
        // check keeps an old dialog from passing; dismissing and idling clears the screen for the
        // next pick.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String text = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        idle();
        return text;
    }

    private static void assertPartnersFree() {
        // A pick that ended must leave the list clickable with the progress dialog gone, whether
        // it ended in content or in an error.
        assertTrue(PartnerBase.canClick);
        assertNull("progress hidden", showing(R.id.progress_dialog_bar));
    }

    @Test
    public void earnsThroughTapjoyWithTheKeyAndPlacementFromTheBackend() {
        openPartners();
        // One row per partner the backend sends: 8 with the defaults.
        assertEquals(backend.getPartners().size(),
                ((RecyclerView) showing(R.id.rv_partners).findViewById(R.id.rv_partners)).getChildCount());
        partnerRow("TapJoy").performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull("partners' dialog closed", showing(R.id.rv_partners));
        String content = content();
        // The content names the SDK, the placement the backend holds for fake app 1001, and the
        // user id followed by "_1001".
        assertTrue(content, content.contains("Tapjoy") && content.contains(backend.getTapjoy(1001).placement)
                && content.contains(User.getIdAndAppId() + "_1001"));
        // The key request must have carried fake app id 1001 as fake_app_id.
        assertTrue(backend.getRequests("/tapjoy/key").stream().anyMatch(r -> "1001".equals(r.params.get("fake_app_id"))));
        assertPartnersFree();
    }

    @Test
    public void modeChoosesCommonOrLimitedContentAndAFailingPartnerLeavesTheOthersClickable() {
        // Partner 1 is given fake app id 1099, for which the backend holds no Tapjoy values, so
        // /tapjoy/key answers with an error; the finally block restores 1001 for later tests.
        backend.putPartner(new BackendServer.Partner(1, 0, 1099)); // no Tapjoy key for this app
        try {
            MainActivity main = openPartners();
            partnerRow("TapJoy").performClick();
            // The error is a support-library AlertDialog, while content shows as an
            // android.app.AlertDialog, so the instanceof check waits for the error alone.
            await(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(error.isShowing());
            assertEquals(main.getString(R.string.text_dialog_error),
                    ((TextView) error.findViewById(android.R.id.message)).getText().toString());
            assertPartnersFree();

            // A pick closes the partners' dialog, so it is opened again before each further pick.
            earn(main);
            partnerRow("NativeX").performClick(); // mode 0
            idle();
            assertTrue(content().contains("Main_Menu_Screen"));
            assertPartnersFree();
            earn(main);
            partnerRow("AdXMi").performClick(); // mode 1: its video
            idle();
            assertTrue(content().contains("AdXMi (stand-in)\nPlacement: video"));
            assertPartnersFree();
        } finally {
            backend.putPartner(new BackendServer.Partner(1, 0, 1001));
        }
    }

    @Test
    public void proxyPartnerDownloadsInstallsUpdatesOrLaunchesItsExtension() throws Exception {
        BackendServer.ProxyApp proxy = backend.getProxyApp(2);
        // The package manager shadow is used to make the extension look missing, older or current.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        MainActivity main = openPartners();

        // missing: download icon; a tap asks for storage (request code 0), then downloads and installs
        View row = partnerRow("SuperSonic");
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_icon_download).getVisibility());
        assertEquals(main.getString(R.string.install_extension),
                ((TextView) row.findViewById(R.id.tv_description_partner)).getText().toString());
        row.performClick();
        // With storage not granted, the tap only asks for the permission, with request code 0.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        // Takes the permission screen's intent off the queue, so the next started activity is the
        // install intent.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Hands the grant to the activity as the system would when the permission screen closes,
        // which starts the download.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, so it can be checked
        // afterwards.
        await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install URI comes from a content provider whose authority is the app's package name
        // plus ".apkinstalltool".
        assertEquals(main.getPackageName() + ".apkinstalltool", install[0].getData().getAuthority());
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), proxy.packageName + ".apk");
        // The backend's APK body is "APK placeholder of <package> version <code>"; for the default
        // proxy app that is version 3, saved under Downloads as the package name plus ".apk".
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains(proxy.packageName + " version " + proxy.versionCode));

        // older: offered as an update
        PackageInfo installed = new PackageInfo();
        installed.packageName = proxy.packageName;
        // An installed version one below the backend's (2 against 3 by default) makes the row
        // offer an update.
        installed.versionCode = proxy.versionCode - 1;
        packages.installPackage(installed);
        // Reopening the dialog rebuilds the rows, so they read the newly installed version.
        earn(main);
        row = partnerRow("SuperSonic");
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_icon_download).getVisibility());
        assertEquals(main.getString(R.string.update_extension),
                ((TextView) row.findViewById(R.id.tv_description_partner)).getText().toString());

        // current: a tap launches it with the partner's extras
        installed.versionCode = proxy.versionCode;
        packages.installPackage(installed);
        try {
            earn(main);
            row = partnerRow("SuperSonic");
            assertEquals(View.GONE, row.findViewById(R.id.iv_icon_download).getVisibility());
            row.performClick();
            Intent launch = shadowOf(main).getNextStartedActivity();
            assertEquals(proxy.packageName, launch.getPackage());
            assertEquals(proxy.action, launch.getAction());
            assertEquals(proxy.placement, launch.getStringExtra("namePlacement"));
            // 0 is the fallback when the extra is missing; the default proxy app sends 1002.
            assertEquals(proxy.fakeAppId, launch.getIntExtra("fakeAppId", 0));
            assertEquals(User.getIdAndAppId(), launch.getStringExtra("userId"));
            assertEquals(HttpData.getInstance().getSessionId(), launch.getStringExtra("SessionID"));
            assertEquals(main.getPackageName(), launch.getStringExtra("packageName"));
        } finally {
            // Uninstalls the package so that later tests find the extension missing again.
            packages.deletePackage(proxy.packageName);
        }
    }
}
