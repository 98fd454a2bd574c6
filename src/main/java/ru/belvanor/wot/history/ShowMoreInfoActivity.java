package ru.belvanor.wot.history;

import android.os.Bundle;
import android.view.View;

import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;

/**
 * Details of one payout row of the history; the row's fields come as the intent's extras.
 */
public class ShowMoreInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        parentActivityClass = ShowHistoryActivity.class;

        View rootView = initView(R.layout.activity_show_more_info);
        new DetailedHistoryViewHolder(this, rootView);
    }
}
