package ru.belvanor.wot;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.belvanor.wot.instructions_pc_task.PCTaskRecyclerViewAdapter;

/**
 * Shows the steps of one PC task as a vertical list. It reads the task text passed in the starting
 * Intent under TASK_INFO and hands it to PCTaskRecyclerViewAdapter, which builds the rows.
 * MainActivity is set as its parent class.
 */
public class InstructionPCTaskActivity extends BaseActivity {
    /**
     * Intent extra keys; of these, only TASK_INFO is read in this class.
     */
    public static String TITLE_TASK = "title task PC";
    public static String ID_TASK = "id task PC";
    public static String ICON_TASK = "icon task PC";
    public static String CONDITION_TASK = "condition task PC";
    public static String REWARD_TASK = "reward task PC";
    public static String TASK_INFO = "task task task";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        context = this;
        parentActivityClass = MainActivity.class;

        // This is null when the starter set no TASK_INFO extra, and it is passed to the adapter
        // unchanged.
        final String taskInfo = getIntent().getStringExtra(TASK_INFO);

        View rootView = initView(R.layout.activity_recycler_view);
        RecyclerView rvTaskPC = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rvTaskPC.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvTaskPC.setLayoutManager(linearLayoutManager);

        PCTaskRecyclerViewAdapter adapter = new PCTaskRecyclerViewAdapter(context, taskInfo);
        rvTaskPC.setAdapter(adapter);
    }
}
