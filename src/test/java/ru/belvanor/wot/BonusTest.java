/*
 * Drives the daily bonus screen against the backend: opening it, the reward row, the tooltip for
 * users without VIP, claiming a day and the highlight bounds. Backend state (balance, bonus day,
 * VIP) is read and set through the shared backend, while HttpData holds the app's side. The static
 * helpers find views by text, click them and wait for the progress dialog to close; CashOutTest
 * also calls them, so changing them changes those tests too.
 */
package ru.belvanor.wot;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.garvezo.protocol.HttpData;
import stub.backend.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The daily bonus screen; view helpers that the other screen tests share. */
public class BonusTest extends AppTestBase {

    /**
     * The order matters: index i is day i+1, and highlighted relies on it to check that reached
     * days come first.
     */
    private static final int[] DAYS = {R.id.tv_day_one, R.id.tv_day_two, R.id.tv_day_three, R.id.tv_day_four, R.id.tv_day_five};
    /**
     * Two link views per gap between neighbouring days, so n reached days colour 2*(n-1) links;
     * three days colour four.
     */
    private static final int[] LINKS = {R.id.view_1_2, R.id.view_2_1, R.id.view_2_3, R.id.view_3_2, R.id.view_3_4,
            R.id.view_4_3, R.id.view_4_5, R.id.view_5_4};

    @Test
    public void claimsTheBonusFromTheMainScreen() {
        MainActivity main = startToMain();
        // The account is found by the advertising id the app received, which ties the app's
        // HttpData to the backend's record.
        Account account = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        int balance = account.getBalance();
        // the header's label and the main screen's action both open the screen
        main.findViewById(R.id.tv_template_daily_bonus).performClick();
        // Only the header's intent is checked; the screen actually built comes from the list
        // action below, so both intents are consumed in this order.
        nextStarted(DailyBonusActivity.class);
        clickText(main.findViewById(R.id.recycler_view), main.getString(R.string.action_bonus));
        DailyBonusActivity bonus = start(DailyBonusActivity.class, nextStarted(DailyBonusActivity.class));
        int[] rewards = backend.getBonusRewards();
        for (int i = 0; i < 5; i++) {
            // Each label is the backend reward with a plus sign; a reward of 10 shows as "+10".
            assertEquals("+" + rewards[i], text(bonus, DAYS[i]));
        }
        // A new account has reached no day yet.
        assertEquals(0, highlighted(bonus));

        // not VIP: "more info" opens the tooltip of the inactive rewards, one at a time
        TextView hint = (TextView) bonus.findViewById(R.id.tv_inactive_daily_bonus);
        // The first clickable span in the hint is the link that opens the tooltip.
        ClickableSpan moreInfo = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0];
        moreInfo.onClick(hint);
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] low = HttpData.getInstance().getRewardInactiveDailyBonus();
        String currency = bonus.getString(R.string.currency_in_history);
        // The tooltip text is built from the five inactive rewards HttpData holds, each followed
        // by the currency.
        assertNotNull(findText(tooltip.getContentView(), bonus.getString(R.string.inactive_bonus_hint_tooltip,
                low[0], currency, low[1], currency, low[2], currency, low[3], currency, low[4], currency)));
        moreInfo.onClick(hint);
        // A second tap while the tooltip is up yields no new popup.
        assertSame(tooltip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // After five seconds of looper time, the third tap must create a different popup window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        moreInfo.onClick(hint);
        assertNotSame(tooltip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        bonus.findViewById(R.id.tv_get_bonus).performClick();
        // The claim answers off the main thread, so this waits for the no-bonus view instead of
        // asserting at once.
        await(() -> bonus.findViewById(R.id.ll_no_bonus).isShown());
        assertEquals(View.GONE, bonus.findViewById(R.id.tv_get_bonus).getVisibility());
        assertEquals(1, highlighted(bonus));
        assertEquals(1, account.getBonusDay());
        // The balance grows by exactly the first day's reward.
        assertEquals(balance + rewards[0], account.getBalance());
        assertEquals(bonus.getString(R.string.toast_bonus, rewards[0], currency),
                nextStarted(NotifyActivity.class).getStringExtra(BaseActivityTemplate.EXTRA_NOTIFY_MESSAGE));
    }

    @Test
    public void highlightsTheStreakWithinItsBounds() {
        startToMain();
        // The reconnect of the new main screen must answer before the bonus day is set below.
        settle();
        // VIP is changed only on the backend; the app learns of it on a later reconnect.
        backend.setVip(HttpData.getInstance().getAdvertisingId(), true);
        // a full streak, then a value outside 1..5 that leaves the row as it is
        int[] days = {5, 6};
        int[] shown = {5, 0};
        for (int i = 0; i < days.length; i++) {
            // The app-side day is written directly, and each new screen reads it as it starts.
            HttpData.getInstance().setDailyBonus(days[i]);
            assertEquals(shown[i], highlighted(start(DailyBonusActivity.class, null)));
            // Each screen's reconnect is awaited before the next value is written.
            settle();
        }
        // the reconnect brought VIP: the crown, no inactive-bonus hint
        DailyBonusActivity bonus = start(DailyBonusActivity.class, null);
        assertEquals(View.GONE, bonus.findViewById(R.id.rl_container_inactive_daily_bonus).getVisibility());
        // getCreatedFromResId gives the resource the crown drawable was loaded from.
        assertEquals(R.drawable.ic_crown_vip, shadowOf(((ImageView) bonus.findViewById(R.id.ic_smile)).getDrawable()).getCreatedFromResId());
    }

    /** Days shown as reached (the first ones only); checks that exactly the links between them are coloured. */
    private static int highlighted(DailyBonusActivity bonus) {
        int days = 0;
        for (int i = 0; i < DAYS.length; i++) {
            // A day counts as reached when its width equals 50 dp in pixels; at density 2 that is
            // 100 px.
            if (bonus.findViewById(DAYS[i]).getLayoutParams().width == Math.round(50 * bonus.getResources().getDisplayMetrics().density)) {
                // days++ equals i only while every earlier day was reached, so a gap in the row
                // fails here.
                assertEquals("days reached in order", i, days++);
            }
        }
        int links = 0;
        for (int id : LINKS) {
            if (((ColorDrawable) bonus.findViewById(id).getBackground()).getColor() == ContextCompat.getColor(bonus, R.color.accent)) {
                links++;
            }
        }
        // Math.max keeps zero reached days at zero links instead of -2.
        assertEquals(Math.max(0, days - 1) * 2, links);
        return days;
    }

    /** Waits until the reconnect of the screen just started has answered. */
    static void settle() {
        await(() -> {
            // Any showing dialog with the progress bar means the request is still open.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.progress_dialog_bar) != null) return false;
            }
            return true;
        });
    }

    /** Taps the main screen's row of the task once the tasks have come. */
    static void clickTask(MainActivity main, String name) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        await(() -> {
            // Scrolling each round makes the list bind the row, since it only creates views for
            // positions it shows.
            list.scrollToPosition(1);
            return findText(list, name) != null;
        });
        clickText(list, name);
    }

    /** Clicks the nearest clickable view holding the text. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        // Climbs from the text to its ancestors until one has a click listener; text that is not
        // found leaves view null and throws here.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View findText(View view, String text) {
        // Matches the whole text exactly, depth first, and returns the first match in child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
