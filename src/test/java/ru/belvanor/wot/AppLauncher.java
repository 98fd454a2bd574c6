/*
 * Runs the app by hand under Robolectric against local servers. The ports come from the
 * backend.port and dns.port system properties, else from the StandIns defaults. The server.url
 * property set here is what HttpHelper.getServerUrl reads first, so the app's requests reach this
 * backend.
 */
package ru.belvanor.wot;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.backend.DnsStandIn;
import stub.backend.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a run by hand (not a test: see README): starts the backend and DNS stand-ins on
 * loopback, creates the launcher activity, follows the activities the app starts and prints what each
 * screen shows. On the welcome page it taps the start button, as the user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", StandIns.DEFAULT_BACKEND_PORT));
        DnsStandIn.start(Integer.getInteger("dns.port", StandIns.DEFAULT_DNS_PORT), StandIns.DEFAULT_MX_DOMAINS).useForLookups();
        // Must be set before LoadingActivity is built, or its first request would go to the
        // resource URL.
        System.setProperty("server.url", backend.getUrl());

        final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Stops when the start button shows or the activity finishes on its own, after at most 100
        // rounds of 20 ms.
        idleUntil(() -> loading.findViewById(R.id.btn_loading_start).isShown() || loading.isFinishing());
        print(loading);
        // A finishing activity has already moved on, so its button is not tapped.
        if (!loading.isFinishing()) loading.findViewById(R.id.btn_loading_start).performClick();

        Intent next;
        // Drains the started-activity intents in order; an intent with no component, such as an
        // implicit browser view, ends the walk.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The condition is never true, so this always idles the full 100 rounds, about two
            // seconds, letting requests answered on other threads come back.
            idleUntil(() -> false);
            print(activity);
        }
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs owned by this activity are printed under its heading.
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void print(View view) {
        // isShown is false below any hidden parent, so a hidden subtree is skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
