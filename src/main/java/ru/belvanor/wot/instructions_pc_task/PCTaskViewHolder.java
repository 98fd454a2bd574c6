/*
 * Fills a task card from a JSON string and runs the dialog that emails the task's instructions.
 * The constructor parses title, condition, reward, icon and task ID, then wires the card button to
 * showDialogGetInstructionsPCTask. That dialog logs a show event, validates the typed email
 * through Utilit.isDataValid, and on a valid address sends the email and stored taskID. The
 * request callbacks drive a thin progress strip, the button text and the dialog's cancelability.
 * The context passed in is cast to Activity and BaseActivity, so it must be both.
 */
package ru.belvanor.wot.instructions_pc_task;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessLinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpHelper;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.InstructionPCTaskActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.FlavorUtils;
import ru.belvanor.wot.utils.GraphicUtils;
import ru.belvanor.wot.utils.IValidate;
import ru.belvanor.wot.utils.Utilit;

public class PCTaskViewHolder extends RecyclerView.ViewHolder {
    private Button btnSendInstructions;

    /**
     * Filled from the task JSON; it stays 0 if parsing fails first, and that 0 is then sent with
     * the email request.
     */
    private int taskID;

    public PCTaskViewHolder(Context context, View view, String taskInfo) {
        super(view);

        ImageView ivIconTask = (ImageView) view.findViewById(R.id.iv_icon_pc_task);
        TextView tvTitleTask = (TextView) view.findViewById(R.id.tv_title_pc_task);
        TextView tvRewardTask = (TextView) view.findViewById(R.id.tv_reward_pc_task);
        TextView tvConditionTask = (TextView) view.findViewById(R.id.tv_condition_pc_task);
        btnSendInstructions = (Button) view.findViewById(R.id.btn_send_instruction);

        // Any missing key or wrong type throws JSONException and skips the remaining fields,
        // leaving those views with their layout defaults.
        try {
            JSONObject jsonObject = new JSONObject(taskInfo);
            tvTitleTask.setText(jsonObject.getString(InstructionPCTaskActivity.TITLE_TASK));
            tvConditionTask.setText(jsonObject.getString(InstructionPCTaskActivity.CONDITION_TASK));
            // The format receives the integer reward and the currency label, in that order.
            tvRewardTask.setText(String.format(context.getString(R.string.get_reward_format),
                    jsonObject.getInt(InstructionPCTaskActivity.REWARD_TASK),
                    context.getResources().getString(R.string.currency_in_history)));
            String iconTask = jsonObject.getString(InstructionPCTaskActivity.ICON_TASK);
            Drawable drawable = GraphicUtils.recognitionImage(context, iconTask, true);
            // The base task image is used when the icon string is empty or recognitionImage
            // returns null.
            if(!iconTask.isEmpty() && drawable != null)
                ivIconTask.setImageDrawable(drawable);
            else
                FlavorUtils.setBaseImageTask(context, ivIconTask);

            taskID = jsonObject.getInt(InstructionPCTaskActivity.ID_TASK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set outside the try block, so the button opens the dialog even when the JSON could not
        // be parsed.
        btnSendInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogGetInstructionsPCTask(context);
            }
        });
    }

    /**
     * Casts context to BaseActivity for the web helper and notifications and to Activity for the
     * layout inflater.
     */
    private void showDialogGetInstructionsPCTask(final Context context) {
        HttpHelper httpHelper = ((BaseActivity)context).getWebHelper();
        // The show event goes out with the HttpResponse.getEmpty() handler, so its outcome never
        // reaches this dialog.
        httpHelper
                .setHttpResponse(HttpResponse.getEmpty())
                .run(GarvezoRequest.sendEvent(
                        ActionConstant.DIALOG_GET_INSTRUCTIONS_PC_TASK,
                        ActionConstant.ACTION_SHOW,
                        Constants.ID
                ));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
        LinearLayout view = (LinearLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.dialog_get_link_pc_task, null, true);

        // A 10-pixel-high, full-width strip appended below the dialog layout acts as progress: 50
        // while validating, 0 on any failure, 100 on success.
        final ActionProcessLinearLayout processLinearLayout = new ActionProcessLinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 10);
        processLinearLayout.setLayoutParams(layoutParams);
        view.addView(processLinearLayout);

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(context.getResources().getText(R.string.title_dialog_get_link));
        final EditText etEmailForInstructions =
                (EditText) view.findViewById(R.id.et_email_for_pc_task);
        final Button btnSendLink = (Button) view.findViewById(R.id.btn_send_link);
        Button btnCancel =
                (Button) view.findViewById(R.id.btn_cancel_send_link);

        // The dialog is created from the builder only after the view is set, and shown before the
        // button listeners are attached.
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = etEmailForInstructions.getText().toString();
                // Utilit.isDataValid checks the text as an email address and answers through the
                // IValidate callbacks below.
                Utilit.isDataValid(email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new IValidate() {

                    @Override
                    public void onStart() {
                        processLinearLayout.setProgress(50);
                    }

                    @Override
                    public void onEmptyData() {
                        // An empty field resets the strip and leaves the dialog open for another
                        // try.
                        processLinearLayout.setProgress(0);
                        ((BaseActivity) context).showNotifyActivity(
                                context.getString(R.string.error),
                                context.getString(R.string.empty_email_message),
                                3);
                    }

                    @Override
                    public void onSuccess() {
                        // The helper is obtained again, and this request's handler is set on it
                        // before run, so these callbacks receive this request's results.
                        HttpHelper httpHelper = ((BaseActivity) context).getWebHelper();
                        HttpResponse response = new HttpResponse() {
                            @Override
                            public void onStart() {
                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        etEmailForInstructions.setEnabled(false);
                                        btnSendLink.setEnabled(false);
                                        btnSendLink.setText(context.getString(R.string.loading));
                                        // While the request is in flight the dialog cannot be
                                        // dismissed by back or an outside tap; onError and
                                        // onConnectionError re-enable the field and button, and
                                        // onSuccess restores only cancelability.
                                        dialog.setCancelable(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(String message, int code) {
                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processLinearLayout.setProgress(0);
                                        etEmailForInstructions.setEnabled(true);
                                        btnSendLink.setEnabled(true);
                                        dialog.setCancelable(true);
                                        // The error color is set at once, and the delayed task
                                        // restores the accent color.
                                        btnSendLink.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                        ((BaseActivity) context).showNotifyActivity(
                                                context.getString(R.string.error),
                                                context.getString(R.string.error_try_again),
                                                3);
                                        // The Handler is created inside the UI-thread runnable, so
                                        // it posts to that thread's looper. Delay 0 shows status_3
                                        // on the next pass, and after 2200 ms the button returns
                                        // to its normal label.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSendLink.setText(context.getString(R.string.status_3));
                                            }
                                        }, 0);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSendLink.setText(context.getString(R.string.action_get_link));
                                                btnSendLink.setTextColor(ContextCompat.getColor(context, R.color.accent));
                                            }
                                        }, 2200);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(String message) {
                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setCancelable(true);
                                        // On success the strip reaches 100 with the success text
                                        // after 1000 ms, and the dialog closes with a notification
                                        // after 2000 ms. The field and button stay disabled until
                                        // then.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                processLinearLayout.setProgress(100);
                                                btnSendLink.setText(context.getResources().getString(R.string.success));
                                            }
                                        }, 1000);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                ((BaseActivity) context).showNotifyActivity(
                                                        context.getString(R.string.success),
                                                        context.getString(R.string.link_success_sending),
                                                        1);
                                            }
                                        }, 2000);
                                    }
                                });
                            }

                            @Override
                            public void onConnectionError(String message, String url) {
                                ((BaseActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restores the controls like onError but with a connection
                                        // notice, and here the error color is applied together
                                        // with the status_3 text in the delayed task.
                                        processLinearLayout.setProgress(0);
                                        etEmailForInstructions.setEnabled(true);
                                        btnSendLink.setEnabled(true);
                                        dialog.setCancelable(true);
                                        ((BaseActivity) context).showNotifyActivity(
                                                context.getString(R.string.connection_error),
                                                context.getString(R.string.no_connect_message),
                                                4);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSendLink.setText(context.getString(R.string.status_3));
                                                btnSendLink.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                                            }
                                        }, 0);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSendLink.setText(context.getString(R.string.action_get_link));
                                                btnSendLink.setTextColor(ContextCompat.getColor(context, R.color.accent));
                                            }
                                        }, 2200);
                                    }
                                });
                            }
                        };
                        // The request carries the typed email and the taskID parsed in the
                        // constructor.
                        httpHelper
                                .setHttpResponse(response)
                                .run(GarvezoRequest.sendAnEmailInstructions(email, taskID));
                    }

                    @Override
                    public void onError() {
                        // An invalid address resets the strip and keeps the dialog open with the
                        // controls still enabled.
                        processLinearLayout.setProgress(0);
                        ((BaseActivity) context).showNotifyActivity(
                                context.getString(R.string.error),
                                context.getString(R.string.error_email),
                                3);
                    }
                });
            }
        });
    }
}
