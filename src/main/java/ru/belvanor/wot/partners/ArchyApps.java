/*
 * Adapter for Archy. Each onResume registers the current user with the SDK. showCommonContent,
 * also used for limited content, shows ads for a fixed zone key. The show is guarded by canClick,
 * and progress and the partners dialog are closed as soon as showAds returns.
 */
package ru.belvanor.wot.partners;

import com.archy.Archy;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.User;

public class ArchyApps extends PartnerBase {
    private static final String TAG = "ArchyApps";
    private boolean isInit = false;
    private boolean available;

    public ArchyApps(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        // Registration runs on every resume with the current user id, and its status is ignored.
        Archy.registerApp(activity,User.getId(), new Archy.ArchyListener() {
            @Override
            public void onFinished(Archy.Status regStatus) {
            }
        });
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
        if(canClick) {
            showProgress();
            canClick = false;

            // The listener only logs a status of OK; other statuses are not acted on.
            Archy.showAds(activity,"YOUR_ARCHY_ZONE_KEY", new Archy.ArchyListener() {
                @Override
                public void onFinished(Archy.Status adStatus) {
                    if (adStatus == Archy.Status.OK) {
                        Log.i(TAG, "Ad shown");
                    }
                }
            });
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
        return "Archy Apps";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_trialpay;
    }
}
