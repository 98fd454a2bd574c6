package ru.belvanor.wot;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.garvezo.protocol.HttpData;
import stub.backend.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the daily bonus screen. */
public class BonusTest extends AppTestBase {

    private static final int[] DAYS = {R.id.tv_day_one, R.id.tv_day_two, R.id.tv_day_three, R.id.tv_day_four, R.id.tv_day_five};
    private static final int[] LINKS = {R.id.view_1_2, R.id.view_2_1, R.id.view_2_3, R.id.view_3_2, R.id.view_3_4,
            R.id.view_4_3, R.id.view_4_5, R.id.view_5_4};

    @Test
    public void claimsTheBonusFromTheMainScreen() {
        MainActivity main = startToMain();
        Account account = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        int balance = account.getBalance();
        // the header's label and the main screen's action both open the screen
        main.findViewById(R.id.tv_template_daily_bonus).performClick();
        nextStarted(DailyBonusActivity.class);
        clickText(main.getWindow().getDecorView(), main.getString(R.string.uia_action_bonus));
        DailyBonusActivity bonus = start(DailyBonusActivity.class, nextStarted(DailyBonusActivity.class));

        int[] rewards = backend.getBonusRewards();
        for (int i = 0; i < 5; i++) {
            assertEquals("+" + rewards[i], text(bonus, DAYS[i]));
        }
        assertEquals(0, highlighted(bonus));
        assertEquals(View.GONE, bonus.findViewById(R.id.ll_no_bonus).getVisibility());
        // not VIP: the hint's "more info" opens the tooltip with the inactive rewards
        TextView hint = (TextView) bonus.findViewById(R.id.tv_inactive_daily_bonus);
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        bonus.findViewById(R.id.tv_get_bonus).performClick();
        await(() -> bonus.findViewById(R.id.ll_no_bonus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bonus.findViewById(R.id.tv_get_bonus).getVisibility());
        assertEquals(1, highlighted(bonus));
        assertEquals(1, account.getBonusDay());
        assertEquals(balance + rewards[0], account.getBalance());
        Intent notice = nextStarted(NotifyActivity.class);
        assertTrue(notice.getStringExtra(BaseActivityTemplate.EXTRA_NOTIFY_MESSAGE).contains(String.valueOf(rewards[0])));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Days shown as reached; checks that exactly the links between them are coloured. */
    private static int highlighted(DailyBonusActivity bonus) {
        int accent = ContextCompat.getColor(bonus, R.color.accent);
        int days = 0;
        for (int id : DAYS) {
            if (bonus.findViewById(id).getLayoutParams().width == Math.round(50 * bonus.getResources().getDisplayMetrics().density)) {
                days++;
            }
        }
        int links = 0;
        for (int id : LINKS) {
            View link = bonus.findViewById(id);
            if (link.getBackground() instanceof ColorDrawable && ((ColorDrawable) link.getBackground()).getColor() == accent) {
                links++;
            }
        }
        assertEquals(Math.max(0, days - 1) * 2, links);
        return days;
    }

    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.hasOnClickListeners()) {
                clickable = (View) clickable.getParent();
            }
            clickable.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
