/*
 * Caches the text view and the clickable layout of one agreement row. AgreementRVAdapter sets the
 * text and attaches the click listener.
 */
package ru.belvanor.wot.agreement;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.belvanor.wot.R;

public class AgreementVH extends RecyclerView.ViewHolder{

    public TextView tvNameAgreement;
    public RelativeLayout rlItemAgreement;

    public AgreementVH(View itemView) {
        super(itemView);
        tvNameAgreement = (TextView) itemView.findViewById(R.id.tv_item_agreement);
        // The adapter attaches the row's click listener to this layout, so taps elsewhere in the
        // item view do nothing.
        rlItemAgreement = (RelativeLayout) itemView.findViewById(R.id.rl_item_agreement);
    }

}
