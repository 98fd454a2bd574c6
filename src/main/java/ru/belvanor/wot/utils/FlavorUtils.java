package ru.belvanor.wot.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import ru.garvezo.protocol.HttpData;
import ru.belvanor.wot.DailyBonusActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.history.ActionHistoryConstants;
import ru.belvanor.wot.history.PaymentHistoryVH;

/**
 * What differs between the app's flavors: texts, icons and sharing. This is the "vk" flavor.
 */
public class FlavorUtils {

    /**
     * Login type sent with the connect request (HttpData.init).
     */
    private static final int LOGIN_TYPE = 1;

    /**
     * Package of the social network's app that this flavor shares to first.
     */
    private static final String SHARE_PACKAGE = "com.vkontakte.android";

    public static String getServerUrl(Context context) {
        return System.getProperty("server.url", context.getString(R.string.server_url));
    }

    public static int getLoginType() {
        return LOGIN_TYPE;
    }

    // History icons. The payout rows show the payout system's icon when the backend sends one.

    public static Drawable getReferrerIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_history_referrer);
    }

    public static Drawable getJoinFriendIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_history_join_friend);
    }

    public static Drawable getPayTasksIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_history_pay_tasks);
    }

    public static Drawable getPromoIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_history_promo);
    }

    public static Drawable getDayliBonusIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_history_daily_bonus);
    }

    public static Drawable getRepaymentIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_history_repayment);
    }

    public static Drawable getRequestPaymentIcon(Context context, String icon) {
        return getIcon(context, icon, R.drawable.ic_history_payment);
    }

    public static Drawable getRequestPaidIcon(Context context, String icon) {
        return getIcon(context, icon, R.drawable.ic_history_paid);
    }

    public static Drawable getErrorIcon(Context context, String icon) {
        return getIcon(context, icon, R.drawable.ic_history_error);
    }

    private static Drawable getIcon(Context context, String icon, int defaultIcon) {
        Drawable drawable = GraphicUtils.recognitionImage(context, icon, true);
        return (drawable != null) ? drawable : ContextCompat.getDrawable(context, defaultIcon);
    }

    /**
     * Fills a payment row: the details text and the sum, coloured as income or expense by the
     * row's action.
     */
    public static void setSumAndDetails(Context context, PaymentHistoryVH holder, String details, String sum, int action) {
        holder.tvDetails.setText(details);
        holder.tvSum.setText(sum);
        holder.tvSum.setVisibility(TextUtils.isEmpty(sum) ? View.GONE : View.VISIBLE);
        boolean expense = action == ActionHistoryConstants.ACTION_REQUEST_PAYMENT
                || action == ActionHistoryConstants.ACTION_SUB_FROM_SERVER;
        holder.tvSum.setTextColor(ContextCompat.getColor(context, expense ? R.color.sum_outcome : R.color.sum_income));
    }

    /**
     * The arrow is shown on the rows that open details: payout request, paid and payout error.
     */
    public static void setVisibilityArrow(View ivArrowGo, int action) {
        switch (action) {
            case ActionHistoryConstants.ACTION_REQUEST_PAYMENT:
            case ActionHistoryConstants.ACTION_REQUEST_PAID:
            case ActionHistoryConstants.ACTION_ERROR_PAYMENT:
                ivArrowGo.setVisibility(View.VISIBLE);
                break;
            default:
                ivArrowGo.setVisibility(View.GONE);
                break;
        }
    }

    public static void setBaseImageTask(Context context, ImageView imageView) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_task_default));
    }

    /**
     * Header title: the currency's name in the form that fits the balance.
     */
    public static String getTitleText(Context context, String balance) {
        return context.getResources().getQuantityString(R.plurals.title_balance, (int) parseBalance(balance));
    }

    public static String getTextBalance(Context context, String balance) {
        return TextUtils.isEmpty(balance) ? "0" : balance;
    }

    public static String getTextNumberAccount(Context context) {
        return String.format(context.getString(R.string.akk_number_format),
                context.getString(R.string.akk_number_text), HttpData.getInstance().getUserId());
    }

    /**
     * The label is shown while a daily bonus can be claimed; a tap opens the daily bonus screen.
     */
    public static void setVisibilityLabelDailyBonus(final Context context, View label) {
        if (HttpData.getInstance().isCanDailyBonus()) {
            label.setVisibility(View.VISIBLE);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, DailyBonusActivity.class));
                }
            });
        } else {
            label.setVisibility(View.GONE);
            label.setOnClickListener(null);
        }
    }

    /**
     * Shares the promo code, to the social network's app when it is installed.
     */
    public static void sharePromo(Context context) {
        BaseUtils.share(context, BaseUtils.getPromoText(context), SHARE_PACKAGE, ActionConstant.PROMO);
    }

    /**
     * Shares the referrer link, to the social network's app when it is installed.
     */
    public static void shareReferrerLink(Context context) {
        BaseUtils.share(context, BaseUtils.getLinkText(context), SHARE_PACKAGE, ActionConstant.LINK_REFERRER);
    }

    /**
     * The promo text with the code in bold accent colour. The first occurrence of the code is
     * marked; a text without it is returned plain.
     */
    public static CharSequence getFormattingStringPromo(Context context, String text, String promoCode) {
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(promoCode)) {
            int start = text.indexOf(promoCode);
            if (start >= 0) {
                int end = start + promoCode.length();
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.promo_code)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static double parseBalance(String balance) {
        try {
            return Double.parseDouble(balance.trim());
        } catch (RuntimeException e) {
            // null or not a number
            return 0;
        }
    }
}
