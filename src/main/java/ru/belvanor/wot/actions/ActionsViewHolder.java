/*
 * Caches the views of one actions list row: the card and the linear container inside it, plus a
 * public position slot that nothing here sets.
 */
package ru.belvanor.wot.actions;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import ru.belvanor.wot.R;

public class ActionsViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout llContainerActions;
    public CardView cardViewActions;
    public int position;

    public ActionsViewHolder(View itemView) {
        super(itemView);
        cardViewActions = (CardView) itemView.findViewById(R.id.card_view_action);
        // The container is looked up inside the card, not the whole row, so the card lookup on the
        // line above must succeed first.
        llContainerActions = (LinearLayout) cardViewActions.findViewById(R.id.ll_container_actions);
    }

}
