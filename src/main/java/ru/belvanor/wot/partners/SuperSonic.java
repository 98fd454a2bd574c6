package ru.belvanor.wot.partners;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.dialogs.BaseDialog;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.User;

public class SuperSonic extends PartnerBase {
    private static final String TAG = "SuperSonic";

    private static Supersonic agent;
    private boolean available;

    private OfferwallListener offerwallListener = new OfferwallListener() {
        @Override
        public void onOfferwallInitSuccess() {
            Log.d(TAG, "supersonic offerwall init");
        }

        @Override
        public void onOfferwallInitFail(SupersonicError supersonicError) {
            Log.d(TAG, supersonicError.getErrorMessage());
        }

        @Override
        public void onOfferwallOpened() {
            Log.d(TAG, "supersonic onOfferwallOpened");
            hideProgress();
        }

        @Override
        public void onOfferwallShowFail(SupersonicError supersonicError) {
            hideProgress();
            canClick = true;
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            return true;
        }

        @Override
        public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
        }

        @Override
        public void onOfferwallClosed() {
            Log.d(TAG, "supersonic onOfferwallClosed");
            canClick = true;
        }
    };

    private RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoInitSuccess() {
        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError se) {
            se.getErrorCode();
            se.getErrorMessage();
        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError se) {
            hideProgress();
            canClick = true;
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d(TAG, "supersonic onRewardedVideoAdOpened");
            hideProgress();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d(TAG, "supersonic onOfferwallClosed");
            canClick = true;
        }

        @Override
        public void onVideoAvailabilityChanged(boolean isAvailable) {
            Log.d(TAG, "available: " + isAvailable);
            available = isAvailable;
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoEnd() {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
        }
    };

    public SuperSonic(final BaseActivity activity) {
        super(activity);
        agent = SupersonicFactory.getInstance();
        agent.setOfferwallListener(offerwallListener);
        agent.setRewardedVideoListener(rewardedVideoListener);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(false);
        String userId = User.getPlainId();
        agent.initOfferwall(activity, "YOUR_SUPERSONIC_APP_KEY", userId);
        agent.initRewardedVideo(activity, "YOUR_SUPERSONIC_APP_KEY", userId);
    }

    @Override
    public void onResume() {
        if (agent != null) {
            agent.onResume(activity);
        }
    }

    @Override
    public void onPause() {
        if (agent != null) {
            agent.onPause(activity);
        }
    }

    @Override
    public void showLimitedContent() {
        if (!available) {
            canClick = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseDialog dialog = new BaseDialog(activity, activity.getResources().getString(R.string.title_dialog_payout_error), activity.getResources().getString(R.string.text_dialog_no_available_task), null, "", null, "", ActionConstant.DIALOG_NO_AVAILABLE_TASK);
                    dialog.showDialogWithMessage();
                }
            });
        } else if (canClick) {
            showProgress();
            Log.d("showSuperSonicContentLimited", "success");
            canClick = false;
            if (agent != null) {
                agent.showRewardedVideo();
                activity.dismissPartnersDialog();
            }
        }
    }

    @Override
    public void showCommonContent() {
        if (canClick) {
            showProgress();
            Log.d("showSuperSonicContent", "success");
            canClick = false;
            if (agent != null) {
                agent.showOfferwall();
                activity.dismissPartnersDialog();
            }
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
        return "SuperSonic";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_supressonic;
    }
}
