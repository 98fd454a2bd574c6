/*
 * Tests the PC task screen, opened with the intent its task row on the main screen started. The
 * first test checks the title, condition and reward texts and sends instructions to a valid email.
 * The backend then holds a record tied to the task, the email and the account, and a success
 * notice follows. The second test tries an empty, a malformed and an unresolvable address; each
 * gives a type-3 notice and no instruction request. send() opens a fresh dialog per call, and
 * notice() takes the next started NotifyActivity intent.
 */
package ru.belvanor.wot;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.garvezo.protocol.HttpData;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The PC task screen and its send-instructions dialog. */
public class PcTaskTest extends AppTestBase {

    @Test
    public void sendsTheInstructionsOfTheTaskTheMainScreenOpens() {
        MainActivity main = startToMain();
        BackendServer.Task task = backend.getTask(102);
        BonusTest.clickTask(main, task.name);
        InstructionPCTaskActivity screen = start(InstructionPCTaskActivity.class, nextStarted(InstructionPCTaskActivity.class));
        assertEquals(task.name, BonusTest.text(screen, R.id.tv_title_pc_task));
        assertEquals(task.condition, BonusTest.text(screen, R.id.tv_condition_pc_task));
        // The reward text is the format string filled with the task's reward and the currency
        // word.
        assertEquals(screen.getString(R.string.get_reward_format, task.reward, screen.getString(R.string.currency_in_history)),
                BonusTest.text(screen, R.id.tv_reward_pc_task));

        // The count taken before sending makes get(sent) this test's own record.
        int sent = backend.getEmails().size();
        Dialog dialog = send(screen, "user@example.com");
        await(() -> backend.getEmails().size() > sent);
        BackendServer.EmailRecord record = backend.getEmails().get(sent);
        assertEquals(task.id, record.taskId);
        assertEquals("user@example.com", record.email);
        assertEquals(backend.getAccount(HttpData.getInstance().getAdvertisingId()).getId(), record.accountId);
        // Two seconds of main-looper time let the delayed dialog close and the success notice run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        // A success notice has type 1, unlike the type 3 used for email errors.
        assertEquals(screen.getString(R.string.link_success_sending), notice(1));
    }

    @Test
    public void checksTheEmailBeforeSending() {
        BonusTest.clickTask(startToMain(), backend.getTask(102).name);
        InstructionPCTaskActivity screen = start(InstructionPCTaskActivity.class, nextStarted(InstructionPCTaskActivity.class));
        // The request count before the attempts shows later that none of the three reached the
        // backend.
        int sent = backend.getRequests("/user/task/instructions").size();
        send(screen, "");
        assertEquals(screen.getString(R.string.empty_email_message), notice(3));
        send(screen, "user@example");
        assertEquals(screen.getString(R.string.error_email), notice(3));
        // well formed, but the DNS stand-in has no MX record for the domain
        send(screen, "user@example.net");
        // The domain lookup is asynchronous, so this waits for the notice to start before reading
        // it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(screen.getString(R.string.error_email), notice(3));
        assertEquals(sent, backend.getRequests("/user/task/instructions").size());
    }

    /**
     * Each call opens a new dialog, types the email and presses send; the dialog is returned so
     * callers can check it.
     */
    private static Dialog send(InstructionPCTaskActivity screen, String email) {
        screen.findViewById(R.id.btn_send_instruction).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email_for_pc_task)).setText(email);
        dialog.findViewById(R.id.btn_send_link).performClick();
        return dialog;
    }

    /** The message of the notice started next, checked against its type. */
    private static String notice(int type) {
        // Fails if the next started activity is not a NotifyActivity with that type; the message
        // is returned for comparison.
        Intent intent = nextStarted(NotifyActivity.class);
        assertEquals(type, intent.getIntExtra(BaseActivityTemplate.EXTRA_NOTIFY_TYPE, 0));
        return intent.getStringExtra(BaseActivityTemplate.EXTRA_NOTIFY_MESSAGE);
    }
}
