package ru.belvanor.wot.partners;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import java.util.Hashtable;

import ru.garvezo.tapjoylib.GarvezoTapjoy;
import ru.garvezo.utils.IBinaryResult;
import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.dialogs.BaseDialog;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.User;

public class Tapjoy extends PartnerBase {
    private static final String TAG = "Tapjoy";
    private String userID = "";
    private Hashtable<String, Object> connectFlags;


    public Tapjoy(final BaseActivity activity) {
        super(activity);
        connectFlags = new Hashtable<>();
        if(fakeAppId == 0){
            Log.d(TAG, "can't find fakeAppId field in intent data");
        } else {
            userID = User.getIdAndAppId() + "_" + fakeAppId;
            Log.d("user id", userID);
            boolean isDebuggable = ru.garvezo.utils.Package.isDebuggable(activity);
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING",  isDebuggable);
            connectFlags.put("TJC_OPTION_USER_ID", userID);
            com.tapjoy.Tapjoy.setDebugEnabled(isDebuggable);
            com.tapjoy.Tapjoy.setUserID(userID);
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

    }

    @Override
    public void showCommonContent() {
        if (canClick) {
            showProgress();
            if(userID.isEmpty()) {
                userID = User.getIdAndAppId() + "_" + fakeAppId;
                Log.d("user id", userID);
                boolean isDebuggable = ru.garvezo.utils.Package.isDebuggable(activity);
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING",  isDebuggable);
                connectFlags.put("TJC_OPTION_USER_ID", userID);
                com.tapjoy.Tapjoy.setDebugEnabled(isDebuggable);
                com.tapjoy.Tapjoy.setUserID(userID);
            }
            canClick = false;
            activity.dismissPartnersDialog();
            Log.d(TAG, "showCommonContent() start");
            GarvezoTapjoy.init(activity, activity.getWebHelper(), true, fakeAppId, new IBinaryResult() {
                @Override
                public void onSuccess(Object o) {
                    com.tapjoy.Tapjoy.connect(activity.getApplicationContext(), GarvezoTapjoy.getValues().getSdkKey(), connectFlags, new TJConnectListener() {
                        /**
                         * Tapjoy connect call succeeded
                         */
                        @Override
                        public void onConnectSuccess() {
                            TJPlacement placement = new TJPlacement(activity, GarvezoTapjoy.getValues().getPlacement(), new TJPlacementListener(){

                                /**
                                 * Called when content request success
                                 */
                                @Override
                                public void onRequestSuccess(TJPlacement tjPlacement) {
                                    Log.d(TAG, "Tapjoy.connect() : onConnectSuccess(): onRequestSuccess");
                                }

                                /**
                                 * Called when content request failure
                                 */
                                @Override
                                public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            canClick = true;
                                            Log.d(TAG, "Tapjoy.connect() : onConnectSuccess(): onRequestFailure");
                                        }
                                    });
                                }

                                /**
                                 * Notifies when placement content is available
                                 */
                                @Override
                                public void onContentReady(TJPlacement tjPlacement) {
                                    tjPlacement.showContent();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            canClick = true;
                                            Log.d(TAG, "Tapjoy.connect() : onConnectSuccess(): onContentReady");
                                        }
                                    });

                                }

                                /**
                                 * Notifies when placement content is visible
                                 */
                                @Override
                                public void onContentShow(TJPlacement tjPlacement) {
                                    Log.d(TAG, "Content show");
                                }

                                /**
                                 * Notifies when placement content is dismissed
                                 */
                                @Override
                                public void onContentDismiss(TJPlacement tjPlacement) {
                                    Log.d(TAG, "Tapjoy.connect() : onConnectSuccess(): onContentDismiss");
                                }

                                /**
                                 * Notifies when placement request for checkout content has successful response
                                 */
                                @Override
                                public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                                    Log.d(TAG, "Tapjoy.connect() : onConnectSuccess(): onPurchaseRequest");
                                }

                                /**
                                 * Notifies when placement request has completed successfully (currency credited)
                                 */
                                @Override
                                public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                                    Log.d(TAG, "Tapjoy.connect() : onConnectSuccess(): onRewardRequest");
                                }
                            });

                            placement.requestContent();
                        }

                        /**
                         * Tapjoy connect call failed
                         */
                        @Override
                        public void onConnectFailure() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    canClick = true;
                                    showDialogError();
                                    Log.d(TAG, "Tapjoy.connect() : onConnectFailure");
                                }
                            });
                        }
                    });
                }

                @Override
                public void onError(Object o) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            canClick = true;
                            showDialogError();
                            Log.d(TAG, "can't init GarvezoTapjoy");
                        }
                    });
                }
            }, activity.getApplicationContext().getPackageName());
        }
    }

    private void showDialogError(){
        BaseDialog dialog = new BaseDialog(activity, activity.getResources().getString(R.string.title_dialog_payout_error), activity.getResources().getString(R.string.text_dialog_error), null, "", null, "", ActionConstant.DIALOG_TAPJOY_ERROR);
        dialog.showDialogWithMessage();
    }
    @Override
    public void showNonRewardedVideo() {

    }

    @Override
    public void showRewardedVideo() {

    }

    @Override
    public String getTitle() {
        if(ru.garvezo.utils.Package.isDebuggable(activity))
            return "TapJoy";
        else
            return "TapJoy";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_tapjoy;
    }
}
