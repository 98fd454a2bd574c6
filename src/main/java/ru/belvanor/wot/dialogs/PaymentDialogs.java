/*
 * Builds and runs three payment dialogs on top of a BaseActivity: repeating an earlier payout,
 * entering a new payout, and a one-button payout-error notice. Each dialog reports its show,
 * cancel and confirm events through the activity's HttpHelper by calling setHttpResponse and then
 * run on the returned object. Both payout dialogs share one flow: check the amount against the
 * balance held in HttpData, install an anonymous HttpResponse, then run a cashOut request. The
 * callbacks lock and unlock the widgets and move a progress strip through 0, 50 and 100. Every UI
 * change made from a response callback is posted with runOnUiThread, and the payout details the
 * user typed are kept in SharedPreferences between dialogs.
 */
package ru.belvanor.wot.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessLinearLayout;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.garvezo.protocol.HttpHelper;
import ru.garvezo.protocol.PayoutInfo;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.GraphicUtils;
import ru.belvanor.wot.utils.IValidate;
import ru.belvanor.wot.utils.SharedPreferencesConstant;
import ru.belvanor.wot.utils.Utilit;

/**
 * Stateless holder of static dialog builders; every method casts its Context to BaseActivity or
 * Activity, so each caller must pass a BaseActivity or the cast throws ClassCastException.
 */
public class PaymentDialogs {

    /**
     * Shows a confirmation for resending a known payout: extraInfo is the stored details without
     * the prefix, sum is the amount as text, detailsOut is the label for the details row, and
     * providerId selects the payout system for the cashOut request.
     */
    public static void showDialogRepeatPayment(final Context context,
                                                final String extraInfo,
                                                final String sum,
                                                String detailsOut,
                                                final String providerPrefix,
                                                final int providerId) {
        // The same helper sends the show, cancel and OK events; HttpResponse.getEmpty() is
        // installed before each event so that its reply goes to a handler that ignores it.
        final HttpHelper httpHelper = ((BaseActivity)context).getWebHelper();
        httpHelper.setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.DIALOG_RELOAD_PAYMENT, ActionConstant.ACTION_SHOW, Constants.ID));
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        final LinearLayout view = (LinearLayout) ((BaseActivity)context).getLayoutInflater().inflate(R.layout.dialog_reload_payment, null, true);
        // A 10-pixel-high progress strip is added after the inflated content, so it sits at the
        // bottom of the dialog; the callbacks below set it to 50 while a request runs, 100 on
        // success and 0 on failure.
        final ActionProcessLinearLayout processLinearLayout = new ActionProcessLinearLayout(context);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
        processLinearLayout.setLayoutParams(layoutParams);
        view.addView(processLinearLayout);
        builder.setView(view);
        builder.setTitle(context.getResources().getText(R.string.confirm_reload_payment));

        final TextView tvDetailsPayment = (TextView) view.findViewById(R.id.tv_details_payment); //полученние лицевого
        final TextView tvSumOut = (TextView) view.findViewById(R.id.tv_sum_payment);
        final TextView tvDetailsLabel = (TextView) view.findViewById(R.id.tv_details_label);
        final TextView tvSumLabel = (TextView) view.findViewById(R.id.tv_sum_label);
        final Button btnOk = (Button) view.findViewById(R.id.btn_reload_payment_ok);
        final Button btnCancel = (Button) view.findViewById(R.id.btn_reload_payment_cancel);

        // Labels get a trailing colon here instead of in the resources, so the detailsOut text
        // passed in must not end with one already.
        tvDetailsLabel.setText(detailsOut + ":");
        tvSumLabel.setText(context.getResources().getString(R.string.enter_sum) + ":");
        // The details row shows the prefix glued to the stored details, because extraInfo is kept
        // and sent without the prefix.
        tvDetailsPayment.setText(providerPrefix + extraInfo);
        tvSumOut.setText(sum + " " + context.getString(R.string.currency_in_history));
        // The dialog is shown before the button listeners are attached; this still works because
        // both steps run on the UI thread and no click can be handled before this method returns.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Only this button sends ACTION_CANCEL; closing the dialog with back or an outside tap
        // while it is cancelable sends no event.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpHelper.setHttpResponse(HttpResponse.getEmpty()).
                        run(GarvezoRequest.sendEvent(ActionConstant.DIALOG_RELOAD_PAYMENT, ActionConstant.ACTION_CANCEL, Constants.ID));
                dialog.dismiss();
            }
        });
        // The balance is read and parsed once, when the dialog opens, so a balance change while
        // the dialog is showing does not affect the check below.
        final float balance = Float.parseFloat(HttpData.getInstance().getBalance());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // The sum must be a whole number in text form; for example "150.5" throws here
                    // and falls to the catch at the end, which only prints and leaves the dialog
                    // unchanged.
                    final int sumOut = Integer.parseInt(sum);
                    // The int is widened to float for the comparison: with sum "150" and balance
                    // "149.5", 150 > 149.5, so the not-enough-money notice is shown and no request
                    // is made.
                    if(sumOut <= balance) {
                        ((BaseActivity)context).getWebHelper().setHttpResponse(new HttpResponse() {
                            @Override
                            public void onStart() {
                                try {
                                    // The OK event is sent from onStart, so it is reported only
                                    // once the cashOut request has actually started, not on every
                                    // tap of OK.
                                    httpHelper.setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.DIALOG_RELOAD_PAYMENT, ActionConstant.ACTION_OK, Constants.ID));
                                    ((Activity)context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Disabling both buttons and making the dialog
                                            // non-cancelable keeps a second request from starting,
                                            // and the dialog from being closed, until one of the
                                            // callbacks below re-enables them.
                                            btnOk.setEnabled(false);
                                            btnOk.setText(context.getString(R.string.loading));
                                            dialog.setCancelable(false);
                                            btnCancel.setEnabled(false);
                                            processLinearLayout.setProgress(50);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Restores the dialog to its pre-request state and shows the generic
                            // error notice with code 3, the same code used for the local
                            // not-enough-money notice.
                            @Override
                            public void onError(String message, int code) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnOk.setEnabled(true);
                                        btnCancel.setEnabled(true);
                                        dialog.setCancelable(true);
                                        processLinearLayout.setProgress(0);
                                        btnOk.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                        ((BaseActivity)context).showNotifyActivity(context.getString(R.string.error), context.getString(R.string.error_try_again), 3);
                                        // The Handler is created inside the runOnUiThread
                                        // runnable, so it is bound to the main looper; the two
                                        // posts first show the failure text at once, then after
                                        // 2200 ms put back the normal label and accent colour.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnOk.setText(context.getString(R.string.status_3));
                                            }
                                        }, 0);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnOk.setText(context.getString(R.string.action_out));
                                                btnOk.setTextColor(ContextCompat.getColor(context, R.color.accent));
                                            }
                                        }, 2200);
                                    }
                                });
                            }

                            // The dialog is made cancelable again but the buttons stay disabled;
                            // after 1500 ms the strip fills and shows success, and after 3000 ms
                            // the dialog closes and the accepted notice appears, so the user sees
                            // the success state for about 1.5 seconds.
                            @Override
                            public void onSuccess(String message) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setCancelable(true);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                processLinearLayout.setProgress(100);
                                                btnOk.setText(context.getResources().getString(R.string.success));
                                            }
                                        }, 1500);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                ((BaseActivity)context).showNotifyActivity(context.getString(R.string.success),
                                                        context.getString(R.string.request_accepted), 1);
                                            }
                                        }, 3000);
                                    }
                                });
                            }

                            // Same recovery as onError, except that the notice names a connection
                            // problem and uses code 4.
                            @Override
                            public void onConnectionError(String message, String url) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnOk.setEnabled(true);
                                        dialog.setCancelable(true);
                                        btnCancel.setEnabled(true);
                                        processLinearLayout.setProgress(0);
                                        btnOk.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                        ((BaseActivity)context).showNotifyActivity(context.getString(R.string.connection_error), context.getString(R.string.no_connect_message), 4);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnOk.setText(context.getString(R.string.status_3));
                                            }
                                        }, 0);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnOk.setText(context.getString(R.string.action_out));
                                                btnOk.setTextColor(ContextCompat.getColor(context, R.color.accent));
                                            }
                                        }, 2200);
                                    }
                                });
                            }
                        }).run(GarvezoRequest.cashOut(String.valueOf(sumOut), providerId, extraInfo));
                    }else ((BaseActivity)context).showNotifyActivity(context.getString(R.string.error), context.getString(R.string.not_enough_money), 3);
                } catch (NumberFormatException nfe) {
                    // A sum that does not parse is only logged; nothing is shown to the user.
                    System.out.println("Could not parse " + nfe);
                }
            }
        });
    }

    /**
     * Collects payout details and an amount for the payout system described by payoutInfo, checks
     * them, and sends a cashOut request with the details stripped of the provider prefix.
     */
    public static void showDialogOutMoney(final Context context, final PayoutInfo payoutInfo){

        final HttpHelper httpHelper = ((BaseActivity)context).getWebHelper();
        httpHelper.setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.DIALOG_PAYOUT, ActionConstant.ACTION_SHOW, Constants.ID));
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        final LinearLayout view = (LinearLayout)inflater.inflate(R.layout.dialog_out_money, null , true);
        // Private app preferences that hold the last details entered; they are read below to
        // prefill the field and written by saveDetails after validation passes.
        final SharedPreferences settings = context.getSharedPreferences(SharedPreferencesConstant.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Same 10-pixel progress strip as in the repeat dialog; here the validation callbacks set
        // it to 50 and back to 0 as well.
        final ActionProcessLinearLayout processLinearLayout = new ActionProcessLinearLayout(context);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
        processLinearLayout.setLayoutParams(layoutParams);
        view.addView(processLinearLayout);
        builder.setView(view);
        builder.setTitle(context.getResources().getText(R.string.title_dialog_payout));

        ImageView ivPaymentSystemOut = (ImageView) view.findViewById(R.id.iv_payment_system);
        // The logo is shown only when a white logo is given and the package name does not contain
        // "belvanor". Otherwise the image view keeps its layout visibility.
        if(!TextUtils.isEmpty(payoutInfo.getLogoWhite()) && !context.getPackageName().contains("belvanor")) {
            ivPaymentSystemOut.setVisibility(View.VISIBLE);
            GraphicUtils.setBackgroundView(ivPaymentSystemOut, ContextCompat.getDrawable(context, R.drawable.background_circle_accent));
            Drawable drawable = GraphicUtils.recognitionImage(context, payoutInfo.getLogoWhite(), false);
            ivPaymentSystemOut.setImageDrawable(drawable);
        }

        final EditText etDetailsOut = (EditText) view.findViewById(R.id.etDetailsOut);
        // The input type and hint come from payoutInfo, and the same input type is passed later to
        // the validator, so the keyboard and the validation follow the same rule.
        etDetailsOut.setInputType(payoutInfo.getInputType());
        etDetailsOut.setHint(payoutInfo.getHint());

        // поле реквизитов всегда начинается с префикса платёжной системы
        etDetailsOut.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whenever the text stops containing the prefix, the field is rebuilt as prefix
                // followed by the old text and the cursor is placed after the prefix; for example,
                // with prefix "ID-", deleting the "-" of "ID-123" leaves "ID123", which becomes
                // "ID-ID123". The nested setText and append calls re-enter this watcher, but by
                // then the text contains the prefix, so they stop there. An empty prefix is
                // contained in every string, so such a prefix never triggers a rebuild.
                if(!s.toString().contains(payoutInfo.getProviderPrefix())){
                    etDetailsOut.setText(payoutInfo.getProviderPrefix());
                    Selection.setSelection(etDetailsOut.getText(), etDetailsOut.getText().length());
                    etDetailsOut.append(s);
                }
            }
        });

        final EditText etSumOut = (EditText) view.findViewById(R.id.etSumOut);
        final Button btnCashout = (Button) view.findViewById(R.id.btnDialogOutOK);
        final Button btnCancelPayment = (Button) view.findViewById(R.id.btnDialogOutCancel);
        final TextView tvCountCurrency = (TextView) view.findViewById(R.id.tv_count_currency);
        // The first currency estimate is computed from the course alone; later edits to the sum
        // field recompute it from the typed amount through getCountCurrency.
        final int countCurrency = Utilit.getCountCurrencyApp(payoutInfo.getCourseSystem());
        tvCountCurrency.setText(String.format(context.getString(R.string.count_final_currency_format), countCurrency, payoutInfo.getCurrency()));

        TextView hintForDetails = (TextView)view.findViewById(R.id.tv_hint_details);
        hintForDetails.setText(payoutInfo.getDetailsOut());
        TextView hintForSum = (TextView)view.findViewById(R.id.tv_hint_sum);
        // Fills the hint_for_sum format with the minimal payout sum and the in-app currency name,
        // so the user sees the lower limit that is checked on submit.
        hintForSum.setText(String.format(context.getResources().getString(R.string.hint_for_sum), payoutInfo.getMinimalSumOut(), context.getResources().getString(R.string.currency_in_history)));

        // Details are saved without the prefix, so restoring them here runs the watcher above,
        // which adds the prefix back in front.
        if (settings  .contains(SharedPreferencesConstant.DETAILS_PAYMENT)) {
            etDetailsOut.setText(settings.getString(SharedPreferencesConstant.DETAILS_PAYMENT, ""));
        }
        // A max length of 0 means no limit filter is installed; when one is set it counts the
        // whole field text, prefix included.
        if(payoutInfo.getMaxLength() != 0) etDetailsOut.setFilters( new InputFilter[] { new InputFilter.LengthFilter(payoutInfo.getMaxLength()) });
        etSumOut.setText(HttpData.getInstance().getBalance()); //установка значения WOT coin

        etSumOut.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, or one that is not yet a number such as ".", keeps the last
                // estimate instead of showing zero.
                if(!TextUtils.isEmpty(s)) {
                    try {
                        // Float parsing lets fractional amounts update the estimate even though
                        // only whole numbers pass the submit check.
                        final float count = Float.parseFloat(s.toString());
                        final double course = payoutInfo.getCourseSystem();
                        int newCountCurrency = Utilit.getCountCurrency(course, count);
                        tvCountCurrency.setText(String.format(context.getString(R.string.count_final_currency_format), newCountCurrency, payoutInfo.getCurrency()));
                    } catch (NumberFormatException nfe) {
                        System.out.println("Could not parse " + nfe);
                    }
                }
            }
        });

        // Listeners are attached after show() for the same reason as in the repeat dialog:
        // everything here runs on the UI thread before any click can be handled.
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnCancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpHelper.setHttpResponse(HttpResponse.getEmpty()).
                        run(GarvezoRequest.sendEvent(ActionConstant.DIALOG_PAYOUT, ActionConstant.ACTION_CANCEL, Constants.ID));
                dialog.dismiss();
            }
        });

        btnCashout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field makes the tap do nothing at all: no notice, no progress change
                // and no event.
                if(TextUtils.isEmpty(etDetailsOut.getText()) || TextUtils.isEmpty(etSumOut.getText())) return;
                String details = etDetailsOut.getText().toString();
                // Only a prefix at the very start is removed, and the rest is trimmed; for
                // example, with prefix "ID-", "ID- 12345 " becomes "12345", which is what gets
                // validated, saved and sent.
                if (details.startsWith(payoutInfo.getProviderPrefix())) {
                    details = details.substring(payoutInfo.getProviderPrefix().length());
                }
                details = details.trim();
                final String finalDetails = details;

                // Validation is checked against payoutInfo's input type; onStart sets the strip to
                // 50, and every path that ends without a request puts it back to 0.
                Utilit.isDataValid(details, payoutInfo.getInputType(), new IValidate() {
                    @Override
                    public void onStart() {
                        processLinearLayout.setProgress(50);
                    }

                    @Override
                    public void onEmptyData() {
                        processLinearLayout.setProgress(0);
                    }

                    @Override
                    public void onSuccess() {
                        // Details are stored as soon as validation passes and before the amount
                        // checks, so they are kept even when the sum is then refused.
                        saveDetails(finalDetails, settings);

                        // Unlike the repeat dialog, the balance is read at the moment of each tap,
                        // so it reflects any balance update made while the dialog is open.
                        final float balance = Float.parseFloat(HttpData.getInstance().getBalance());
                        try {
                            // Only whole numbers get past this parse. The prefilled balance, or
                            // any value like "150.5", ends in the NumberFormatException branch,
                            // which shows the invalid-data notice and leaves the dialog open.
                            final int sumOut = Integer.parseInt(etSumOut.getText().toString());
                            // Checks run minimum first, then balance; with a minimum of 100 and a
                            // balance of 500, "50" gives the minimum notice, "600" gives
                            // not-enough-money, and "200" sends the request.
                            if (sumOut >= payoutInfo.getMinimalSumOut()) {
                                if (sumOut <= balance) {
                                    ((BaseActivity) context).getWebHelper().setHttpResponse(new HttpResponse() {
                                        @Override
                                        public void onStart() {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Locks both fields, both buttons and cancelation
                                                    // for the whole request; each failure callback below
                                                    // unlocks the same set.
                                                    btnCashout.setText(context.getString(R.string.loading));
                                                    btnCashout.setEnabled(false);
                                                    etDetailsOut.setEnabled(false);
                                                    etSumOut.setEnabled(false);
                                                    btnCancelPayment.setEnabled(false);
                                                    dialog.setCancelable(false);
                                                }
                                            });
                                            // Unlike the repeat dialog, the UI lock is only posted
                                            // and the OK event is sent straight away, so the event
                                            // can go out before the widgets are disabled.
                                            httpHelper.setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.DIALOG_PAYOUT, ActionConstant.ACTION_OK, Constants.ID));
                                        }

                                        @Override
                                        public void onError(String message, int code) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Resets the strip and re-enables input, then shows
                                                    // the error label at once and after 2200 ms puts
                                                    // back the normal label and accent colour; the
                                                    // Handler is built on the UI thread inside
                                                    // runOnUiThread.
                                                    processLinearLayout.setProgress(0);
                                                    btnCashout.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                                    ((BaseActivity) context).showNotifyActivity(context.getString(R.string.error), context.getString(R.string.error_try_again), 3);
                                                    btnCashout.setEnabled(true);
                                                    etDetailsOut.setEnabled(true);
                                                    etSumOut.setEnabled(true);
                                                    dialog.setCancelable(true);
                                                    btnCancelPayment.setEnabled(true);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            btnCashout.setText(context.getString(R.string.error));
                                                        }
                                                    }, 0);
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            btnCashout.setText(context.getString(R.string.action_out));
                                                            btnCashout.setTextColor(ContextCompat.getColor(context, R.color.accent));
                                                        }
                                                    }, 2200);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(String message) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Shorter timing than the repeat dialog: success is
                                                    // shown after 1000 ms and the dialog closes with the
                                                    // accepted notice after 2000 ms.
                                                    dialog.setCancelable(true);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            processLinearLayout.setProgress(100);
                                                            btnCashout.setText(context.getString(R.string.success));
                                                        }
                                                    }, 1000);
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                            ((BaseActivity) context).showNotifyActivity(context.getString(R.string.success), context.getString(R.string.request_accepted), 1);
                                                        }
                                                    }, 2000);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onConnectionError(String message, String url) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same recovery as onError but with the connection
                                                    // notice, code 4.
                                                    dialog.setCancelable(true);
                                                    ((BaseActivity) context).showNotifyActivity(context.getString(R.string.connection_error), context.getString(R.string.no_connect_message), 4);
                                                    processLinearLayout.setProgress(0);
                                                    btnCashout.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                                    btnCashout.setEnabled(true);
                                                    etDetailsOut.setEnabled(true);
                                                    etSumOut.setEnabled(true);
                                                    btnCancelPayment.setEnabled(true);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            btnCashout.setText(context.getString(R.string.error));
                                                        }
                                                    }, 0);
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            btnCashout.setText(context.getString(R.string.action_out));
                                                            btnCashout.setTextColor(ContextCompat.getColor(context, R.color.accent));
                                                        }
                                                    }, 2200);
                                                }
                                            });
                                        }
                                    }).run(GarvezoRequest.cashOut(String.valueOf(sumOut), payoutInfo.getProviderId(), finalDetails));
                                } else {
                                    // Over-balance refusal: the strip is reset because validation
                                    // had left it at 50.
                                    processLinearLayout.setProgress(0);
                                    ((BaseActivity) context).showNotifyActivity(context.getString(R.string.error), context.getString(R.string.not_enough_money), 3);
                                }
                            } else {
                                processLinearLayout.setProgress(0);
                                // The message is built by direct concatenation, so any spacing
                                // between the text, the number and the currency must already be in
                                // the string resources.
                                String minimal_sum_out = context.getResources().getString(R.string.min_sum_out) + payoutInfo.getMinimalSumOut() + context.getResources().getString(R.string.currency_in_history);
                                ((BaseActivity) context).showNotifyActivity(context.getString(R.string.error), minimal_sum_out, 3);
                            }
                        } catch (NumberFormatException nfe) {
                            // Reached by a sum that is not a whole number; it is reported with the
                            // same notice as failed validation.
                            System.out.println("Could not parse " + nfe);
                            processLinearLayout.setProgress(0);
                            ((BaseActivity) context).showNotifyActivity(context.getString(R.string.error), context.getString(R.string.error_email), 3);
                        }
                    }

                    @Override
                    public void onError() {
                        // Failed validation leaves the dialog open with the user's text intact, so
                        // it can be corrected and tapped again.
                        processLinearLayout.setProgress(0);
                        ((BaseActivity) context).showNotifyActivity(context.getString(R.string.error), context.getString(R.string.error_email), 3);
                    }
                });
            }
        });

    }
    /**
     * Shortcut that opens the payout dialog for the first entry in HttpData's payout info list.
     */
    public static void showDialogOutMoney(final Context context){
        final PayoutInfo payoutInfo = HttpData.getInstance().getPayoutInfoArray().get(0);
        PaymentDialogs.showDialogOutMoney(context ,payoutInfo);
    }

    /**
     * Overwrites the stored details with the prefix-free text; the remove and the put go through
     * one editor, so both take effect together when apply runs.
     */
    private static void saveDetails(String detailsSyst, SharedPreferences settings){
        // запишем в SharedPreferences введенные данные
        SharedPreferences.Editor editor = settings.edit();
        if (settings.contains(SharedPreferencesConstant.DETAILS_PAYMENT)) {
            editor.remove(SharedPreferencesConstant.DETAILS_PAYMENT);
        }
        editor.putString(SharedPreferencesConstant.DETAILS_PAYMENT, detailsSyst);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next dialog opened in this process already sees the new value.
        editor.apply();
    }

    /**
     * Shows a fixed payout-error message with a single button; the show event is sent on open, and
     * the button sends ACTION_OK before closing.
     */
    public static void showDialogPaymentError(final Context context){
        final HttpHelper httpHelper = ((BaseActivity)context).getWebHelper();
        httpHelper.setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.DIALOG_PAYOUT_ERROR, ActionConstant.ACTION_SHOW, Constants.ID));
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setMessage(context.getResources().getString(R.string.text_dialog_payout_error))
                .setTitle(context.getResources().getText(R.string.title_dialog_payout_error));
        // The only button is the positive one, so dismissing with back or an outside tap closes
        // the dialog without sending any event.
        builder.setPositiveButton(context.getResources().getText(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                httpHelper.setHttpResponse(HttpResponse.getEmpty()).run(GarvezoRequest.sendEvent(ActionConstant.DIALOG_PAYOUT_ERROR, ActionConstant.ACTION_OK, Constants.ID));
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
