/*
 * Shows one task record as a one-item RecyclerView. The item view is inflated from
 * activity_pc_task and handed, with the raw task JSON, to PCTaskViewHolder, which fills itself in
 * its constructor. Binding therefore does nothing, and every holder created shows the same task.
 */
package ru.belvanor.wot.instructions_pc_task;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.belvanor.wot.R;

public class PCTaskRecyclerViewAdapter extends RecyclerView.Adapter<PCTaskViewHolder> {
    private static String TAG = "PCTaskRecyclerViewAdapter";

    private Context context;
    private String taskInfo;
    private PCTaskViewHolder holder;

    public PCTaskRecyclerViewAdapter(Context context, String taskInfo) {
        this.context = context;
        this.taskInfo = taskInfo;
    }

    @Override
    public PCTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_pc_task, parent, false);

        // The holder reads taskInfo itself, so the adapter only passes the string through.
        holder = new PCTaskViewHolder(context, v, taskInfo);
        return holder;
    }

    @Override
    public void onBindViewHolder(PCTaskViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Exactly one row, since the adapter holds a single task.
        return 1;
    }
}
