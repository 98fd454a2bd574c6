package ru.belvanor.wot;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dd.processbutton.iml.ActionProcessLinearLayout;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.belvanor.wot.dialogs.BaseDialog;
import ru.belvanor.wot.history.ShowHistoryActivity;
import ru.belvanor.wot.promo.PromoClick;
import ru.belvanor.wot.promo.PromoRecyclerViewAdapter;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.FlavorUtils;

/**
 * Promo-code screen: a list whose rows offer entering a code, sharing a code with friends and
 * sharing a referral link. Entering a code opens a dialog that sends it to the server and steps
 * through loading, error and success states, with a thin progress strip showing the stage. Each
 * open, cancel and send in the dialog is also reported as an event whose reply is ignored. On
 * success the promo option is switched off in HttpData and, after a short delay, the user is taken
 * to ShowHistoryActivity.
 */
public class PromoActivity extends BaseActivity {

    /**
     * Set to this in onCreate; the click listeners and the dialog all use it.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        context = this;
        parentActivityClass = MainActivity.class;

        View rootView = initView(R.layout.activity_recycler_view);
        RecyclerView rvPromo = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rvPromo.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvPromo.setLayoutManager(linearLayoutManager);

        // Row actions for the adapter: add a code, share with friends, share the referral link.
        PromoClick clickListener = new PromoClick() {
            @Override
            public void OnAddPromo(View view) {
                // When promo entry is not active, a warning dialog explains the condition instead.
                // It is built from the promo value and the currency name and has no button
                // listeners.
                if (HttpData.getInstance().isActivePromo()) {
                    showDialogAddPromo();
                } else {
                    String messageErrorPromo = String.format(context.getResources().getString(R.string.promo_attention_earn), HttpData.getInstance().getPromoValue(), context.getResources().getString(R.string.currency_in_history));
                    BaseDialog dialogErrorAddPromo = new BaseDialog(context, context.getResources().getString(R.string.title_dialog_waring), messageErrorPromo, null, "", null, "", ActionConstant.DIALOG_ERROR_PROMO);
                    dialogErrorAddPromo.showDialogWithMessage();
                }
            }

            @Override
            public void OnShareFriends(View view) {
                FlavorUtils.sharePromo(context);
            }

            @Override
            public void OnShareLink(View view) {
                FlavorUtils.shareReferrerLink(context);
            }
        };
        PromoRecyclerViewAdapter adapter = new PromoRecyclerViewAdapter(context, clickListener);
        rvPromo.setAdapter(adapter);
    }

    /**
     * Builds and shows the code-entry dialog and wires its buttons. Call it only after onCreate
     * has set context, because context is cast to BaseActivity.
     */
    public void showDialogAddPromo() {

        ((BaseActivity) context).getWebHelper().setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.PROMO_DIALOG, ActionConstant.ACTION_SHOW, Constants.ID));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        // The progress strip is appended as the last child of the inflated layout, full width and
        // 10 pixels high.
        final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_add_promo, null, true);

        final ActionProcessLinearLayout processLinearLayout = new ActionProcessLinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                10);
        processLinearLayout.setLayoutParams(layoutParams);
        view.addView(processLinearLayout);

        builder.setView(view);
        builder.setTitle(getResources().getText(R.string.title_dialog_promo));
        final EditText etAddPromo = (EditText) view.findViewById(R.id.etAddPromo);
        final Button btnSendPromo = (Button) view.findViewById(R.id.btnDialogPromoOK);
        final Button btnCancel = (Button) view.findViewById(R.id.btnDialogPromoCancel);

        // The dialog is shown before the listeners are attached; this works because the buttons
        // were already found in the inflated view.
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).getWebHelper().setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.PROMO_DIALOG, ActionConstant.ACTION_CANCEL, Constants.ID));
                dialog.dismiss();
            }
        });

        btnSendPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing: no request is sent and no feedback is shown.
                if (!TextUtils.isEmpty(etAddPromo.getText())) {
                    String promocode = etAddPromo.getText().toString();
                    try {
                        getWebHelper().setHttpResponse(new HttpResponse() {

                            // Reports the send event, then locks the dialog at half progress so it
                            // cannot be edited or closed while the request runs.
                            @Override
                            public void onStart() {

                                ((BaseActivity) context).getWebHelper().setHttpResponse(HttpResponse.getEmpty())
                                        .run(GarvezoRequest.sendEvent(ActionConstant.PROMO_DIALOG, ActionConstant.ACTION_SEND, Constants.ID));

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        btnSendPromo.setText(getString(R.string.loading)); // установим новый тайтл для кнопки
                                        btnSendPromo.setEnabled(false); // запретим повторные нажатия на кнопку
                                        etAddPromo.setEnabled(false);
                                        btnCancel.setEnabled(false);
                                        processLinearLayout.setProgress(50);
                                        dialog.setCancelable(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(String message, int code) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Error state: progress goes back to 0, the label turns
                                        // red, and the controls are re-enabled so the user can
                                        // retry. The Handler is created inside this UI-thread
                                        // runnable, so it is bound to the main looper. After 2000
                                        // ms the button text returns to the add label in the
                                        // accent colour.
                                        processLinearLayout.setProgress(0);
                                        btnSendPromo.setText(getString(R.string.error));
                                        btnSendPromo.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                        btnSendPromo.setEnabled(true);
                                        etAddPromo.setEnabled(true);
                                        btnCancel.setEnabled(true);
                                        dialog.setCancelable(true);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSendPromo.setText(getString(R.string.action_add));
                                                btnSendPromo.setTextColor(ContextCompat.getColor(context, R.color.accent));
                                            }
                                        }, 2000);

                                    }
                                });

                            }

                            @Override
                            public void onSuccess(String message) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Marks the promo as used at once, before any delay, so
                                        // the state is recorded even if the user closes the
                                        // now-cancelable dialog during the wait.
                                        HttpData.getInstance().setCanPromo(false);
                                        dialog.setCancelable(true);
                                        final Handler handler = new Handler();
                                        // Both delays count from the same moment. At 1500 ms the
                                        // strip fills and the button shows success. At 3000 ms the
                                        // dialog closes, a notify screen shows the promo answer,
                                        // and this screen is replaced by the history.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                processLinearLayout.setProgress(100);
                                                btnSendPromo.setText(getString(R.string.success));
                                            }
                                        }, 1500);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                showNotifyActivity(context.getString(R.string.success), context.getString(R.string.answer_promo), 1);
                                                startActivityAndFinish(ShowHistoryActivity.class);
                                            }
                                        }, 3000);

                                    }
                                });
                            }

                            @Override
                            public void onConnectionError(String message, String url) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setCancelable(true);
                                        // Same reset as onError, plus a notify screen with the
                                        // no-connection message.
                                        showNotifyActivity(context.getString(R.string.connection_error), context.getString(R.string.no_connect_message), 4);
                                        processLinearLayout.setProgress(0);
                                        btnSendPromo.setText(getString(R.string.error));
                                        btnSendPromo.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                        btnSendPromo.setEnabled(true);
                                        etAddPromo.setEnabled(true);
                                        btnCancel.setEnabled(true);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSendPromo.setText(getString(R.string.action_add));
                                                btnSendPromo.setTextColor(ContextCompat.getColor(context, R.color.accent));
                                            }
                                        }, 2000);

                                    }
                                });

                            }
                        }).run(GarvezoRequest.sendPromo(promocode));

                    } catch (NumberFormatException nfe) {
                        // Only a NumberFormatException from building or running the request is
                        // caught; it is printed and the dialog stays as it is.
                        System.out.println("Could not parse " + nfe);
                    }
                }
            }
        });
    }
}
