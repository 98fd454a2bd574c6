package ru.belvanor.wot;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.garvezo.protocol.Partner;
import ru.garvezo.utils.IPermissionResultListener;
import ru.garvezo.utils.Log;
import ru.belvanor.wot.dialogs.BaseDialog;
import ru.belvanor.wot.dialogs.ChoosePartnerDialog;
import ru.belvanor.wot.partners.AdXMi;
import ru.belvanor.wot.partners.AdscendMedia;
import ru.belvanor.wot.partners.ArchyApps;
import ru.belvanor.wot.partners.CPALead;
import ru.belvanor.wot.partners.NativeX;
import ru.belvanor.wot.partners.PartnerBase;
import ru.belvanor.wot.partners.Personaly;
import ru.belvanor.wot.partners.SuperSonic;
import ru.belvanor.wot.partners.Tapjoy;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.FlavorUtils;

/**
 * Base for the app's screens. On create it builds one handler per ad partner, keeps the ones named
 * in the server's partner list, and gives those to the partner-choice dialog. On each resume it
 * re-establishes the server session when one exists and refreshes the balance and account views
 * when the layout has them. It also forwards resume and pause to every partner handler. A
 * RuntimeException in create or resume sends the user to LoadingActivity. Permission results are
 * passed to a single registered listener.
 */
public abstract class BaseActivity extends BaseActivityTemplate {

    /**
     * All eight partner handlers keyed by server id, including ones the server did not list;
     * resume, pause and getPartner use this full map, not the active subset.
     */
    protected HashMap<Integer, PartnerBase> partners;
    private static String TAG = BaseActivityTemplate.class.getSimpleName();
    private IPermissionResultListener permissionResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, " start activity " + this.getClass().getName());

        partners = new HashMap<>();

        try {
            // Reports the screen start with an empty response handler, so the reply is ignored.
            getWebHelper().setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.START_ACTIVITY, this.getClass().getName(), Constants.ID));

            // keys are the partners' server ids
            partners.put(5, new AdscendMedia(this));
            partners.put(4, new NativeX(this));
            partners.put(6, new Personaly(this));
            partners.put(2, new SuperSonic(this));
            partners.put(11, new CPALead(this));
            partners.put(13, new AdXMi(this));
            partners.put(1, new Tapjoy(this));
            partners.put(16, new ArchyApps(this));

            // Holds only partners that the server lists and that also have a handler here; server
            // ids with no matching key are skipped.
            final HashMap<Integer, PartnerBase> activePartners = new HashMap<>();

            // When this array is null, this method builds no dialog, and the null check in
            // onResume then skips updating it.
            Partner[] partnersArray = HttpData.getInstance().getPartnersArray();

            if (partnersArray != null) {
                for (Partner partner : partnersArray) {

                    int id = partner.getAppServerId();
                    int mode = partner.getMode();
                    int fakeAppId = partner.getFakeAppID();

                    if (partners.containsKey(id)) {
                        PartnerBase partnerBase = partners.get(id);

                        // The same handler objects sit in both maps, so these settings are also
                        // seen through partners and getPartner. If an id appears twice in the
                        // server list, the later entry's mode and app id overwrite the earlier
                        // ones on the same handler.
                        partnerBase.mode = mode;
                        partnerBase.appServerId = id;
                        partnerBase.fakeAppId = fakeAppId;

                        activePartners.put(id, partnerBase);
                    }
                }

                choosePartnerDialog = new ChoosePartnerDialog(context, activePartners);
            }
        } catch (RuntimeException e) {
            // Any failure above, including a handler constructor throwing, abandons the screen for
            // LoadingActivity.
            e.printStackTrace();
            startActivityAndFinish(LoadingActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Reconnects only when both a session id and an advertising id are already known, and
            // never from NotifyActivity.
            if (!TextUtils.isEmpty(HttpData.getInstance().getSessionId()) &&
                    !TextUtils.isEmpty(HttpData.getInstance().getAdvertisingId()) &&
                    !(this instanceof NotifyActivity)) {
                getWebHelper().setHttpResponse(
                        new HttpResponse() {

                            @Override
                            public void onStart() {
                                // Each callback posts its work with runOnUiThread, so progress,
                                // dialogs and toasts are touched on the UI thread whichever thread
                                // reports back.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progress != null)
                                            progress.show();
                                    }
                                });

                            }

                            @Override
                            public void onError(final String message, int error) {
                                context.runOnUiThread(new Runnable() {
                                    // This is the dialog's only working button. It starts
                                    // LoadingActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes
                                    // the activities above an existing LoadingActivity in the
                                    // task.
                                    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            if (progress != null)
                                                progress.dismiss();

                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.setClass(context, LoadingActivity.class);
                                            startActivity(intent);

                                        }
                                    };

                                    @Override
                                    public void run() {
                                        // Falls back to the generic error text when the server
                                        // message is empty. The dialog is kept in dialogErrorAId
                                        // so a later success can dismiss it, and it is made
                                        // non-cancelable so the button is the only way out.
                                        dialogErrorAId = new BaseDialog(context, context.getString(R.string.title_dialog_waring), (!TextUtils.isEmpty(message)) ? message : context.getString(R.string.error), null, "", negativeListener, context.getString(R.string.close_app), ActionConstant.DIALOG_WARING_RESUME);
                                        dialogErrorAId.showDialogWithMessage();
                                        dialogErrorAId.setCancelable(false);
                                    }
                                });

                            }

                            @Override
                            public void onSuccess(String message) {
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (progress != null)
                                            progress.dismiss();

                                        // Clears a warning left by an earlier failed reconnect.
                                        if (dialogErrorAId != null)
                                            dialogErrorAId.dismiss();

                                    }
                                });

                            }

                            @Override
                            public void onConnectionError(String message, String reason) {
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (progress != null)
                                            progress.dismiss();

                                        showToast(R.string.no_connect_message);

                                    }
                                });

                            }
                        }
                ).run(GarvezoRequest.reconnect(context));

            }

            // The title view stands for the whole header: when it exists, the balance, account and
            // hold-balance views are used without their own null checks.
            if (tvTitle != null) {
                tvTitle.setText(FlavorUtils.getTitleText(context, HttpData.getInstance().getBalance()));
                mBalance.setText(FlavorUtils.getTextBalance(context, HttpData.getInstance().getBalance()));
                tvAccountInfo.setText(String.format(getResources().getString(R.string.akk_number_format), getResources().getString(R.string.akk_number_text), HttpData.getInstance().getUserId()));
                // The account line ends up with this FlavorUtils text, because it is set after the
                // formatted text on the previous line.
                tvAccountInfo.setText(FlavorUtils.getTextNumberAccount(context));

                // The hold balance arrives as a string. A non-numeric value throws
                // NumberFormatException, which the catch below handles by going to
                // LoadingActivity. A value of zero or less hides both hold views.
                int holdBalance = Integer.parseInt(HttpData.getInstance().getHoldBalance());
                if (holdBalance > 0) {
                    tvHoldBalance.setVisibility(View.VISIBLE);
                    tvHoldBalanceTitle.setVisibility(View.VISIBLE);
                    tvHoldBalance.setText(FlavorUtils.getTextBalance(context, HttpData.getInstance().getHoldBalance()));
                } else {
                    tvHoldBalance.setVisibility(View.GONE);
                    tvHoldBalanceTitle.setVisibility(View.GONE);
                }

            }

            if (tvDailyBonus != null) {
                FlavorUtils.setVisibilityLabelDailyBonus(context, tvDailyBonus);
            }

            // Rebinds every handler to this screen before its onResume, covering all handlers, not
            // just the active ones.
            for (Map.Entry<Integer, PartnerBase> partner : partners.entrySet()) {
                partner.getValue().setActivity(this);
                partner.getValue().onResume();
            }

            if (choosePartnerDialog != null)
                choosePartnerDialog.updateUI();

        } catch (RuntimeException ex) {
            ex.printStackTrace();
            startActivityAndFinish(LoadingActivity.class);
        }
    }

    @Override
    public void onPause() {
        // Partner handlers are paused before super.onPause runs.
        for (Map.Entry<Integer, PartnerBase> partner : partners.entrySet()) {
            partner.getValue().onPause();
        }
        super.onPause();
    }

    /**
     * Returns null for an id with no handler; ids the server did not list still return their
     * handler.
     */
    public PartnerBase getPartner(Integer key) {
        return partners.get(key);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setPermissionResultListener(IPermissionResultListener permissionResultListener) {
        this.permissionResultListener = permissionResultListener;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
