package ru.belvanor.wot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ru.garvezo.http.HttpRequest;
import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.HttpHelper;
import ru.garvezo.utils.IPermissionResultListener;
import ru.belvanor.wot.dialogs.BaseDialog;
import ru.belvanor.wot.dialogs.ChoosePartnerDialog;
import ru.belvanor.wot.http.FreshCashHttpRequest;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.FlavorUtils;

/**
 * Screen with the common header (title, balance, account number, hold balance, daily bonus
 * label). A subclass calls setContentView(R.layout.activity_template) and then initView with its
 * own layout, which goes below the header.
 */
public abstract class BaseActivityTemplate extends AppCompatActivity {

    public static final String EXTRA_NOTIFY_TITLE = "notify title";
    public static final String EXTRA_NOTIFY_MESSAGE = "notify message";
    public static final String EXTRA_NOTIFY_TYPE = "notify type";

    protected Activity context;
    protected Progress progress;
    protected BaseDialog dialogErrorAId;
    protected ChoosePartnerDialog choosePartnerDialog;
    /**
     * Where the header's back arrow leads; null hides the arrow.
     */
    protected Class<?> parentActivityClass;

    protected TextView tvTitle;
    protected TextView mBalance;
    protected TextView tvAccountInfo;
    protected TextView tvHoldBalance;
    protected TextView tvHoldBalanceTitle;
    protected TextView tvDailyBonus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        progress = new Progress(this);
    }

    /**
     * Inflates layout into the content area of activity_template, binds the header and returns
     * the inflated view.
     */
    protected View initView(int layout) {
        ViewGroup container = (ViewGroup) findViewById(R.id.template_container);
        View view = LayoutInflater.from(this).inflate(layout, container, false);
        container.addView(view);

        tvTitle = (TextView) findViewById(R.id.tv_template_title);
        mBalance = (TextView) findViewById(R.id.tv_template_balance);
        tvAccountInfo = (TextView) findViewById(R.id.tv_template_account);
        tvHoldBalance = (TextView) findViewById(R.id.tv_template_hold_balance);
        tvHoldBalanceTitle = (TextView) findViewById(R.id.tv_template_hold_balance_title);
        tvDailyBonus = (TextView) findViewById(R.id.tv_template_daily_bonus);

        View back = findViewById(R.id.iv_template_back);
        if (parentActivityClass == null) {
            back.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to an existing parent instance instead of stacking a new one.
                    Intent intent = new Intent(context, parentActivityClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
        return view;
    }

    /**
     * A helper whose requests go to the configured server and are read by FreshCashHttpRequest.
     * Each call gives a new helper.
     */
    public HttpHelper getWebHelper() {
        return new HttpHelper(this, Constants.ID) {
            @Override
            public String getServerUrl() {
                return FlavorUtils.getServerUrl(getApplicationContext());
            }

            @Override
            protected HttpRequest createHttpRequest(Context context, HttpResponse response) {
                return new FreshCashHttpRequest(context, response);
            }
        };
    }

    public void startActivityAndFinish(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        finish();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens NotifyActivity. type: 1 success, 2 copied, 3 error, 4 no connection.
     */
    public void showNotifyActivity(String title, String message, int type) {
        Intent intent = new Intent(this, NotifyActivity.class);
        intent.putExtra(EXTRA_NOTIFY_TITLE, title);
        intent.putExtra(EXTRA_NOTIFY_MESSAGE, message);
        intent.putExtra(EXTRA_NOTIFY_TYPE, type);
        startActivity(intent);
    }

    public void dismissPartnersDialog() {
        if (choosePartnerDialog != null) choosePartnerDialog.dismiss();
    }

    public abstract void setPermissionResultListener(IPermissionResultListener permissionResultListener);

    @Override
    protected void onDestroy() {
        // a dialog left open would leak the window
        if (progress != null) progress.dismiss();
        if (dialogErrorAId != null) dialogErrorAId.dismiss();
        super.onDestroy();
    }
}
