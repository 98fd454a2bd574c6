/*
 * Checks cash out against the backend: the main screen's dialog lowering the balance and keeping
 * the details, the check of details for each input type, and the order of refusals with the notice
 * screen's colours. Balances are changed on the backend and reach the app only when MainActivity
 * starts again, so tests restart it and wait for HttpData.getBalance. The cashOut helper checks
 * the notice type and returns its message, so each refusal reads as one assertion.
 */
package ru.belvanor.wot;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.belvanor.wot.dialogs.PaymentDialogs;
import ru.belvanor.wot.utils.IValidate;
import ru.belvanor.wot.utils.Utilit;
import ru.garvezo.protocol.HttpData;
import ru.garvezo.protocol.InputTypeConstant;
import ru.garvezo.protocol.PayoutInfo;
import stub.backend.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cash out and the repeat of a payout; the notice screen. */
public class CashOutTest extends AppTestBase {

    @Test
    public void cashOutFromTheMainScreenLowersTheBalance() {
        startToMain();
        String aid = HttpData.getInstance().getAdvertisingId();
        Account account = backend.getAccount(aid);
        // correctBalance adds to the balance: the new account's 0 becomes 200.
        backend.correctBalance(aid, 200);
        // A new main screen fetches the balance the backend now holds.
        MainActivity main = start(MainActivity.class, null);
        await(() -> "200".equals(HttpData.getInstance().getBalance()));

        BonusTest.clickText(main.getWindow().getDecorView(), main.getString(R.string.action_cash_out));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the first payout system: phone, prefix "+7", minimum 50, course 1 RUB
        assertEquals("200", text(dialog, R.id.etSumOut));
        // With course 1, 200 of the balance estimates as 200 RUB.
        assertEquals(estimate(main, 200, "RUB"), text(dialog, R.id.tv_count_currency));
        ((TextView) dialog.findViewById(R.id.etDetailsOut)).setText("9001234567");
        // The field prepends the payout system's "+7" prefix to the typed digits.
        assertEquals("+79001234567", text(dialog, R.id.etDetailsOut));
        ((TextView) dialog.findViewById(R.id.etSumOut)).setText("60");
        assertEquals(estimate(main, 60, "RUB"), text(dialog, R.id.tv_count_currency));
        dialog.findViewById(R.id.btnDialogOutOK).performClick();

        // 200 - 60 = 140 once the backend has processed the request.
        await(() -> account.getBalance() == 140);
        Account.HistoryEntry request = account.getHistory().get(account.getHistory().size() - 1);
        // The backend's last history entry has action 2, sum 60 and the details without the
        // prefix.
        assertEquals(2 + " 60 9001234567", request.action + " " + request.sum + " " + request.extra);
        // Two seconds of looper time pass before the notice intent is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NotifyActivity notice = start(NotifyActivity.class, nextStarted(NotifyActivity.class));
        assertEquals(main.getString(R.string.success), ((TextView) notice.findViewById(R.id.tv_notify_title)).getText().toString());
        assertEquals(main.getString(R.string.request_accepted), ((TextView) notice.findViewById(R.id.tv_notify_message)).getText().toString());
        notice.findViewById(R.id.btn_notify_close).performClick();
        assertTrue(notice.isFinishing());

        // the next dialog restores the details with the prefix
        PaymentDialogs.showDialogOutMoney(main);
        // The details come back from the last payout, prefix included.
        assertEquals("+79001234567", text(ShadowDialog.getLatestDialog(), R.id.etDetailsOut));
    }

    @Test
    public void validatesDetailsByInputType() {
        // Each row is an input type code, the details and the callback expected for them.
        Object[][] cases = {
                {InputTypeConstant.PHONE_FULL, "9001234567", "success"}, {InputTypeConstant.PHONE_FULL, "900123456", "error"},
                {InputTypeConstant.PHONE_FULL, "90012345678901", "error"}, {InputTypeConstant.PHONE_ONLY_RUS, "900-1234567", "error"},
                {InputTypeConstant.WMR, "123456789012", "success"}, {InputTypeConstant.VK, "id12345", "error"},
                {InputTypeConstant.INPUT_TYPE_STEAM, "steam_user1", "success"}, {InputTypeConstant.INPUT_TYPE_STEAM, "steam user", "error"},
                {InputTypeConstant.INPUT_TYPE_OKI, "ok.login", "success"}, {InputTypeConstant.INPUT_TYPE_OKI, "okl", "error"},
                {InputTypeConstant.LOGIN, "any login", "success"}, {InputTypeConstant.TEXT_ANY, "", "empty"},
                // EMAIL maps to the email check (its form and MX branches are covered by PcTaskTest)
                {InputTypeConstant.EMAIL, "me@example", "error"},
        };
        for (Object[] c : cases) {
            // A one-element array lets the anonymous callbacks write the result.
            String[] seen = {null};
            Utilit.isDataValid((String) c[1], InputTypeConstant.getInputType((Integer) c[0]), new IValidate() {
                public void onStart() { }
                public void onEmptyData() { seen[0] = "empty"; }
                public void onSuccess() { seen[0] = "success"; }
                public void onError() { seen[0] = "error"; }
            });
            // The callback may come after the call returns, so the loop waits for it before
            // comparing.
            await(() -> seen[0] != null);
            // The message names the failing details and type.
            assertEquals(c[1] + " of type " + c[0], c[2], seen[0]);
        }
    }

    @Test
    public void checksTheMinimumBeforeTheBalanceAndShowsTheNotices() {
        MainActivity main = startToMain();
        String aid = HttpData.getInstance().getAdvertisingId();
        // web wallet: prefix "R", numbers only, minimum 100; the new account has nothing
        PayoutInfo wallet = HttpData.getInstance().getPayoutInfoArray().get(2);
        assertEquals(100, wallet.getMinimalSumOut());
        // 90 is under the minimum of 100, so that refusal comes before the balance check.
        assertEquals(main.getString(R.string.min_sum_out) + "100" + main.getString(R.string.currency_in_history), cashOut(main, wallet, "90", 3));
        // 150 passes the minimum, but the new account has 0.
        assertEquals(main.getString(R.string.not_enough_money), cashOut(main, wallet, "150", 3));
        // a sum that is no whole number: the estimate stays, the invalid-data notice
        assertEquals(main.getString(R.string.error_email), cashOut(main, wallet, ".", 3));
        // the e-mail wallet's details field takes text, with the e-mail keyboard
        PaymentDialogs.showDialogOutMoney(main, HttpData.getInstance().getPayoutInfoArray().get(1));
        // The details field gets the combined flags, not a bare text class.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etDetailsOut)).getInputType());

        // the balance the app holds is out of date: the backend refuses, the error notice
        backend.correctBalance(aid, 150);
        MainActivity again = start(MainActivity.class, null);
        await(() -> "150".equals(HttpData.getInstance().getBalance()));
        // The backend now holds 50 while the app still shows 150, so 120 passes the app's checks
        // and the backend refuses it.
        backend.correctBalance(aid, -100);
        assertEquals(main.getString(R.string.error_try_again), cashOut(again, wallet, "120", 3));
        // no connection
        System.setProperty("server.url", "http://127.0.0.1:1");
        try {
            assertEquals(main.getString(R.string.no_connect_message), cashOut(again, wallet, "120", 4));
        } finally {
            System.setProperty("server.url", backend.getUrl());
        }
        // Neither refused cash out changed the balance: 150 - 100 = 50.
        assertEquals(50, backend.getAccount(aid).getBalance());

        // the notice screen's style by type (type 1 is also the Toast.LENGTH_LONG the bonus passes)
        int[][] styles = {{1, R.color.notify_success}, {2, R.color.notify_copied}, {3, R.color.notify_error},
                {4, R.color.notify_no_connection}};
        // Each notice type must give its own header colour.
        for (int[] style : styles) {
            main.showNotifyActivity("title", "message", style[0]);
            NotifyActivity notice = start(NotifyActivity.class, nextStarted(NotifyActivity.class));
            assertEquals(ContextCompat.getColor(main, style[1]),
                    ((ColorDrawable) notice.findViewById(R.id.ll_notify_header).getBackground()).getColor());
        }
    }

    /** Cashes out the sum to the wallet with the details "R123456789012"; answers the notice's message. */
    private static String cashOut(MainActivity main, PayoutInfo wallet, String sum, int type) {
        // Opens the dialog for this wallet instead of the first payout system.
        PaymentDialogs.showDialogOutMoney(main, wallet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etDetailsOut)).setText("123456789012");
        ((TextView) dialog.findViewById(R.id.etSumOut)).setText(sum);
        dialog.findViewById(R.id.btnDialogOutOK).performClick();
        // Any recorded activity start ends the wait, since the notice comes after an asynchronous
        // answer.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent notice = nextStarted(NotifyActivity.class);
        assertEquals(type, notice.getIntExtra(BaseActivityTemplate.EXTRA_NOTIFY_TYPE, 0));
        // Dismissed so it is no longer showing when the next call opens another.
        dialog.dismiss();
        return notice.getStringExtra(BaseActivityTemplate.EXTRA_NOTIFY_MESSAGE);
    }

    private static String estimate(MainActivity main, int count, String currency) {
        // The format takes the count first, then the currency.
        return String.format(main.getString(R.string.count_final_currency_format), count, currency);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
