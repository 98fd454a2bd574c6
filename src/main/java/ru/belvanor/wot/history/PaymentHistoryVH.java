/*
 * Finds each view of a payment history row once, when the holder is created; the list's binding
 * code and FlavorUtils then set texts, icons and visibility through these public fields.
 */
package ru.belvanor.wot.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.belvanor.wot.R;

/**
 * Holder for a payment row of the history list. FlavorUtils.setSumAndDetails fills tvDetails and
 * tvSum.
 */
public class PaymentHistoryVH extends RecyclerView.ViewHolder {

    public View rpItem;
    public ImageView ivIconPayment;
    public TextView tvDetails;
    public TextView tvIdCashout;
    /**
     * setSumAndDetails hides this view for an empty sum and colours it as an expense for payout
     * requests and server deductions.
     */
    public TextView tvSum;
    public ImageView ivAttention;
    /**
     * setVisibilityArrow shows it only on payout request, paid and payout error rows, and hides it
     * on all other rows.
     */
    public ImageView ivArrowGo;

    public PaymentHistoryVH(View itemView) {
        super(itemView);

        rpItem = itemView.findViewById(R.id.rp_item);
        ivIconPayment = (ImageView) itemView.findViewById(R.id.iv_icon_payment);
        tvDetails = (TextView) itemView.findViewById(R.id.tv_details);
        tvIdCashout = (TextView) itemView.findViewById(R.id.tv_id_cashout);
        tvSum = (TextView) itemView.findViewById(R.id.tv_sum);
        ivAttention = (ImageView) itemView.findViewById(R.id.iv_attention);
        ivArrowGo = (ImageView) itemView.findViewById(R.id.iv_arrow_go);
    }
}
