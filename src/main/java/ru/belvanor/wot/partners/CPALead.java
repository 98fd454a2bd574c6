/*
 * Adapter that closes the partners dialog and shows a warning dialog for both limited and common
 * content. Pressing continue opens the CPALead locker page in WebViewActivity. The page URL
 * carries the publisher and gate ids, Constants.ID as subid2 and the user id as subid.
 */
package ru.belvanor.wot.partners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.WebViewActivity;
import ru.belvanor.wot.dialogs.BaseDialog;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.User;

public class CPALead extends PartnerBase {
    private static final String TAG = "CPALead";
    /**
     * The activity, kept as a Context for resource strings and for building the dialog.
     */
    private Context context;

    public CPALead(BaseActivity activity) {
        super(activity);
        context = activity;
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
        // The partners dialog is closed before the warning appears.
        activity.dismissPartnersDialog();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // canClick is checked when the button is pressed, not when the warning is shown,
                // so the warning appears on every call.
                if(canClick) {
                    showProgress();
                    Log.d("showPersonlyContent", "success");
                    canClick = false;
                    showOffers();
                    hideProgress();
                    activity.dismissPartnersDialog();
                    canClick = true;
                }

            }
        };
        // Only a positive continue button is set; the second button has a null listener and an
        // empty label.
        BaseDialog dialogWaringUsers = new BaseDialog(context,
                context.getResources().getString(R.string.title_dialog_waring),
                context.getResources().getString(R.string.text_dialog_waring),
                onClickListener,
                context.getResources().getString(R.string.action_continue),
                null,
                "",
                ActionConstant.DIALOG_WARNING_USER);
        dialogWaringUsers.showDialogWithMessage();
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
        return R.drawable.ic_trialpay;
    }

    /**
     * Builds the locker URL from the fixed ids plus Constants.ID and the user id, and passes it
     * under the URL extra key.
     */
    private void showOffers(){
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL",
                "https://cpalead.com/mobile/locker/?pub=" + "YOUR_CPALEAD_PUB_ID" +
                "&gateid=" + "YOUR_CPALEAD_GATE_ID" +
                "&subid2=" + Constants.ID + "&subid=" + User.getId());
        activity.startActivity(intent);
    }
}
