package ru.belvanor.wot;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.garvezo.protocol.HttpData;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the PC task screen and its send-instructions dialog. */
public class PcTaskTest extends AppTestBase {

    @Test
    public void sendsTheInstructionsOfTheTaskTheMainScreenOpens() {
        MainActivity main = startToMain();
        BackendServer.Task task = backend.getTask(102);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        await(() -> {
            list.scrollToPosition(1);
            return BonusTest.findText(list, task.name) != null;
        });
        BonusTest.clickText(main.getWindow().getDecorView(), task.name);
        InstructionPCTaskActivity screen = start(InstructionPCTaskActivity.class, nextStarted(InstructionPCTaskActivity.class));
        assertEquals(task.name, text(screen, R.id.tv_title_pc_task));
        assertEquals(task.condition, text(screen, R.id.tv_condition_pc_task));
        assertEquals(screen.getString(R.string.get_reward_format, task.reward, screen.getString(R.string.currency_in_history)),
                text(screen, R.id.tv_reward_pc_task));

        int sent = backend.getEmails().size();
        Dialog dialog = send(screen, "user@example.com");
        await(() -> backend.getEmails().size() > sent);
        BackendServer.EmailRecord record = backend.getEmails().get(sent);
        assertEquals(task.id, record.taskId);
        assertEquals("user@example.com", record.email);
        assertEquals(backend.getAccount(HttpData.getInstance().getAdvertisingId()).getId(), record.accountId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertEquals(screen.getString(R.string.link_success_sending), notice(1));
    }

    @Test
    public void checksTheEmailBeforeSending() {
        startToMain();
        InstructionPCTaskActivity screen = open(backend.getTask(102));
        int sent = backend.getRequests("/user/task/instructions").size();
        send(screen, "");
        assertEquals(screen.getString(R.string.empty_email_message), notice(3));
        send(screen, "user@example");
        assertEquals(screen.getString(R.string.error_email), notice(3));
        // well formed, but the DNS stand-in has no MX record for the domain
        send(screen, "user@example.net");
        awaitStarted();
        assertEquals(screen.getString(R.string.error_email), notice(3));
        assertEquals(sent, backend.getRequests("/user/task/instructions").size());

        // the backend refuses instructions of a task that is no PC task
        screen = open(backend.getTask(101));
        int emails = backend.getEmails().size();
        send(screen, "user@example.com");
        awaitStarted();
        assertEquals(screen.getString(R.string.error_try_again), notice(3));
        assertEquals(emails, backend.getEmails().size());
    }

    /** Opens the screen with the task packed as the main screen packs it. */
    private static InstructionPCTaskActivity open(BackendServer.Task task) {
        Application app = RuntimeEnvironment.getApplication();
        String info = app.getString(R.string.format_info_task, InstructionPCTaskActivity.TITLE_TASK, task.name,
                InstructionPCTaskActivity.ID_TASK, task.id, InstructionPCTaskActivity.ICON_TASK, task.icon,
                InstructionPCTaskActivity.CONDITION_TASK, task.condition, InstructionPCTaskActivity.REWARD_TASK, task.reward);
        return start(InstructionPCTaskActivity.class, new Intent(app, InstructionPCTaskActivity.class)
                .putExtra(InstructionPCTaskActivity.TASK_INFO, info));
    }

    private static void awaitStarted() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private static Dialog send(InstructionPCTaskActivity screen, String email) {
        screen.findViewById(R.id.btn_send_instruction).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email_for_pc_task)).setText(email);
        dialog.findViewById(R.id.btn_send_link).performClick();
        return dialog;
    }

    /** The message of the notice started next, checked against its type. */
    private static String notice(int type) {
        Intent intent = nextStarted(NotifyActivity.class);
        assertEquals(type, intent.getIntExtra(BaseActivityTemplate.EXTRA_NOTIFY_TYPE, 0));
        return intent.getStringExtra(BaseActivityTemplate.EXTRA_NOTIFY_MESSAGE);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
