/*
 * Adapter for the AdXMi SDK. The constructor initialises the SDK and its offers manager, then
 * requests video ads and records in available whether the request succeeded. showLimitedContent
 * plays a video when one is available and otherwise shows a no-available-task dialog.
 * showCommonContent opens the offers wall. Both set the user id and server callbacks before
 * showing and are guarded by the canClick flag from PartnerBase.
 */
package ru.belvanor.wot.partners;

import net.adxmi.android.AdManager;
import net.adxmi.android.os.OffersManager;
import net.adxmi.android.video.VideoAdListener;
import net.adxmi.android.video.VideoAdManager;
import net.adxmi.android.video.VideoAdRequestListener;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.dialogs.BaseDialog;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.User;

public class AdXMi extends PartnerBase {
    private static final String TAG = "AdXMi";
    /**
     * Guards the SDK set-up in the constructor and is set to true once the offers manager has been
     * launched.
     */
    private boolean isInit = false;
    /**
     * Written only by the video request callbacks; it stays false until a request succeeds, so
     * showLimitedContent shows the no-task dialog until then.
     */
    private boolean available;

    public AdXMi(BaseActivity activity) {
        super(activity);
        if(!isInit){
            // init adxmi
            AdManager.getInstance(activity).init("YOUR_ADXMI_APP_ID", "YOUR_ADXMI_APP_SECRET");
            // Debug logging is switched on only when the app package is debuggable.
            AdManager.getInstance(activity).setEnableDebugLog(ru.garvezo.utils.Package.isDebuggable(activity));

            // init our offers
            OffersManager.getInstance(activity).onAppLaunch();

            isInit = true;
            // The request is asynchronous, so available may change after the constructor has
            // returned.
            VideoAdManager.getInstance(activity).requestVideoAd(new VideoAdRequestListener() {
                // 请求广告条数成功后的回调函数
                @Override
                public void onRequestSucceed() {
                    available = true;
                }
                // 请求广告条数失败后的回调函数
                @Override
                public void onRequestFail(int errorCode) {
                    available = false;
                }
            });
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void showLimitedContent() {
        // The dialog is posted through runOnUiThread, and canClick is set back to true so the
        // partner can be tried again later.
        if(!available){
            canClick = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final BaseDialog dialog = new BaseDialog(activity,
                            activity.getResources().getString(R.string.title_dialog_payout_error),
                            activity.getResources().getString(R.string.text_dialog_no_available_task),
                            null,
                            "",
                            null,
                            "",
                            ActionConstant.DIALOG_NO_AVAILABLE_TASK);
                    dialog.showDialogWithMessage();
                }
            });
        }else if(canClick){
            showProgress();
            canClick = false;
            // The current user id and server callback mode are set before each show, so the SDK
            // has the user at the moment the video plays.
            VideoAdManager.getInstance(activity).setCustomUserId(User.getId());
            VideoAdManager.setUsingServerCallBack(true);
            VideoAdManager.getInstance(activity).showVideo(activity,new VideoAdListener() {
                public void onVideoPlayComplete() {
                }
                public void onVideoPlayFail() {
                    Log.d("videoPlay", "failed");
                }
                // Only an interrupted video gets a dialog here; the complete, fail and reward
                // callbacks either do nothing or just log.
                public void onVideoPlayInterrupt() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final BaseDialog dialog = new BaseDialog(activity,
                                    activity.getResources().getString(R.string.title_dialog_payout_error),
                                    activity.getResources().getString(R.string.text_dialog_interrupted_video),
                                    null,
                                    "",
                                    null,
                                    "",
                                    ActionConstant.DIALOG_INTERRUPTED_VIDEO);
                            dialog.showDialogWithMessage();
                        }
                    });
                }
                public void onVideoCallback(boolean isReward) {
                }
            });
            // Progress is hidden, the partners dialog closed and canClick restored as soon as
            // showVideo returns, not from a listener callback.
            hideProgress();
            activity.dismissPartnersDialog();
            canClick = true;
        }
    }

    @Override
    public void showCommonContent() {
        if(canClick){
            showProgress();
            canClick = false;
            // Same pattern as the video path: the user id and server callbacks are set before the
            // wall opens, and the state is reset as soon as the show call returns.
            OffersManager.getInstance(activity).setCustomUserId(User.getId());
            OffersManager.setUsingServerCallBack(true);
            OffersManager.getInstance(activity).showOffersWall();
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
        return TAG;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_adxmi;
    }
}
