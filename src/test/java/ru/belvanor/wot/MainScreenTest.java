/*
 * Drives MainActivity: the agreement dialog with its rows and buttons, the action cards and the
 * task rows. The action cards either start a screen or open a dialog. Each task row's click is
 * routed by the task's purpose. tasks() scrolls the list to the tasks card and waits for its rows,
 * and row() finds a row by its name text. Accepting the agreement writes a shared-preferences
 * flag, which a later MainActivity in the same test reads. The last test also checks that a task's
 * purpose tooltip is not opened twice while it shows.
 */
package ru.belvanor.wot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import ru.belvanor.wot.history.ShowHistoryActivity;
import ru.belvanor.wot.utils.SharedPreferencesConstant;
import ru.garvezo.protocol.HttpData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's actions and tasks cards, the agreement, and the task rows' purposes. */
public class MainScreenTest extends AppTestBase {

    /** The task rows once the backend's tasks are in (the card is scrolled into view first). */
    private static ViewGroup tasks(MainActivity main) {
        ((RecyclerView) main.findViewById(R.id.recycler_view)).scrollToPosition(1);
        // The container may not exist until the card is bound, so null is checked before its
        // children are counted.
        await(() -> main.findViewById(R.id.container_tasks) != null
                && ((ViewGroup) main.findViewById(R.id.container_tasks)).getChildCount() > 0);
        return main.findViewById(R.id.container_tasks);
    }

    /**
     * Children without a tv_name_task view, such as an ad row, are skipped; null means no row has
     * that name.
     */
    private static View row(ViewGroup tasks, String name) {
        for (int i = 0; i < tasks.getChildCount(); i++) {
            TextView tvName = tasks.getChildAt(i).findViewById(R.id.tv_name_task);
            if (tvName != null && tvName.getText().toString().equals(name)) return tasks.getChildAt(i);
        }
        return null;
    }

    @Test
    public void mainScreenShowsActionsAndTasksAndTheAgreementUntilAccepted() {
        MainActivity main = startToMain();
        // The agreement is shown on the first start of the main screen.
        AlertDialog agreement = (AlertDialog) showing(R.id.rv_agreements);
        ((RecyclerView) agreement.findViewById(R.id.rv_agreements)).getChildAt(0).performClick();
        // The first agreement row opens the general policies page in WebViewActivity.
        assertEquals(backend.getUrl() + "/policies", nextStarted(WebViewActivity.class).getStringExtra(WebViewActivity.KEY_URL));
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's dismissal and the preference write run before the checks.
        idle();
        assertFalse(agreement.isShowing());
        // The read defaults to true, so false proves the flag was written.
        assertFalse(main.getSharedPreferences(SharedPreferencesConstant.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(SharedPreferencesConstant.SHOW_DIALOG_AGREEMENT, true));

        ViewGroup actions = main.findViewById(R.id.ll_container_actions);
        // One entry per action card by index; the two nulls are actions that open dialogs, checked
        // after the loop, rather than starting a screen.
        Class<?>[] screens = {null, DailyBonusActivity.class, ShowHistoryActivity.class, null, PromoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            actions.getChildAt(i).findViewById(R.id.rl_action).performClick();
            idle();
            // Taking each started intent here keeps the next pass from seeing an earlier one.
            if (screens[i] != null) nextStarted(screens[i]);
        }
        assertNotNull(showing(R.id.rv_partners));
        assertNotNull(showing(R.id.tv_hint_details)); // cash out

        ViewGroup tasks = tasks(main);
        // Tasks with purpose 4 are skipped because they are not shown under their name.
        for (stub.backend.BackendServer.Task task : backend.getTasks()) {
            if (task.purpose != 4) assertNotNull(task.name, row(tasks, task.name));
        }

        // accepted: a new main screen does not ask again
        start(MainActivity.class, null);
        // A new main screen reads the stored flag and shows no agreement.
        assertNull(showing(R.id.rv_agreements));
    }

    @Test
    public void agreementDeclineClosesTheScreenAndItsPrivacyRowOpensThePolicy() {
        MainActivity main = startToMain();
        AlertDialog agreement = (AlertDialog) showing(R.id.rv_agreements);
        ((RecyclerView) agreement.findViewById(R.id.rv_agreements)).getChildAt(1).performClick();
        // The second agreement row opens the privacy page.
        Intent page = nextStarted(WebViewActivity.class);
        assertEquals(backend.getUrl() + "/policies/privacy", page.getStringExtra(WebViewActivity.KEY_URL));
        // An empty params map: the privacy page gets no session values.
        assertTrue(((HashMap<?, ?>) page.getSerializableExtra(WebViewActivity.KEY_PARAMS)).isEmpty());

        agreement.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining finishes the main screen.
        assertTrue(main.isFinishing());
        // The flag keeps its default, so the agreement is asked again on the next start.
        assertTrue(main.getSharedPreferences(SharedPreferencesConstant.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(SharedPreferencesConstant.SHOW_DIALOG_AGREEMENT, true));
    }

    @Test
    public void taskRowsRouteByPurposeAndShowTheirTooltipOnceUntilClosed() throws Exception {
        MainActivity main = startToMain();
        ViewGroup tasks = tasks(main);
        HttpData data = HttpData.getInstance();

        // 0 (and 2, same branch): WebViewActivity POSTs the offer and the session to /user/click
        row(tasks, backend.getTask(101).name).findViewById(R.id.rl_task).performClick();
        // Task 101's row starts WebViewActivity with the click URL and its params.
        Intent web = nextStarted(WebViewActivity.class);
        assertEquals(backend.getUrl() + "/user/click", web.getStringExtra(WebViewActivity.KEY_URL));
        HashMap<?, ?> params = (HashMap<?, ?>) web.getSerializableExtra(WebViewActivity.KEY_PARAMS);
        assertEquals("101", params.get("OfferID"));
        assertEquals(data.getSessionId(), params.get("session"));
        // 5: the browser GETs /user/click
        row(tasks, backend.getTask(106).name).findViewById(R.id.rl_task).performClick();
        // The browser intent is implicit, so it is read straight from the application's
        // started-activity queue.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        // The query is stripped to compare the base URL on its own; the parameters are checked one
        // by one below.
        assertEquals(backend.getUrl() + "/user/click", uri.buildUpon().clearQuery().build().toString());
        assertEquals("106", uri.getQueryParameter("OfferID"));
        assertEquals(data.getSessionId(), uri.getQueryParameter("session"));
        // 1: the PC task's screen gets the task as JSON
        row(tasks, backend.getTask(102).name).findViewById(R.id.rl_task).performClick();
        // TASK_INFO holds the task as a JSON string, read back for its id and reward.
        JSONObject pc = new JSONObject(nextStarted(InstructionPCTaskActivity.class).getStringExtra(InstructionPCTaskActivity.TASK_INFO));
        assertEquals(102, pc.getInt(InstructionPCTaskActivity.ID_TASK));
        assertEquals(backend.getTask(102).reward, pc.getInt(InstructionPCTaskActivity.REWARD_TASK));
        // 4: a native-ad row (the stand-in has ads loaded)
        assertNotNull(tasks.findViewById(R.id.ll_item_ad));

        // 3: plays the rewarded video; while it plays none is loaded, so a new main screen has no such row
        row(tasks, backend.getTask(104).name).findViewById(R.id.rl_task).performClick();
        idle();
        android.app.AlertDialog video = ShadowAlertDialog.getLatestAlertDialog();
        // The rewarded video shows as an alert dialog whose message names the placement.
        assertTrue(shadowOf(video).getMessage().toString().contains("rewarded_video"));
        MainActivity second = start(MainActivity.class, null);
        // The second main screen's rows must lack task 104 while the video still plays.
        assertNull(row(tasks(second), backend.getTask(104).name));
        // Closing the video and idling ends playback before the tooltip part.
        video.dismiss();
        idle();

        // tooltip: a second tap does nothing while it shows; once closed a tap shows it again
        View purpose = row(tasks, backend.getTask(101).name).findViewById(R.id.iv_purpose_task);
        purpose.performClick();
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        purpose.performClick();
        // Same instance: the second tap created no new popup.
        assertSame(tooltip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        tooltip.getContentView().performClick();
        // A tap on the tooltip's content closes it.
        assertFalse(tooltip.isShowing());
        purpose.performClick();
        // A different instance proves a fresh tooltip was created after closing.
        assertNotSame(tooltip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
