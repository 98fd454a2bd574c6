package ru.belvanor.wot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import ru.garvezo.utils.Log;

/**
 * Full-screen WebView that opens the URL from its starting Intent. It sends a URL-encoded POST
 * body when a parameter map is passed and a plain GET otherwise. Every link the page follows goes
 * through processUrl: Play Store detail links and .apk links are handed to another app through
 * ACTION_VIEW, and anything else loads in the same WebView. The back key walks the page history
 * before leaving the screen.
 */
public class WebViewActivity extends Activity {
    public final static String KEY_URL = "URL";
    public final static String KEY_PARAMS = "params request";
    private WebView webView;
    private static final String TAG = "WebViewActivity";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);

        // Remote debugging of page contents is turned on only for debuggable builds on KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true always keeps navigation under this client: either processUrl
                // handed the link off, or it is loaded here explicitly.
                if (!processUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        setContentView(webView);

        final String url = getIntent().getStringExtra(KEY_URL);
        HashMap<String, String> listParams = (HashMap<String, String>) getIntent().getSerializableExtra(KEY_PARAMS);
        Log.d(TAG, url);
        if (listParams != null && listParams.size() > 0) {
            String postData = "";
            for (Map.Entry<String, String> parameter : listParams.entrySet()) {
                // Example: {a=1, b=2} gives "a=1&b=2&" or "b=2&a=1&", because HashMap order is
                // unspecified. A trailing & is always left. Keys and values are URL-encoded.
                postData += Uri.encode(parameter.getKey()) + "=" + Uri.encode(parameter.getValue()) + "&";
            }
            Log.d(TAG + " params", postData);
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final boolean processUrl(String url) {
        boolean result = false;
        boolean finishActivity = false;
        if (url.contains("play.google.com/store/apps/details?id=")) {
            String[] tempArray = url.split("\\?");
            for (String temp : tempArray) {
                if (temp.contains("id")) {
                    url = "market://details?" + temp;
                    finishActivity = true;
                }
            }
        }

        final Uri uri = Uri.parse(url);
        if (url.startsWith("market://") || url.endsWith(".apk")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // starts Market or browser
            try {
                startActivity(intent);
                if (finishActivity) {
                    finish();
                }
            } catch (final ActivityNotFoundException e) {
                // When no app handles the intent, the error is printed, the screen stays open and
                // true is still returned.
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }
}
