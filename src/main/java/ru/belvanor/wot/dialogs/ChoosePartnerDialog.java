/*
 * Shows a dialog listing partners from a map keyed by integer, rendered by
 * PartnersRecyclerViewAdapter in a vertical RecyclerView. Its only button reports a
 * DIALOG_PARTNERS cancel event through the activity's web helper and closes the dialog. The map
 * reference is kept from construction, so after show() has created the dialog, updateUI() can
 * rebuild the list from the map's current entries.
 */
package ru.belvanor.wot.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import java.util.HashMap;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.partners.PartnerBase;
import ru.belvanor.wot.partners.PartnersRecyclerViewAdapter;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;

public class ChoosePartnerDialog {
    private final static String TAG = ChoosePartnerDialog.class.getSimpleName();

    private Activity context;
    private HashMap<Integer, PartnerBase> listPartners;
    private AlertDialog dialog;
    private RecyclerView rvPartners;

    /**
     * context must be a BaseActivity for the cancel handler's cast to succeed.
     */
    public ChoosePartnerDialog(Activity context, HashMap<Integer, PartnerBase> listPartners) {
        this.context = context;
        this.listPartners = listPartners;
    }

    public void show() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context, R.style.AlertDialog);
        LinearLayout parent = (LinearLayout) context.getLayoutInflater().inflate(R.layout.dialog_choose_partner, null);
        builderSingle.setView(parent);
        builderSingle.setTitle(context.getString(R.string.select_partner));

        builderSingle.setNegativeButton(context.getResources().getText(R.string.action_cancel), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity)context).getWebHelper().setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest
                        .sendEvent(ActionConstant.DIALOG_PARTNERS, ActionConstant.ACTION_CANCEL, Constants.ID));

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // This view is stored in a field, but updateUI() looks it up again from the dialog rather
        // than relying on this reference.
        rvPartners = (RecyclerView) parent.findViewById(R.id.rv_partners);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvPartners.setLayoutManager(layoutManager);

        PartnersRecyclerViewAdapter adapter = new PartnersRecyclerViewAdapter(context, listPartners);
        rvPartners.setAdapter(adapter);

        dialog = builderSingle.create();
        // The dialog is created even when the activity is finishing, so dismiss() and updateUI()
        // have a dialog to work on. It is shown only on a live activity.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Before show() the dialog is null and nothing happens. Otherwise a new adapter is set over
     * listPartners so that its current entries are displayed.
     */
    public void updateUI() {
        if (dialog != null) {
            rvPartners = (RecyclerView) dialog.findViewById(R.id.rv_partners);
            // findViewById on the dialog returns null when the view is not present, and this check
            // skips that case.
            if (rvPartners != null) {
                PartnersRecyclerViewAdapter adapter = new PartnersRecyclerViewAdapter(context, listPartners);
                rvPartners.setAdapter(adapter);
            }
        }
    }
}
