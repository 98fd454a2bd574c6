/*
 * Builds and drives a daily-bonus card in a RecyclerView row: five day circles joined by connector
 * views, a claim button, and a hint with a tappable "more info" tooltip for users without VIP
 * status. All state comes from the HttpData singleton: VIP status, the number of days to
 * highlight, whether a claim is allowed, and the two reward arrays. Tapping claim runs a request
 * through the activity's web helper. Its callbacks move the UI onto the main thread: a successful
 * claim writes the returned day back to HttpData, highlights days up to it, swaps the button for
 * the no-bonus block and shows a notification. The context must be a BaseActivity.
 */
package ru.belvanor.wot.bonus;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessLinearLayout;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.GraphicUtils;

public class BonusViewHolderTemplate extends RecyclerView.ViewHolder {

    private LinearLayout llNoBonus;
    private TextView tvGetBonus;
    private TextView[] tvDay;
    private TextView tvHintStatus;
    /**
     * relations[i][j] is the connector between day i and day j; only cells with |i - j| == 1 are
     * filled, and all other cells stay null.
     */
    private View[][] relations;
    private ActionProcessLinearLayout processLinearLayout;
    /**
     * Maps a key of the form "viewId_position" to an open tooltip's id. Clicks are ignored while a
     * key is present, and the key is removed when that tooltip closes, so at most one tooltip per
     * key is open.
     */
    private HashMap<String, Integer> showingTooltip;

    public BonusViewHolderTemplate(final Context context, View v) {
        super(v);

        processLinearLayout = (ActionProcessLinearLayout)v.findViewById(R.id.action_process_ll);

        RelativeLayout rlInactiveDailyBonus = (RelativeLayout)v.findViewById(R.id.rl_container_inactive_daily_bonus);
        ImageView ivStatusSmile = (ImageView)v.findViewById(R.id.ic_smile);
        tvHintStatus = (TextView) v.findViewById(R.id.tv_inactive_daily_bonus);

        showingTooltip = new HashMap<>();
        // VIP users get a crown icon and no inactive-bonus hint; everyone else sees the hint with
        // its clickable "more info" part.
        if (HttpData.getInstance().isVIPStatus()){
            rlInactiveDailyBonus.setVisibility(View.GONE);
            ivStatusSmile.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_crown_vip));
        }else{
            rlInactiveDailyBonus.setVisibility(View.VISIBLE);
            setPartTextViewClickable(context, tvHintStatus);
        }

        // Number of leading day circles to highlight, passed to setVisibilityRelations below.
        int dailyBonus = HttpData.getInstance().getDailyBonus();

        tvDay = new TextView[5];
        int[] idsTextView = {
                R.id.tv_day_one,
                R.id.tv_day_two,
                R.id.tv_day_three,
                R.id.tv_day_four,
                R.id.tv_day_five,
        };
        // Labels each day with its reward, e.g. a reward of 10 gives "+10"; the reward array must
        // hold at least five entries or indexing throws.
        for (int i=0; i<tvDay.length; i++){
            tvDay[i] = (TextView) v.findViewById(idsTextView[i]);
            tvDay[i].setText("+" + HttpData.getInstance().getRewardDailyBonus()[i]);
        }

        relations = new View[5][5];
        // Zeros fill the non-adjacent cells, and the loop below never reads them because it only
        // looks up cells where j is i+1 or i-1.
        int[][] idsRelations = {
                {0, R.id.view_1_2, 0, 0, 0},
                {R.id.view_2_1, 0, R.id.view_2_3, 0, 0},
                {0, R.id.view_3_2, 0, R.id.view_3_4, 0},
                {0, 0, R.id.view_4_3, 0, R.id.view_4_5},
                {0, 0, 0, R.id.view_5_4, 0},
        };
        for (int i=0; i<relations.length; i++){
            for (int j=0; j<relations[i].length; j++){
                if (j == i+1 || j == i-1){
                    relations[i][j] = v.findViewById(idsRelations[i][j]);
                }
            }
        }
        // Must run after tvDay is filled, because it reads tvDay.length and styles tvDay entries.
        setVisibilityRelations(context, dailyBonus);

        llNoBonus = (LinearLayout) v.findViewById(R.id.ll_no_bonus);
        tvGetBonus = (TextView) v.findViewById(R.id.tv_get_bonus);

        // Must come after llNoBonus and tvGetBonus are assigned, since it changes the visibility
        // of both.
        setVisibilityTextView(HttpData.getInstance().isCanDailyBonus());

        ((BaseActivity)context).getPartner(4).showNonRewardedVideo();

        tvGetBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)context).getWebHelper().setHttpResponse(new HttpResponse() {
                    @Override
                    public void onStart() {
                        ((BaseActivity)context).getWebHelper().setHttpResponse(HttpResponse.getEmpty())
                                .run(GarvezoRequest.sendEvent(ActionConstant.CLICK_DAILY_BONUS,
                                        ActionConstant.ACTION_GET,
                                        Constants.ID));
                        ((BaseActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Disabling the button blocks repeat claims while the request is
                                // pending; progress 50 marks "in progress".
                                tvGetBonus.setEnabled(false);
                                processLinearLayout.setProgress(50);
                            }
                        });
                    }

                    @Override
                    public void onError(String message, int code) {
                        ((BaseActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Resets progress to 0 and re-enables the button so the user can
                                // retry; the connection-error path below does the same.
                                processLinearLayout.setProgress(0);
                                tvGetBonus.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String day) {

                        // HttpData is updated before the UI so later binds read the new state. The
                        // returned day must parse as an integer, or Integer.valueOf throws
                        // NumberFormatException.
                        HttpData.getInstance().setCanDailyBonus(false);
                        HttpData.getInstance().setDailyBonus(Integer.valueOf(day));

                        ((BaseActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processLinearLayout.setProgress(100);
                                tvGetBonus.setEnabled(false);
                                // For day "3" this highlights circles 0 to 2 and colours the
                                // connectors between days 0-1 and 1-2 in both directions.
                                setVisibilityRelations(context, Integer.valueOf(day));
                                // canDailyBonus was just set to false, so this shows the no-bonus
                                // block and hides the claim button.
                                setVisibilityTextView(HttpData.getInstance().isCanDailyBonus());
                                // Uses the reward at index day - 1, e.g. day 3 reads index 2; a
                                // day outside 1 to the array length would throw.
                                String description = String.format(context.getResources().getString(R.string.toast_bonus),
                                        HttpData.getInstance().getRewardDailyBonus()[Integer.valueOf(day) - 1],
                                        context.getResources().getString(R.string.currency_in_history));
                                ((BaseActivity)context).showNotifyActivity(context.getString(R.string.success),
                                        description,
                                        Toast.LENGTH_LONG);
                            }
                        });
                    }

                    @Override
                    public void onConnectionError(String message, String url) {
                        ((BaseActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processLinearLayout.setProgress(0);
                                tvGetBonus.setEnabled(true);
                            }
                        });
                    }
                }).run(GarvezoRequest.getDailyBonus());
            }
        });
    }

    /**
     * Shows exactly one of the claim button and the no-bonus block.
     */
    private void setVisibilityTextView(boolean isCanDailyBonus){
        if (isCanDailyBonus){
            llNoBonus.setVisibility(View.GONE);
            tvGetBonus.setVisibility(View.VISIBLE);
        }else{
            llNoBonus.setVisibility(View.VISIBLE);
            tvGetBonus.setVisibility(View.GONE);
        }
    }

    private void setVisibilityRelations(Context context, int dailyBonus){
        // Values of 0 or below, or above five, change nothing. Circles already styled are never
        // reset.
        if (dailyBonus <= 0 || dailyBonus > tvDay.length){
            return;
        }
        // For dailyBonus = 2: i = 0 styles tvDay[0]; i = 1 styles tvDay[1] and colours both
        // relations[1][0] and relations[0][1], since each adjacent pair has a view in each
        // direction.
        for (int i=0; i<dailyBonus; i++){
            setStyleTextView(context, tvDay[i]);
            if (i>0){
                GraphicUtils.setBackgroundView(relations[i][i-1],
                        ContextCompat.getDrawable(context, R.color.accent));
                GraphicUtils.setBackgroundView(relations[i-1][i],
                        ContextCompat.getDrawable(context, R.color.accent));
            }
        }
    }

    /**
     * Turns a day label into the "claimed" look: a 50dp square, the bonus text style, and the
     * circular accent background.
     */
    private void setStyleTextView(Context context, TextView tv){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();

        // Converts 50dp to pixels with the screen density, e.g. 50 × 2.0 = 100 px; the cast
        // truncates any fraction.
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50,
                context.getResources().getDisplayMetrics()
        );
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50,
                context.getResources().getDisplayMetrics()
        );

        params.height = height;
        params.width = width;

        tv.setLayoutParams(params);
        // API 23 and later use setTextAppearance with only a style id; older versions need the
        // overload that also takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAppearance(R.style.TextGettingBonusStyle);
        } else {
            tv.setTextAppearance(context, R.style.TextGettingBonusStyle);
        }
        tv.setBackgroundResource(R.drawable.background_circle_accent);
    }

    private void setPartTextViewClickable(final Context context, TextView textView){
        String hint;
        // Uses the server-provided bonus description when it is non-empty, otherwise the built-in
        // VIP condition text.
        if (!TextUtils.isEmpty(HttpData.getInstance().getBonusDescription())){
            hint = HttpData.getInstance().getBonusDescription();
        }else{
            hint = context.getResources().getString(R.string.vip_status_condition);
        }
        String stringFormat = String.format(
                context.getResources().getString(R.string.bonus_description_format),
                hint,
                context.getString(R.string.action_more_info));
        SpannableString spannableString = new SpannableString(stringFormat);

        // Span bounds come from the first place the "more info" text appears in the formatted
        // string, so they cover that text only if the format places it there and the hint doesn't
        // contain it earlier.
        int startPos = stringFormat.indexOf(context.getString(R.string.action_more_info));
        int length = context.getString(R.string.action_more_info).length();

        spannableString.setSpan(new UnderlineSpan(), startPos, startPos + length, 0);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The key uses position 0, matching the key that createTooltip's close callback
                // builds for position 0.
                String viewID = tvHintStatus.getId()+"_0";
                if (!showingTooltip.containsKey(viewID)) {
                    Tooltip.TooltipView tooltipView = createTooltip(context, tvHintStatus, 0);
                    showingTooltip.put(viewID, tooltipView.getTooltipId());
                    tooltipView.show();
                }
            }
        };

        spannableString.setSpan(clickableSpan, startPos, startPos + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fills the tooltip text with five reward and currency pairs, so the inactive reward array
     * needs at least five entries.
     */
    private Tooltip.TooltipView createTooltip(final Context context, final View view, final int position){
        String hint = String.format(context.getString(R.string.inactive_bonus_hint_tooltip),
                    HttpData.getInstance().getRewardInactiveDailyBonus()[0], context.getString(R.string.currency_in_history),
                    HttpData.getInstance().getRewardInactiveDailyBonus()[1], context.getString(R.string.currency_in_history),
                    HttpData.getInstance().getRewardInactiveDailyBonus()[2], context.getString(R.string.currency_in_history),
                    HttpData.getInstance().getRewardInactiveDailyBonus()[3], context.getString(R.string.currency_in_history),
                    HttpData.getInstance().getRewardInactiveDailyBonus()[4], context.getString(R.string.currency_in_history)
                    );
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The tooltip is anchored below the view and closes on a touch inside it or after 5 × 1000
        // = 5000 ms. Its width is capped at half the screen, e.g. 540 px on a 1080 px wide
        // display.
        Tooltip.TooltipView tooltipView = Tooltip.make(
                context,
                new Tooltip.Builder()
                        .anchor(view, Tooltip.Gravity.BOTTOM)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 5 * 1000L)
                        .text((hint))
                        .withArrow(true)
                        .withOverlay(false)
                        .maxWidth((metrics.widthPixels / 2))
                        .withCallback(new Tooltip.Callback() {
                            @Override
                            public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean b, boolean b1) {
                                // Removes this tooltip's key so the next click can open it again.
                                // The removal goes through the iterator to avoid
                                // ConcurrentModificationException.
                                Iterator<Map.Entry<String, Integer>> it = showingTooltip.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, Integer> pair = it.next();
                                    if (pair.getKey().equals(view.getId()+"_"+position)) {
                                        it.remove();
                                    }
                                }
                            }

                            // Left empty: failing, showing and hiding a tooltip do not change
                            // showingTooltip.
                            @Override
                            public void onTooltipFailed(Tooltip.TooltipView tooltipView) {
                            }

                            @Override
                            public void onTooltipShown(Tooltip.TooltipView tooltipView) {
                            }

                            @Override
                            public void onTooltipHidden(Tooltip.TooltipView tooltipView) {
                            }
                        })
                        .build()
        );
        return tooltipView;
    }
}
