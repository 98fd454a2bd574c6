package ru.belvanor.wot.partners;

import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;

public class TrialPay extends PartnerBase {
    private static final String TAG = "TrialPay";

    public TrialPay(final BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void showLimitedContent() {

    }

    @Override
    public void showCommonContent() {

    }

    @Override
    public void showNonRewardedVideo() {

    }

    @Override
    public void showRewardedVideo() {

    }

    @Override
    public String getTitle() {
        return "TrialPay";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_trialpay;
    }
}
