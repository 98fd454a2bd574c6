package ru.belvanor.wot.partners;

import ly.persona.sdk.PersonaSdk;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.User;

public class Personaly extends PartnerBase {
    private static final String TAG = "Personaly";

    public Personaly(final BaseActivity activity) {
        super(activity);
        PersonaSdk.init(activity.getApplicationContext(), "YOUR_PERSONALY_APP_KEY", User.getId());
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void showLimitedContent() {
        showCommonContent();
    }

    @Override
    public void showCommonContent() {
        if (canClick) {
            showProgress();
            Log.d("showPersonlyContent", "success");
            canClick = false;
            PersonaSdk.showOffers();
            hideProgress();
            activity.dismissPartnersDialog();
            canClick = true;
        }
    }

    @Override
    public void showNonRewardedVideo() {

    }

    @Override
    public void showRewardedVideo() {

    }

    @Override
    public String getTitle() {
        return "Persona.ly";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_paresonaly;
    }
}
