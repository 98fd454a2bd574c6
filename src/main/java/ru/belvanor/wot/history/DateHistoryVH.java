/*
 * Finds the line and date views of a history date row once, when the holder is created, so binding
 * code can set them later without looking them up again.
 */
package ru.belvanor.wot.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.belvanor.wot.R;

/**
 * Holder for a date header of the history list.
 */
public class DateHistoryVH extends RecyclerView.ViewHolder {

    public View viewLine;
    public TextView tvDate;

    public DateHistoryVH(View itemView) {
        super(itemView);

        viewLine = itemView.findViewById(R.id.view_line);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
    }
}
