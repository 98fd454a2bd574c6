/*
 * Builds the main screen inside the shared header: a RecyclerView whose adapter gets five fixed
 * actions and a task list that starts empty. loadTasks then asks the server for the account's
 * tasks through a new web helper. Its response callback parses the JSON and posts the result to
 * the UI thread, which refills listTask and refreshes adapter position 1. The agreement dialog is
 * shown on create while the stored flag is missing or true, and it is dismissed in onDestroy.
 */
package ru.belvanor.wot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.garvezo.utils.Log;
import ru.belvanor.wot.actions.BaseActionInfo;
import ru.belvanor.wot.dialogs.AgreementDialog;
import ru.belvanor.wot.dialogs.PaymentDialogs;
import ru.belvanor.wot.history.ShowHistoryActivity;
import ru.belvanor.wot.main_screen.MainScreenRecyclerViewAdapter;
import ru.belvanor.wot.our_tasks.TaskInfo;
import ru.belvanor.wot.utils.SharedPreferencesConstant;

/**
 * Main screen: the actions card and the card of the account's tasks. The agreement dialog shows
 * until it is accepted.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Given to the adapter at creation and later refilled in place by loadTasks; the field itself
     * is assigned only once, in onCreate.
     */
    private ArrayList<TaskInfo> listTask;
    private MainScreenRecyclerViewAdapter adapter;
    private AgreementDialog agreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        // Must come after setContentView with activity_template, because initView looks up the
        // container and the header views in that layout.
        View rootView = initView(R.layout.activity_recycler_view);
        RecyclerView rvMain = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rvMain.setLayoutManager(new LinearLayoutManager(this));

        // Starts the ad SDK early, so native ads and the rewarded video are ready for the tasks.
        new ru.belvanor.wot.partners.Appodeal(this);

        listTask = new ArrayList<>();
        adapter = new MainScreenRecyclerViewAdapter(this, listTask, getActions());
        rvMain.setAdapter(adapter);

        // Runs after the adapter field is assigned, because the response callback refreshes the
        // list through that field.
        loadTasks();

        // A missing flag counts as true, so a first run shows the dialog; this class only reads
        // the flag and never writes it.
        if (getSharedPreferences(SharedPreferencesConstant.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(SharedPreferencesConstant.SHOW_DIALOG_AGREEMENT, true)) {
            agreementDialog = new AgreementDialog(this);
            agreementDialog.show();
        }
    }

    private ArrayList<BaseActionInfo> getActions() {
        ArrayList<BaseActionInfo> actions = new ArrayList<>();
        actions.add(new BaseActionInfo(getString(R.string.action_earn), getString(R.string.action_earn_description),
                ContextCompat.getDrawable(this, R.drawable.ic_action_earn)) {
            @Override
            public void onClick() {
                // If no partner dialog has been assigned, the tap does nothing.
                if (choosePartnerDialog != null) choosePartnerDialog.show();
            }
        });
        actions.add(new BaseActionInfo(getString(R.string.action_bonus), getString(R.string.action_bonus_description),
                ContextCompat.getDrawable(this, R.drawable.ic_action_bonus)) {
            @Override
            public void onClick() {
                startActivity(new Intent(context, DailyBonusActivity.class));
            }
        });
        actions.add(new BaseActionInfo(getString(R.string.action_history), getString(R.string.action_history_description),
                ContextCompat.getDrawable(this, R.drawable.ic_action_history)) {
            @Override
            public void onClick() {
                startActivity(new Intent(context, ShowHistoryActivity.class));
            }
        });
        actions.add(new BaseActionInfo(getString(R.string.action_cash_out), getString(R.string.action_cash_out_description),
                ContextCompat.getDrawable(this, R.drawable.ic_action_cash_out)) {
            @Override
            public void onClick() {
                // The dialog needs a payout system to start with.
                if (!HttpData.getInstance().getPayoutInfoArray().isEmpty()) {
                    PaymentDialogs.showDialogOutMoney(context);
                } else {
                    PaymentDialogs.showDialogPaymentError(context);
                }
            }
        });
        actions.add(new BaseActionInfo(getString(R.string.action_promo), getString(R.string.action_promo_description),
                ContextCompat.getDrawable(this, R.drawable.ic_action_promo)) {
            @Override
            public void onClick() {
                startActivity(new Intent(context, PromoActivity.class));
            }
        });
        return actions;
    }

    /**
     * Asks the server for the account's tasks; the answer's message is a JSON array of
     * {"name","id","reward","condition","icon","purpose"}.
     */
    private void loadTasks() {
        getWebHelper().setHttpResponse(new HttpResponse() {
            @Override
            public void onSuccess(String message) {
                final ArrayList<TaskInfo> tasks = new ArrayList<>();
                try {
                    // A message that is not a JSON array throws here and leaves tasks empty, so
                    // the screen's list is cleared.
                    JSONArray array = new JSONArray(message);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject task = array.getJSONObject(i);
                        // id and purpose use getInt, which throws when the key is absent or not a
                        // number and so ends the loop; name, reward, condition and icon fall back
                        // to an empty string or 0. For example, with three objects where the
                        // second has no id, tasks keeps only the first.
                        tasks.add(new TaskInfo(task.optString("name"), task.getInt("id"), task.optInt("reward"),
                                task.optString("condition"), task.optString("icon"), task.getInt("purpose")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Changes to the list and the adapter are posted to the UI thread, as the
                // RecyclerView requires.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listTask.clear();
                        listTask.addAll(tasks);
                        // Only adapter position 1 is refreshed, so the tasks card has to stay at
                        // that position for new tasks to appear.
                        adapter.notifyItemChanged(1);
                    }
                });
            }

            @Override
            public void onError(String message, int code) {
                // Failures are only logged: listTask keeps its earlier contents, which are empty
                // on the first load.
                Log.d(TAG, "tasks: " + message);
            }

            @Override
            public void onConnectionError(String message, String url) {
                Log.d(TAG, "tasks: " + message);
            }
        }).run(GarvezoRequest.getTasks());
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, which then dismisses the base screen's progress and
        // error dialogs.
        if (agreementDialog != null) agreementDialog.dismiss();
        super.onDestroy();
    }
}
