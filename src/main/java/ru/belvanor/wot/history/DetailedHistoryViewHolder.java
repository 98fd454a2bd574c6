/*
 * Fills one detail card for a payout history entry from the extras of the hosting activity's
 * intent rather than from an adapter bind, so the context passed in must be a BaseActivity started
 * with those extras. The constructor reads the extras, writes the shared info line, and then picks
 * the card's texts by action code. For payout requests, failed payouts and paid requests,
 * setStatusAndComment maps the status string to display text and records statusCode. For failed
 * and paid payouts, setRepeatSettings then reads that code to decide whether a repeat button
 * appears and which dialog it opens. Before any dialog opens, it checks that the provider is in
 * HttpData's payout list.
 */
package ru.belvanor.wot.history;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garvezo.protocol.HttpData;
import ru.garvezo.protocol.PayoutInfo;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.dialogs.PaymentDialogs;
import ru.belvanor.wot.utils.Constants;

/**
 * Класс отвечает за просмотр расширеной информации по выводам
 */

//При изменении надо учесть расширенную инфо
public class DetailedHistoryViewHolder extends RecyclerView.ViewHolder {

    private TextView tvComment;
    private TextView tvStatusPayment;
    /**
     * The provider, requisites, sum and extra info are kept in fields because the repeat click
     * listeners read them later, long after the constructor returns.
     */
    private String providerPrefix;
    private String userRequisites;
    private String sum;
    private String extraInfo;
    private int providerID;
    /**
     * Set only by setStatusAndComment; it stays 0 when the status matches none of its cases.
     */
    private int statusCode;
    private Context context;

    public DetailedHistoryViewHolder(final Context context, View itemView) {
        super(itemView);
        this.context = context;
        final TextView tvIdCashout = (TextView) itemView.findViewById(R.id.tv_id_item_history);
        final TextView tvDetailsPayment = (TextView) itemView.findViewById(R.id.tv_details_item_history);
        final TextView tvSumPayment = (TextView) itemView.findViewById(R.id.tv_sum_item_history);
        final TextView tvExtraInfo = (TextView) itemView.findViewById(R.id.tv_extra_info);
        tvStatusPayment = (TextView) itemView.findViewById(R.id.tv_status);
        final ImageView ivAttention = (ImageView) itemView.findViewById(R.id.iv_attention_info);
        tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
        // This cast throws ClassCastException unless the context is a BaseActivity.
        final Intent intent = ((BaseActivity)context).getIntent();

        //Входящая инфо
        final int action = intent.getIntExtra("action", 0);
        // Missing int extras fall back to 0, and missing string extras come back null.
        final int id = intent.getIntExtra("id", 0);
        sum = intent.getStringExtra("sum");
        extraInfo = intent.getStringExtra("extraInfo");
        String status = intent.getStringExtra("status");

        //Подставляем нужную инфу
        if (!TextUtils.isEmpty(intent.getStringExtra("userRequisites"))) {
            userRequisites = intent.getStringExtra("userRequisites");
        } else {
            userRequisites = context.getResources().getString(R.string.enter_details_out);
        }

        providerPrefix = intent.getStringExtra("providerPrefix");
        providerID = intent.getIntExtra("providerID", 0);

        // This is the default info line; the repayment case below overwrites it with the account
        // number.
        tvExtraInfo.setText(String.format(context.getResources().getString(R.string.extra_format), userRequisites, extraInfo));

        // Any action code not listed here leaves the id, details and sum views as the layout
        // defines them, and the status and comment views keep their layout visibility.
        switch (action) {
            case ActionHistoryConstants.ACTION_REQUEST_PAYMENT:
                tvIdCashout.setText(String.format(context.getString(R.string.number_payout), id, ""));
                tvDetailsPayment.setText(context.getResources().getString(R.string.application_cashout));
                tvSumPayment.setText(String.format(context.getResources().getString(R.string.balance_out_format), "-", sum));
                tvStatusPayment.setVisibility(View.VISIBLE);
                tvComment.setVisibility(View.VISIBLE);

                setStatusAndComment(context, status);

                break;
            // A repayment shows the sum with a plus sign and no status. Its info line shows the
            // current user's account id from HttpData instead of the requisites.
            case ActionHistoryConstants.ACTION_REPAYMENT:
                tvIdCashout.setText(String.format(context.getString(R.string.number_payout), id, ""));
                tvDetailsPayment.setText(context.getResources().getString(R.string.refunds));
                tvSumPayment.setText(String.format(context.getResources().getString(R.string.balance_out_format), "+", sum));
                tvExtraInfo.setText(String.format(context.getResources().getString(R.string.akk_number_format), context.getResources().getString(R.string.akk_number_text), HttpData.getInstance().getUserId()));

                break;
            case ActionHistoryConstants.ACTION_ERROR_PAYMENT:
                tvIdCashout.setText(String.format(context.getString(R.string.number_payout), id, ""));
                tvDetailsPayment.setText(context.getResources().getString(R.string.error_payout));
                // Failed and paid payouts show the raw sum string without the signed balance
                // format.
                tvSumPayment.setText(sum);
                tvStatusPayment.setVisibility(View.VISIBLE);
                tvComment.setVisibility(View.VISIBLE);
                ivAttention.setVisibility(View.VISIBLE);

                setStatusAndComment(context, status);
                // The order matters here: statusCode is only set by the preceding
                // setStatusAndComment call, and this method reads it to choose the repeat
                // behaviour.
                setRepeatSettings(context,statusCode,itemView);
                break;
            case ActionHistoryConstants.ACTION_REQUEST_PAID:
                tvIdCashout.setText(String.format(context.getString(R.string.number_payout), id, ""));
                tvDetailsPayment.setText(context.getResources().getString(R.string.status_2));
                tvSumPayment.setText(sum);
                tvStatusPayment.setVisibility(View.VISIBLE);

                setStatusAndComment(context, status);
                setRepeatSettings(context,statusCode,itemView);
                break;
        }
    }

    private void setStatusAndComment(Context context, String status){
        // A Java string switch needs a non-null status. Values with no case (for example "4")
        // leave both the status text and statusCode unchanged.
        switch (status) {
            case "0":
                tvStatusPayment.setText(context.getResources().getString(R.string.status_0));
                statusCode = 0;
                break;
            case "1":
                tvStatusPayment.setText(context.getResources().getString(R.string.status_1));
                statusCode = 1;
                break;
            case "2":
                tvStatusPayment.setText(context.getResources().getString(R.string.status_2));
                statusCode = 2;
                break;
            case "3":
                tvStatusPayment.setText(context.getResources().getString(R.string.status_3));
                // Only codes 3 and 6 through 11 set a comment; the other codes leave the comment
                // view as the layout defines it.
                tvComment.setText(context.getResources().getString(R.string.comment_status_3));
                statusCode = 3;
                break;
            case "5":
                tvStatusPayment.setText(context.getResources().getString(R.string.status_5));
                statusCode = 5;
                break;
            case "6":
                tvStatusPayment.setText(context.getResources().getString(R.string.status_6));
                tvComment.setText(context.getResources().getString(R.string.comment_status_6_7_8_9));
                statusCode = 6;
                break;
            case "7":
                // Codes 7 through 10 wrap their status name in the shared status_format string.
                tvStatusPayment.setText(String.format(context.getResources().getString(R.string.status_format), context.getResources().getString(R.string.status_7)));
                tvComment.setText(context.getResources().getString(R.string.comment_status_6_7_8_9));
                statusCode = 7;
                break;
            case "8":
                tvStatusPayment.setText(String.format(context.getResources().getString(R.string.status_format), context.getResources().getString(R.string.status_8)));
                tvComment.setText(context.getResources().getString(R.string.comment_status_6_7_8_9));
                statusCode = 8;
                break;
            case "9":
                tvStatusPayment.setText(String.format(context.getResources().getString(R.string.status_format), context.getResources().getString(R.string.status_9)));
                tvComment.setText(context.getResources().getString(R.string.comment_status_6_7_8_9));
                statusCode = 9;
                break;
            case "10":
                tvStatusPayment.setText(String.format(context.getResources().getString(R.string.status_format), context.getResources().getString(R.string.status_10)));
                tvComment.setText(context.getResources().getString(R.string.comment_status_10));
                statusCode = 10;
                break;
            case "11":
                tvStatusPayment.setText(context.getResources().getString(R.string.status_11));
                // This comment text is filled with the minimum payout sum and the currency label.
                tvComment.setText(String.format(context.getResources().getString(R.string.comment_status_11), Constants.MIN_SUM_OUT, context.getResources().getString(R.string.currency_in_history)));
                statusCode = 11;
                break;
        }
    }

    /**
     * The statusCode parameter hides the field of the same name; callers pass the field. Codes 2
     * and 3 offer a repeat of the same payout with the stored data. Code 10 offers "change and
     * repeat", which opens the payout dialog for the provider. Codes 5 through 9 hide the button.
     * Any other code leaves the button as the layout defines it.
     */
    private void setRepeatSettings(final Context context, int statusCode, View view) {
        final TextView tvRepeat = (TextView) view.findViewById(R.id.tv_repeat);
        switch (statusCode){
            case 2:
                tvRepeat.setVisibility(View.VISIBLE);
                tvRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The provider check runs at tap time, so it uses whatever payout list
                        // HttpData holds at that moment.
                        if (isCanOutMoney(providerID)) {
                            PaymentDialogs.showDialogRepeatPayment(context, extraInfo, sum, userRequisites, providerPrefix, providerID);
                        } else {
                            PaymentDialogs.showDialogPaymentError(context);
                        }
                    }
                });
                break;
            case 3:
                tvRepeat.setVisibility(View.VISIBLE);
                tvRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCanOutMoney(providerID)) {
                            PaymentDialogs.showDialogRepeatPayment(context, extraInfo, sum, userRequisites, providerPrefix, providerID);
                        } else {
                            PaymentDialogs.showDialogPaymentError(context);
                        }
                    }
                });
                break;
            case 5:
                tvRepeat.setVisibility(View.GONE);
                break;
            case 6:
                tvRepeat.setVisibility(View.GONE);
                break;
            case 7:
                tvRepeat.setVisibility(View.GONE);
                break;
            case 8:
                tvRepeat.setVisibility(View.GONE);
                break;
            case 9:
                tvRepeat.setVisibility(View.GONE);
                break;
            case 10:
                tvRepeat.setVisibility(View.VISIBLE);
                // Only code 10 relabels the button; codes 2 and 3 keep the layout's label.
                tvRepeat.setText(context.getResources().getString(R.string.change_and_repeat_text));

                tvRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCanOutMoney(providerID)) {
                            // isCanOutMoney has just found this provider, so the lookup here
                            // returns that provider's PayoutInfo for the dialog.
                            PaymentDialogs.showDialogOutMoney(context, getPayoutInfoObjectOnProviderID(providerID));
                        } else {
                            PaymentDialogs.showDialogPaymentError(context);
                        }
                    }
                });
                break;
        }
    }

    @SuppressWarnings("WeakerAccess")
    private PayoutInfo getPayoutInfoObjectOnProviderID(int providerID){
        for(int i = 0;i < HttpData.getInstance().getPayoutInfoArray().size();i++){
            if(HttpData.getInstance().getPayoutInfoArray().get(i).getProviderId() == providerID){
                return HttpData.getInstance().getPayoutInfoArray().get(i);
            }
        }
        return null;
    }

    private boolean isCanOutMoney(int providerID){
        PayoutInfo payoutInfo = getPayoutInfoObjectOnProviderID(providerID);
        // True exactly when HttpData's payout list has an entry for this provider.
        return payoutInfo != null;
    }
}
