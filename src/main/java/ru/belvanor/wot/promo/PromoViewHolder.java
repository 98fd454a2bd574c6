/*
 * Holds the card_promo CardView found in the inflated item so that the adapter can look up the
 * card's children.
 */
package ru.belvanor.wot.promo;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.belvanor.wot.R;

public class PromoViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public PromoViewHolder(View itemView) {
        super(itemView);
        cardView = (CardView)itemView.findViewById(R.id.card_promo);
    }
}
