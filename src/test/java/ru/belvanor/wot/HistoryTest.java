/*
 * Follows a payout through the history screens and checks how history pages load. The first test
 * creates a payout through the app's web helper and sets its status on the backend. It then
 * follows the payout's row from the list into the details screen and through the repeat dialog,
 * down to a second payout. The second test builds details-screen intents with details() and checks
 * which status text, comment and repeat action each action, status and provider gives. The third
 * test fills one day with 45 entries and checks that every refresh requests pages 0, 1 and 2. The
 * helpers read backend records or the view holders the RecyclerView currently has laid out.
 */
package ru.belvanor.wot;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.belvanor.wot.history.PaymentHistoryVH;
import ru.belvanor.wot.history.ShowHistoryActivity;
import ru.belvanor.wot.history.ShowMoreInfoActivity;
import ru.belvanor.wot.partners.Appodeal;
import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import stub.backend.Account;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The history pages and the details of a payout row. */
public class HistoryTest extends AppTestBase {

    @Test
    public void failedPayoutRowOpensDetailsAndRepeats() {
        MainActivity main = startToMain();
        String aid = HttpData.getInstance().getAdvertisingId();
        Account account = backend.getAccount(aid);
        // The 300 covers the 100 payout below, and it is also the balance the refund later brings
        // back.
        backend.correctBalance(aid, 300);
        // Cash-out of "100" with provider 1 and the bare number; the reply is not read, because
        // the next line waits on the backend's payout list instead.
        main.getWebHelper().setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.cashOut("100", 1, "9001234567"));
        // The request runs asynchronously, so the payout must exist on the backend before its
        // status can be set.
        await(() -> payouts(account).size() == 1);
        // Status 3 on this first payout is what makes the history show both the error_payout row
        // and the refunds row checked below.
        backend.setPayoutStatus(payouts(account).get(0).id, 3);

        BonusTest.clickText(main.getWindow().getDecorView(), main.getString(R.string.action_history));
        // The history screen is built from the intent the main screen actually started, so it gets
        // the extras the app sent.
        ShowHistoryActivity history = start(ShowHistoryActivity.class, nextStarted(ShowHistoryActivity.class));
        RecyclerView rv = (RecyclerView) history.findViewById(R.id.rv_history);
        // row() only scans attached children, so this waits until the history reply has arrived
        // and the row is laid out.
        await(() -> row(rv, main.getString(R.string.error_payout)) != null);
        assertNotNull(row(rv, main.getString(R.string.refunds)));
        // Clicking the error row's item starts ShowMoreInfoActivity, which the next line picks up.
        row(rv, main.getString(R.string.error_payout)).rpItem.performClick();

        ShowMoreInfoActivity info = start(ShowMoreInfoActivity.class, nextStarted(ShowMoreInfoActivity.class));
        assertEquals(main.getString(R.string.status_3), BonusTest.text(info, R.id.tv_status));
        assertEquals(main.getString(R.string.comment_status_3), BonusTest.text(info, R.id.tv_comment));
        // the reconnect on resume brought the refund back into the balance
        await(() -> "300".equals(HttpData.getInstance().getBalance()));
        // The repeat only starts once the balance is back at 300, so the second payout of 100 is
        // covered.
        info.findViewById(R.id.tv_repeat).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        // The dialog shows the number with its prefix, while the stored payout details keep the
        // bare number (checked last).
        assertEquals("+79001234567", ((TextView) repeat.findViewById(R.id.tv_details_payment)).getText().toString());
        repeat.findViewById(R.id.btn_reload_payment_ok).performClick();
        // 300 minus the repeated 100 gives 200 once the backend has taken the second payout.
        await(() -> account.getBalance() == 200);
        // Index 1 is the repeated payout, because payouts() keeps the backend's order.
        assertEquals("9001234567", payouts(account).get(1).details);
    }

    @Test
    public void statusGivesTextAndRepeatButton() {
        startToMain();
        // a request row shows its status, never a repeat button
        ShowMoreInfoActivity info = details(2, "3", 1);
        assertEquals(info.getString(R.string.status_3), BonusTest.text(info, R.id.tv_status));
        assertEquals(View.GONE, info.findViewById(R.id.tv_repeat).getVisibility());
        // rejected: status in the shared format, the shared comment, no repeat
        info = details(32, "7", 1);
        assertEquals(String.format(info.getString(R.string.status_format), info.getString(R.string.status_7)), BonusTest.text(info, R.id.tv_status));
        assertEquals(info.getString(R.string.comment_status_6_7_8_9), BonusTest.text(info, R.id.tv_comment));
        assertEquals(View.GONE, info.findViewById(R.id.tv_repeat).getVisibility());
        // paid: repeat the same payout
        info = details(4, "2", 1);
        assertEquals(info.getString(R.string.status_2), BonusTest.text(info, R.id.tv_status));
        info.findViewById(R.id.tv_repeat).performClick();
        // Only the dialog's confirm button is checked; it is not clicked, so nothing is sent here.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_reload_payment_ok));
        // wrong details: change them in the payout dialog
        info = details(32, "10", 1);
        assertEquals(info.getString(R.string.comment_status_10), BonusTest.text(info, R.id.tv_comment));
        assertEquals(info.getString(R.string.change_and_repeat_text), BonusTest.text(info, R.id.tv_repeat));
        info.findViewById(R.id.tv_repeat).performClick();
        // The hint is compared with literal English text, so this assertion depends on the default
        // resources.
        assertEquals("Phone number", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_details)).getText().toString());
        // the payout system is gone: the payout-error dialog
        info = details(32, "3", 99);
        info.findViewById(R.id.tv_repeat).performClick();
        assertEquals(info.getString(R.string.text_dialog_payout_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pagesUntilTheLastPageAndRefreshesFromTheFirst() throws Exception {
        startToMain();
        String aid = HttpData.getInstance().getAdvertisingId();
        ShowHistoryActivity history = start(ShowHistoryActivity.class, null);
        // No entries exist yet, so the empty-history view is shown; later rounds check it hides
        // again.
        await(() -> history.findViewById(R.id.ll_no_history).getVisibility() == View.VISIBLE);

        // 45 entries of one day: pages of 20, 20 and 5 under one date header, an ad row per page when ads are loaded
        for (int i = 1; i <= 45; i++) backend.correctBalance(aid, i);
        RecyclerView rv = (RecyclerView) history.findViewById(R.id.rv_history);
        // Rows are the 45 entries, one date header and one ad row per page (20, 20, 5 gives 3)
        // when native ads are loaded: 49 with ads, 46 without.
        int rows = 45 + 1 + (Appodeal.getNativeAdSize() > 0 ? 3 : 0);
        for (int round = 0; round < 2; round++) {
            // Counting the earlier history requests lets pages() see only the requests of this
            // round.
            int asked = backend.getRequests("/user/history").size();
            // The refresh listener is read from SwipeRefreshLayout's private field to trigger a
            // refresh as a pull would; a rename of that field in the support library breaks this
            // line.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.swipeRefreshLayout)).onRefresh();
            // the user scrolls down until the last page ("e" 1) has come
            await(() -> {
                // Scrolling in 100-pixel steps nears the list end, which loads the next page; the
                // wait ends at the full row count with refreshing over.
                rv.scrollBy(0, 100);
                return rv.getAdapter().getItemCount() == rows && !history.swipeRefreshLayout.isRefreshing();
            });
            // A final long scroll past the last page, then an await that only lets queued work
            // run, so that any extra page request would be caught below.
            rv.scrollBy(0, 10000);
            await(() -> true);
            // Exactly pages 0, 1 and 2 per round: in the second round, a refresh that appended
            // instead of reloading would never reach rows and the wait would time out.
            assertEquals(Arrays.asList("0", "1", "2"), pages(asked));
            assertEquals(View.GONE, history.findViewById(R.id.ll_no_history).getVisibility());
        }
    }

    /**
     * Only action, status and provider vary; id 7, sum "100", details "9001234567" and prefix "+7"
     * are fixed.
     */
    private static ShowMoreInfoActivity details(int action, String status, int providerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMoreInfoActivity.class)
                .putExtra("action", action).putExtra("id", 7).putExtra("sum", "100").putExtra("status", status)
                .putExtra("extraInfo", "9001234567").putExtra("providerPrefix", "+7").putExtra("providerID", providerId);
        return start(ShowMoreInfoActivity.class, intent);
    }

    /**
     * Filters the backend's payouts by account id, keeping the backend's order.
     */
    private static List<BackendServer.Payout> payouts(Account account) {
        List<BackendServer.Payout> result = new ArrayList<>();
        for (BackendServer.Payout payout : backend.getPayouts()) {
            if (payout.accountId == account.getId()) result.add(payout);
        }
        return result;
    }

    /**
     * Reads the "page" parameter of each history request from index from on; from must not exceed
     * the request count or subList throws.
     */
    private static List<String> pages(int from) {
        List<String> pages = new ArrayList<>();
        List<BackendServer.RequestRecord> requests = backend.getRequests("/user/history");
        for (BackendServer.RequestRecord request : requests.subList(from, requests.size())) {
            pages.add(request.params.get("page"));
        }
        return pages;
    }

    /**
     * Matches on the details text of attached PaymentHistoryVH holders only; null means no such
     * row is on screen yet.
     */
    private static PaymentHistoryVH row(RecyclerView rv, String details) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
            if (holder instanceof PaymentHistoryVH && details.equals(((PaymentHistoryVH) holder).tvDetails.getText().toString())) {
                return (PaymentHistoryVH) holder;
            }
        }
        return null;
    }
}
