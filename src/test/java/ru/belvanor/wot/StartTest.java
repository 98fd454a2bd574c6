/*
 * Drives the app's start paths against the in-memory backend. A normal start is compared with the
 * account the backend holds. A task reward is held, shown in the header and then paid. A loading
 * screen pointed at a closed port recovers after a tap once the URL is valid again. A session
 * reset by the backend brings up the reconnect warning, which leads back to the start, and with no
 * server at all the no-connection toast shows. The server address comes from the system property
 * server.url, so a test that breaks it sets it back.
 */
package ru.belvanor.wot;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.belvanor.wot.fragment.WelcomeFragment;
import ru.belvanor.wot.history.ActionHistoryConstants;
import ru.garvezo.protocol.HttpData;
import stub.backend.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, welcome, backend down and retry; the header of a BaseActivity screen. */
public class StartTest extends AppTestBase {

    @Test
    public void startsToMainScreenWithTheHeaderTheBackendHolds() {
        MainActivity main = startToMain();
        Account account = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        // The session the app keeps must be the one the backend issued at connect.
        assertEquals(account.getSession(), HttpData.getInstance().getSessionId());

        assertEquals(String.valueOf(account.getBalance()), ((TextView) main.findViewById(R.id.tv_template_balance)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_template_account)).getText().toString().contains(String.valueOf(account.getId())));
        // A new account has nothing on hold, so the hold label is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_template_hold_balance).getVisibility());
        // a new account may claim its daily bonus: the label shows
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_template_daily_bonus).getVisibility());
    }

    @Test
    public void heldRewardShowsInTheHeaderUntilPaid() {
        startToMain();
        String aid = HttpData.getInstance().getAdvertisingId();
        // The reward is read before the task is completed so that the held value is known: 30 for
        // task 101 in the default offers, so the hold balance should become "30".
        int reward = backend.getTask(101).reward;
        backend.completeTask(aid, 101);
        // This first start only makes the app reconnect and refresh HttpData; the second instance
        // below is built after the refresh, so its header shows the new value.
        start(DailyBonusActivity.class, null);
        await(() -> String.valueOf(reward).equals(HttpData.getInstance().getHoldBalance()));
        DailyBonusActivity screen = start(DailyBonusActivity.class, null);
        assertEquals(String.valueOf(reward), ((TextView) screen.findViewById(R.id.tv_template_hold_balance)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_template_hold_balance_title).getVisibility());

        backend.confirmHeldTasks(aid);
        start(DailyBonusActivity.class, null);
        // confirmHeldTasks moves the 30 from hold to balance, so the hold reads "0" and the
        // balance matches the backend's once the reconnect has run.
        await(() -> "0".equals(HttpData.getInstance().getHoldBalance()));
        assertEquals(String.valueOf(backend.getAccount(aid).getBalance()), HttpData.getInstance().getBalance());
        List<Account.HistoryEntry> history = backend.getAccount(aid).getHistory();
        // Task 101 was the only task on hold, so its pay entry (action 6) is the newest entry in
        // the history.
        assertEquals(ActionHistoryConstants.ACTION_PAY_TASKS, history.get(history.size() - 1).action);
    }

    @Test
    public void backendDownShowsTheErrorAndATapRetries() {
        // Nothing listens on port 1 of the loopback address, so the connect fails and the loading
        // screen enters its error state.
        System.setProperty("server.url", "http://127.0.0.1:1");
        LoadingActivity loading = start(LoadingActivity.class, null);
        await(() -> LoadingActivityTemplate.IS_ERROR);

        // The URL is set back before the tap so that the retry reaches the backend.
        System.setProperty("server.url", backend.getUrl());
        loading.findViewById(R.id.main).performClick();
        await(() -> loading.findViewById(R.id.btn_loading_start).isShown());
        // IS_ERROR is a static flag; the successful retry must have cleared it, not only shown the
        // start button.
        assertTrue(!LoadingActivityTemplate.IS_ERROR);

        // a page made from its position alone shows, with no image
        WelcomeFragment page = WelcomeFragment.newInstance(1);
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        loading.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        assertNull(((ImageView) page.getView().findViewById(R.id.img_logo)).getDrawable());
    }

    @Test
    public void failedReconnectWarnsAndGoesBackToTheStartAndNoConnectionShowsTheToast() {
        startToMain();
        // The app still holds the old session, which the backend no longer knows, so the next
        // reconnect is answered with code 2.
        backend.resetSession(HttpData.getInstance().getAdvertisingId());
        start(DailyBonusActivity.class, null);
        await(() -> warning() != null);
        warning().performClick();
        // Runs the work queued by the click, so the start of LoadingActivity is recorded before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(LoadingActivity.class);

        // With no server at all, opening a screen must show the no-connection toast; the finally
        // block sets the URL back for the tests that follow.
        System.setProperty("server.url", "http://127.0.0.1:1");
        try {
            DailyBonusActivity screen = start(DailyBonusActivity.class, null);
            await(() -> screen.getString(R.string.no_connect_message).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("server.url", backend.getUrl());
        }
    }

    /** The close button of the reconnect warning, once it shows. */
    private static android.widget.Button warning() {
        // Looks through every dialog shown so far. Only a showing AlertDialog whose negative
        // button reads close_app counts, so other dialogs are skipped; await polls this until it
        // stops returning null.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                android.widget.Button close = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                if (close != null && close.getText().toString().equals(dialog.getContext().getString(R.string.close_app))) return close;
            }
        }
        return null;
    }
}
