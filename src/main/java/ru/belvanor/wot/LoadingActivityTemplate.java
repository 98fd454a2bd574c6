package ru.belvanor.wot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.garvezo.protocol.HttpData;
import ru.garvezo.utils.IBinaryResult;
import ru.garvezo.utils.Log;
import ru.belvanor.wot.fragment.WelcomeFragment;
import ru.belvanor.wot.utils.FlavorUtils;
import ru.belvanor.wot.utils.SharedPreferencesConstant;

/**
 * Start screen: connects to the server and then opens the next screen. On the first run the
 * welcome pages are shown and the user goes on with the start button; later runs go on as soon
 * as the connection is made. A failed connection sets IS_ERROR; a tap on the page then retries.
 */
public abstract class LoadingActivityTemplate extends AppCompatActivity {
    private static final String TAG = "LoadingActivity";

    public static boolean IS_ERROR = false;

    private View progressBar;
    private TextView tvStatus;
    private Button btnStart;
    private boolean showWelcome;

    /**
     * Titles of the welcome pages; the first one is also the page of later runs.
     */
    protected abstract int[] getWelcomeTitles();

    /**
     * Images of the welcome pages, one for each title.
     */
    protected abstract int[] getWelcomeImages();

    /**
     * The screen opened once the connection is made.
     */
    protected abstract Class<?> getNextActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        showWelcome = getSharedPreferences(SharedPreferencesConstant.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(SharedPreferencesConstant.SHOW_WELCOME_SCREEN, true);

        progressBar = findViewById(R.id.progress_loading);
        tvStatus = (TextView) findViewById(R.id.tv_loading_status);
        btnStart = (Button) findViewById(R.id.btn_loading_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences(SharedPreferencesConstant.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                        .edit().putBoolean(SharedPreferencesConstant.SHOW_WELCOME_SCREEN, false).apply();
                openNextActivity();
            }
        });

        final int[] titles = getWelcomeTitles();
        final int[] images = getWelcomeImages();
        final int pages = showWelcome ? titles.length : 1;
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_welcome);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WelcomeFragment.newInstance(getString(titles[position]), images[position]);
            }

            @Override
            public int getCount() {
                return pages;
            }
        });

        initAndConnect();
    }

    /**
     * Connects to the server (stored session, advertising id, referrer) and shows the progress
     * meanwhile.
     */
    public void initAndConnect() {
        IS_ERROR = false;
        progressBar.setVisibility(View.VISIBLE);
        btnStart.setVisibility(View.GONE);
        tvStatus.setText(R.string.loading_connecting);

        HttpData.init(getApplicationContext(), FlavorUtils.getLoginType(), new IBinaryResult() {
            @Override
            public void onSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onConnected();
                    }
                });
            }

            @Override
            public void onError(final Object obj) {
                Log.d(TAG, "connect failed: " + obj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onConnectError();
                    }
                });
            }
        });
    }

    private void onConnected() {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        if (showWelcome) {
            tvStatus.setText(R.string.loading_ready);
            btnStart.setVisibility(View.VISIBLE);
        } else {
            openNextActivity();
        }
    }

    private void onConnectError() {
        if (isFinishing()) return;
        IS_ERROR = true;
        progressBar.setVisibility(View.GONE);
        btnStart.setVisibility(View.GONE);
        tvStatus.setText(R.string.loading_error);
    }

    private void openNextActivity() {
        startActivity(new Intent(this, getNextActivity()));
        finish();
    }
}
