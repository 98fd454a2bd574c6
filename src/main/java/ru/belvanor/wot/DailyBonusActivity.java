package ru.belvanor.wot;

import android.os.Bundle;
import android.view.View;

import ru.belvanor.wot.bonus.BonusViewHolderTemplate;

/**
 * Daily bonus screen: the five-day streak and the get-bonus button.
 */
public class DailyBonusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        parentActivityClass = MainActivity.class;

        View rootView = initView(R.layout.activity_daily_bonus);
        new BonusViewHolderTemplate(this, rootView);
        // This screen is where the header's daily bonus label leads, so the label stays hidden here.
        tvDailyBonus = null;
    }
}
