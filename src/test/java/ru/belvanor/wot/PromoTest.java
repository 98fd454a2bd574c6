package ru.belvanor.wot;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.belvanor.wot.history.ShowHistoryActivity;
import ru.garvezo.protocol.HttpData;
import stub.backend.Account;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the promo screen and the backend's promo code rules. */
public class PromoTest extends AppTestBase {

    @Test
    public void entersTheCodeOfAnotherAccount() {
        startToMain();
        Account sharer = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        MainActivity main = newInstall();
        Account friend = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        int balance = friend.getBalance();

        BonusTest.clickText(main.getWindow().getDecorView(), main.getString(R.string.uia_action_promo));
        PromoActivity promo = start(PromoActivity.class, nextStarted(PromoActivity.class));
        assertTrue(text(promo, R.id.tv_my_promo).contains(friend.getPromoCode()));
        assertTrue(text(promo, R.id.tvCount).contains("0"));

        Dialog dialog = openAddCode(promo);
        send(dialog, sharer.getPromoCode());
        await(() -> !HttpData.getInstance().isCanPromo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
        nextStarted(ShowHistoryActivity.class);
        nextStarted(NotifyActivity.class);
        assertTrue(promo.isFinishing());

        int value = backend.getPromoValue();
        assertEquals(balance + value, friend.getBalance());
        assertEquals(String.valueOf(friend.getBalance()), HttpData.getInstance().getBalance());
        assertEquals(1, sharer.getFriends());
        Account.HistoryEntry last = friend.getHistory().get(friend.getHistory().size() - 1);
        assertEquals(BackendServer.ACTION_PAID_PROMO, last.action);
        assertEquals(String.valueOf(value), last.sum);
    }

    @Test
    public void backendChecksTheCodes() {
        startToMain();
        Account sharer = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        newInstall();
        Account account = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        int balance = account.getBalance();

        // no active promo: the warning with the promo's value, no code dialog
        backend.setPromoActive(false);
        try {
            PromoActivity promo = start(PromoActivity.class, null);
            BonusTest.settle();
            Dialog warning = openAddCode(promo);
            String message = ((TextView) warning.findViewById(android.R.id.message)).getText().toString();
            assertTrue(message.contains(String.valueOf(backend.getPromoValue())));
            assertEquals(null, warning.findViewById(R.id.etAddPromo));
        } finally {
            backend.setPromoActive(true);
        }
        PromoActivity promo = start(PromoActivity.class, null);
        BonusTest.settle();
        Dialog dialog = openAddCode(promo);
        int sent = backend.getRequests("/user/promo").size();
        send(dialog, "");
        // the account's own code and a code no account has are refused
        for (String code : new String[]{account.getPromoCode(), "NO" + account.getPromoCode()}) {
            sendRefused(promo, dialog, code);
        }
        assertEquals(sent + 2, backend.getRequests("/user/promo").size());
        assertEquals(balance, account.getBalance());

        send(dialog, sharer.getPromoCode().toLowerCase());
        await(() -> !HttpData.getInstance().isCanPromo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // once per account: the row is gone, and a second code is refused
        promo = start(PromoActivity.class, null);
        assertEquals(View.GONE, promo.findViewById(R.id.ll_add_code).getVisibility());
        promo.showDialogAddPromo();
        sendRefused(promo, ShadowDialog.getLatestDialog(), sharer.getPromoCode());
        assertEquals(balance + backend.getPromoValue(), account.getBalance());
        assertEquals(1, sharer.getFriends());
    }

    @Test
    public void copiesAndSharesTheCodeAndTheLink() {
        startToMain();
        String code = HttpData.getInstance().getPromo();
        String link = ru.belvanor.wot.utils.BaseUtils.getLinkReferrer(RuntimeEnvironment.getApplication());
        assertTrue(link.contains(code));
        PromoActivity promo = start(PromoActivity.class, null);
        ClipboardManager clipboard = (ClipboardManager) promo.getSystemService(Context.CLIPBOARD_SERVICE);

        promo.findViewById(R.id.btn_promo_copy).performClick();
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(2, nextStarted(NotifyActivity.class).getIntExtra(BaseActivityTemplate.EXTRA_NOTIFY_TYPE, 0));
        promo.findViewById(R.id.btn_referrer_link_copy).performClick();
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(2, nextStarted(NotifyActivity.class).getIntExtra(BaseActivityTemplate.EXTRA_NOTIFY_TYPE, 0));

        // send and the share rows offer the code with the link, or the link alone
        int[] buttons = {R.id.btn_promo_send, R.id.ll_share, R.id.btn_referrer_link_send, R.id.ll_share_link_referrer};
        for (int i = 0; i < buttons.length; i++) {
            promo.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains(link));
            assertEquals(text, i < 2, text.contains(code + " "));
        }
    }

    private static void sendRefused(PromoActivity promo, Dialog dialog, String code) {
        Button ok = (Button) dialog.findViewById(R.id.btnDialogPromoOK);
        send(dialog, code);
        await(() -> ok.getText().toString().equals(promo.getString(R.string.error)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
    }

    private static MainActivity newInstall() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("garvezo cookies", Context.MODE_PRIVATE).edit().clear().commit();
        start(LoadingActivity.class, null);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return start(MainActivity.class, nextStarted(MainActivity.class));
    }

    private static Dialog openAddCode(PromoActivity promo) {
        assertEquals(View.VISIBLE, promo.findViewById(R.id.ll_add_code).getVisibility());
        promo.findViewById(R.id.ll_add_code).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void send(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.etAddPromo)).setText(code);
        dialog.findViewById(R.id.btnDialogPromoOK).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
