/*
 * Holds the views of one task-container row for a RecyclerView, looking them up once when the
 * holder is created so binding code can reuse them.
 */
package ru.belvanor.wot.our_tasks;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import ru.belvanor.wot.R;

public class ContainerTasksViewHolder extends RecyclerView.ViewHolder {
    public CardView cardViewTasks;
    public LinearLayout llContainerTasks;
    public CircularProgressBar progressBar;

    public ContainerTasksViewHolder(View itemView) {
        super(itemView);
        cardViewTasks = (CardView) itemView.findViewById(R.id.card_view_tasks);
        // The list container and progress bar are searched inside the card, not the whole row, so
        // both must sit under card_view_tasks in the layout.
        llContainerTasks = (LinearLayout) cardViewTasks.findViewById(R.id.container_tasks);
        progressBar = (CircularProgressBar) cardViewTasks.findViewById(R.id.progress_bar_our_task);
    }
}
