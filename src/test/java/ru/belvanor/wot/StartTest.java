package ru.belvanor.wot;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ru.garvezo.protocol.HttpData;
import stub.backend.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1 (start, welcome, backend down and retry) and job 2 (the header of a BaseActivity screen). */
public class StartTest extends AppTestBase {

    @Test
    public void startsToMainScreenWithTheHeaderTheBackendHolds() {
        MainActivity main = startToMain();
        Account account = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        assertEquals(account.getSession(), HttpData.getInstance().getSessionId());

        assertEquals(String.valueOf(account.getBalance()), ((TextView) main.findViewById(R.id.tv_template_balance)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_template_account)).getText().toString().contains(String.valueOf(account.getId())));
        assertEquals(View.GONE, main.findViewById(R.id.tv_template_hold_balance).getVisibility());
        // a new account may claim its daily bonus: the label shows
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_template_daily_bonus).getVisibility());
    }

    @Test
    public void backendDownShowsTheErrorAndATapRetries() {
        System.setProperty("server.url", "http://127.0.0.1:1");
        LoadingActivity loading = start(LoadingActivity.class, null);
        await(() -> LoadingActivityTemplate.IS_ERROR);

        System.setProperty("server.url", backend.getUrl());
        loading.findViewById(R.id.main).performClick();
        await(() -> loading.findViewById(R.id.btn_loading_start).isShown());
        assertTrue(!LoadingActivityTemplate.IS_ERROR);
    }
}
