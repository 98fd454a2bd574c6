/*
 * Wraps an AlertDialog built from a title, a message and optional button listeners and labels
 * given at construction. showDialogWithMessage() creates and shows the dialog. setCancelable() and
 * dismiss() act on the dialog it stored and do nothing before that call. When no negative listener
 * is given, a default one reports an ACTION_CANCEL event for the caller's sender code through the
 * activity's web helper.
 */
package ru.belvanor.wot.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;

public class BaseDialog {
    private final static String TAG = BaseDialog.class.getSimpleName();

    private Context context;
    private String titleDialog;
    private String message;
    private DialogInterface.OnClickListener positiveListener;
    private String namePositiveButton;
    private DialogInterface.OnClickListener negativeListener;
    private String nameNegativeButton;
    /**
     * sender is passed as the first argument of sendEvent, the slot other dialogs fill with a
     * constant such as DIALOG_AGREEMENT.
     */
    private int sender;

    private AlertDialog alertDialog;

    public BaseDialog(Context context, String titleDialog, String message,
                      DialogInterface.OnClickListener positiveListener, String namePositiveButton,
                      DialogInterface.OnClickListener negativeListener, String nameNegativeButton, int sender) {
        this.context = context;
        this.titleDialog = titleDialog;
        this.message = message;
        this.positiveListener = positiveListener;
        this.namePositiveButton = namePositiveButton;
        this.negativeListener = negativeListener;
        this.nameNegativeButton = nameNegativeButton;
        this.sender = sender;
    }

    /**
     * Show dialog to user.
     */
    public void showDialogWithMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setMessage(message).setTitle(titleDialog);

        // Without a positive listener no positive button appears, and namePositiveButton is
        // ignored.
        if (positiveListener != null)
            builder.setPositiveButton(namePositiveButton, positiveListener);

        // The default listener is written back into the field, so later calls reuse it. It needs
        // context to be a BaseActivity for the cast inside.
        if (negativeListener == null)
            negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((BaseActivity)context).getWebHelper().setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest
                            .sendEvent(sender, ActionConstant.ACTION_CANCEL, Constants.ID));
                    dialog.dismiss();
                }
            };

        // TextUtils.isEmpty is true for both null and an empty label, so either falls back to the
        // cancel string. The negative button is therefore always present.
        if (TextUtils.isEmpty(nameNegativeButton)) nameNegativeButton = context.getResources().getString(R.string.action_cancel);

        builder.setNegativeButton(nameNegativeButton, negativeListener);

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Has no effect if called before showDialogWithMessage(), since no dialog exists yet.
     */
    public void setCancelable(boolean flag) {
        if (alertDialog != null) alertDialog.setCancelable(flag);
    }

    public void dismiss() {
        if (alertDialog != null) alertDialog.dismiss();
    }
}
