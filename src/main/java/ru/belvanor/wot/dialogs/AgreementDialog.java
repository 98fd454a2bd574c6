/*
 * Shows a modal agreement dialog whose body is a list filled by AgreementRVAdapter. Both buttons
 * first report the choice through the activity's web helper as a DIALOG_AGREEMENT event. Cancel
 * then closes the dialog and finishes the host activity. Accept stores false under
 * SHOW_DIALOG_AGREEMENT in private preferences and closes only the dialog. show() must run before
 * dismiss() has anything to close.
 */
package ru.belvanor.wot.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.agreement.AgreementRVAdapter;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.SharedPreferencesConstant;

public class AgreementDialog {
    private final static String TAG = AgreementDialog.class.getSimpleName();

    private Activity context;
    private AlertDialog dialog;

    /**
     * The activity must also be a BaseActivity, because both button handlers cast it to reach
     * getWebHelper() and would throw ClassCastException otherwise.
     */
    public AgreementDialog(Activity context) {
        this.context = context;
    }

    /**
     * Each call inflates a new layout and replaces the dialog field, so a dialog from an earlier
     * call can no longer be reached through dismiss().
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        LinearLayout parent = (LinearLayout) context.getLayoutInflater().inflate(R.layout.dialog_show_agreements, null);
        builder.setView(parent);
        builder.setTitle(context.getString(R.string.agreement_title));

        builder.setNegativeButton(context.getResources().getText(R.string.action_cancel), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity)context).getWebHelper().setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest
                        .sendEvent(ActionConstant.DIALOG_AGREEMENT, ActionConstant.ACTION_CANCEL, Constants.ID));
                // Here dialog is the clicked DialogInterface parameter, which shadows the field of
                // the same name.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Declining ends the host activity as well, unlike accepting, which leaves it
                // open.
                context.finish();
            }
        });

        builder.setPositiveButton(context.getResources().getText(R.string.action_accept), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity)context).getWebHelper().setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest
                        .sendEvent(ActionConstant.DIALOG_AGREEMENT, ActionConstant.ACTION_OK, Constants.ID));

                SharedPreferences  sharedPreferences = context.getSharedPreferences(SharedPreferencesConstant.NAME_SHARED_PREFERENCES,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Accepting stores false under this key. apply() writes to disk asynchronously.
                editor.putBoolean(SharedPreferencesConstant.SHOW_DIALOG_AGREEMENT, false);
                editor.apply();

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The lookup relies on dialog_show_agreements containing rv_agreements; a missing id gives
        // null and the next line throws.
        RecyclerView rvAgreement = (RecyclerView) parent.findViewById(R.id.rv_agreements);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvAgreement.setLayoutManager(layoutManager);

        AgreementRVAdapter rvAdapter = new AgreementRVAdapter(context);
        rvAgreement.setAdapter(rvAdapter);

        dialog = builder.create();
        // The dialog is created even when the activity is finishing, so dismiss() still has an
        // object to act on. It is shown only on a live activity, since showing a window on a
        // finishing one can raise a bad-token error.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing before show() has created the dialog.
     */
    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
