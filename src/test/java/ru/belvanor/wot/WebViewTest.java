package ru.belvanor.wot;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.garvezo.protocol.HttpData;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebViewActivity loads with GET or POST and hands store and APK links to the system. */
@Config(shadows = WebViewTest.PostingWebView.class)
public class WebViewTest extends AppTestBase {

    /** Robolectric's WebView loads nothing on postUrl: this one posts the form as a browser would. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Body of the answer to the last posted form, read as UTF-8; null until postUrl has run.
         */
        String page;

        @Implementation
        protected void postUrl(String url, byte[] postData) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // With output enabled, HttpURLConnection sends the request as a POST once the body is
            // written through getOutputStream.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP error status, such as the click page's 404 for an
            // unknown offer, so the test fails rather than keeping an error page.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; with a non-empty buffer it never
                // returns 0, so the loop stops only at the end.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            page = new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void postsTheTaskRowsOfferToTheClickPage() {
        MainActivity main = startToMain();
        BackendServer.Task task = backend.getTask(101);
        BonusTest.clickTask(main, task.name);
        // The click count before the page opens is the index the new click will take in the list.
        int clicks = backend.getClicks().size();
        // The intent that the task tap started is used to build the activity, so the screen gets
        // the same extras as in the app.
        WebView view = webView(start(WebViewActivity.class, nextStarted(WebViewActivity.class)));

        // The page arrived through postUrl, not loadUrl, so the shadow records no loaded URL.
        assertNull(shadowOf(view).getLastLoadedUrl());
        BackendServer.Click click = backend.getClicks().get(clicks);
        assertEquals("POST", click.method);
        assertEquals(task.id, click.taskId);
        assertEquals(backend.getAccount(HttpData.getInstance().getAdvertisingId()).getId(), click.accountId);
        // The click page links the task's offer; the default link has no &, < or quote, so
        // escaping leaves it unchanged in the page.
        assertTrue(((PostingWebView) shadowOf(view)).page.contains(task.link));
    }

    @Test
    public void handsStoreAndApkLinksToTheSystem() {
        Application app = RuntimeEnvironment.getApplication();
        String policies = backend.getUrl() + "/policies";
        WebViewActivity web = start(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.KEY_URL, policies));
        WebView view = webView(web);
        assertEquals(policies, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // another page stays in the view
        String privacy = policies + "/privacy";
        // true means the client handled the URL itself; a page of the same site is loaded into the
        // same view.
        assertTrue(client.shouldOverrideUrlLoading(view, privacy));
        assertEquals(privacy, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        // an APK goes to the system, the screen stays
        String apk = backend.getUrl() + "/apk/ru.garvezo.proxy.offers.apk";
        assertTrue(client.shouldOverrideUrlLoading(view, apk));
        // The APK link is handed to the system as a view intent, and the screen stays open.
        assertEquals(apk, viewed(app));
        assertFalse(web.isFinishing());
        // a store page becomes a market link and closes the screen
        assertTrue(client.shouldOverrideUrlLoading(view,
                "https://play.google.com/store/apps/details?id=com.example.shop&referrer=utm_source%3Dtask"));
        assertEquals("market://details?id=com.example.shop&referrer=utm_source%3Dtask", viewed(app));
        // The store link is not loaded, so the last loaded URL is still the privacy page, while
        // the screen finishes.
        assertTrue(web.isFinishing());
        assertEquals(privacy, shadowOf(view).getLastLoadedUrl());
    }

    private static String viewed(Application app) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next one;
        // when none was started, the getAction call fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static WebView webView(WebViewActivity activity) {
        // The WebView is the first child of the content frame, which means it was set as the
        // activity's content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
