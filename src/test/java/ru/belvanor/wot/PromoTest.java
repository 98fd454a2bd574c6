/*
 * Uses two accounts: the one startToMain creates shares its code, and newInstall clears the app's
 * stored preferences and cookies so the loading screen signs in as another account. The first test
 * shows the new account's code and zero friends, checks copy and share, then enters the sharer's
 * code. The balance, the friend count and the last history entry then reflect the promo value. The
 * second test checks the backend's rules: inactive promo, empty, own and unknown codes, and a
 * second code after success. openAddCode, send and refused share the dialog steps.
 */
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
import ru.belvanor.wot.utils.BaseUtils;
import ru.garvezo.protocol.HttpData;
import stub.backend.Account;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promo screen (code, copy, share) and the backend's promo code rules. */
public class PromoTest extends AppTestBase {

    @Test
    public void entersTheCodeOfAnotherAccount() {
        startToMain();
        Account sharer = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        // From here HttpData and the backend refer to the new account.
        MainActivity main = newInstall();
        Account account = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        int balance = account.getBalance();
        BonusTest.clickText(main.findViewById(R.id.recycler_view), main.getString(R.string.action_promo));
        PromoActivity promo = start(PromoActivity.class, nextStarted(PromoActivity.class));
        assertTrue(BonusTest.text(promo, R.id.tv_my_promo).contains(account.getPromoCode()));
        // A new account has no friends yet.
        assertTrue(BonusTest.text(promo, R.id.tvCount).contains("0"));
        copiesAndShares(promo, account.getPromoCode());

        Dialog dialog = openAddCode(promo);
        send(dialog, sharer.getPromoCode());
        // isCanPromo turns false once the code is accepted.
        await(() -> !HttpData.getInstance().isCanPromo());
        // Three seconds of looper time let the dialog close and the next screens start; they are
        // taken below in order: history, then the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
        nextStarted(ShowHistoryActivity.class);
        nextStarted(NotifyActivity.class);
        assertTrue(promo.isFinishing());
        int value = backend.getPromoValue();
        // The balance grows by exactly the promo value: a balance of 10 and a value of 50 gives
        // "60".
        assertEquals(String.valueOf(balance + value), HttpData.getInstance().getBalance());
        assertEquals(1, sharer.getFriends());
        Account.HistoryEntry last = account.getHistory().get(account.getHistory().size() - 1);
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
            assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString()
                    .contains(String.valueOf(backend.getPromoValue())));
            // The warning is a plain message dialog, not the code dialog.
            assertNull(warning.findViewById(R.id.etAddPromo));
        } finally {
            backend.setPromoActive(true);
        }
        PromoActivity promo = start(PromoActivity.class, null);
        BonusTest.settle();
        Dialog dialog = openAddCode(promo);
        int sent = backend.getRequests("/user/promo").size();
        // An empty code is refused without a request: only the two refused codes below are
        // counted.
        send(dialog, "");
        // the account's own code and a code no account has are refused
        refused(promo, dialog, account.getPromoCode());
        // Prefixing the own code gives one no account has.
        refused(promo, dialog, "NO" + account.getPromoCode());
        assertEquals(sent + 2, backend.getRequests("/user/promo").size());
        assertEquals(balance, account.getBalance());

        send(dialog, sharer.getPromoCode());
        await(() -> !HttpData.getInstance().isCanPromo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // once per account: the row is gone, and a second code is refused
        promo = start(PromoActivity.class, null);
        assertEquals(View.GONE, promo.findViewById(R.id.ll_add_code).getVisibility());
        promo.showDialogAddPromo();
        refused(promo, ShadowDialog.getLatestDialog(), sharer.getPromoCode());
        // The balance still holds a single promo value, and the sharer still has one friend.
        assertEquals(balance + backend.getPromoValue(), account.getBalance());
        assertEquals(1, sharer.getFriends());
    }

    /** Copy puts the code or the link on the clipboard; send and the share rows offer them. */
    private static void copiesAndShares(PromoActivity promo, String code) {
        // The referral link, which the checks below expect to contain the code.
        String link = BaseUtils.getLinkReferrer(promo);
        ClipboardManager clipboard = (ClipboardManager) promo.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] buttons = {R.id.btn_promo_copy, R.id.btn_referrer_link_copy};
        for (int i = 0; i < buttons.length; i++) {
            promo.findViewById(buttons[i]).performClick();
            // The first button copies the code and the second the link; each copy starts a notice
            // of type 2.
            assertEquals(i == 0 ? code : link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(2, nextStarted(NotifyActivity.class).getIntExtra(BaseActivityTemplate.EXTRA_NOTIFY_TYPE, 0));
        }
        buttons = new int[]{R.id.btn_promo_send, R.id.ll_share, R.id.btn_referrer_link_send, R.id.ll_share_link_referrer};
        for (int i = 0; i < buttons.length; i++) {
            promo.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            // Every share text carries the link, and the link carries the code.
            assertTrue(text, text.contains(link) && link.contains(code));
            // Only the first two buttons, which share the code, have the code followed by a space.
            assertEquals(text, i < 2, text.contains(code + " "));
        }
    }

    private static void refused(PromoActivity promo, Dialog dialog, String code) {
        Button ok = (Button) dialog.findViewById(R.id.btnDialogPromoOK);
        send(dialog, code);
        // A refusal turns the OK button's text into the error string; then two seconds of idle
        // time, after which the dialog must still be open.
        await(() -> ok.getText().toString().equals(promo.getString(R.string.error)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
    }

    /** Another install of the app: a new account. */
    private static MainActivity newInstall() {
        Application app = RuntimeEnvironment.getApplication();
        // Both stored files are cleared so the next start signs in anew.
        app.getSharedPreferences("garvezo", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("garvezo cookies", Context.MODE_PRIVATE).edit().clear().commit();
        start(LoadingActivity.class, null);
        // The loading screen starts the next screen once it is ready.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return start(MainActivity.class, nextStarted(MainActivity.class));
    }

    private static Dialog openAddCode(PromoActivity promo) {
        // Fails early if the add-code row is hidden, before any click.
        assertEquals(View.VISIBLE, promo.findViewById(R.id.ll_add_code).getVisibility());
        promo.findViewById(R.id.ll_add_code).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void send(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.etAddPromo)).setText(code);
        dialog.findViewById(R.id.btnDialogPromoOK).performClick();
    }
}
