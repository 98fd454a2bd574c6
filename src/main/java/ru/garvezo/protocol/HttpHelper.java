package ru.garvezo.protocol;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

import ru.garvezo.http.HttpRequest;
import ru.garvezo.http.HttpResponse;
import ru.garvezo.utils.Log;

/**
 * Sends GarvezoRequests to the backend and opens its pages.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * The system property that points every helper at a backend.
     */
    private static final String SERVER_URL_PROPERTY = "server.url";
    /**
     * The app's string resource used when the property is not set.
     */
    private static final String SERVER_URL_RESOURCE = "server_url";

    private final Context context;
    private final String appId;
    private HttpResponse httpResponse;

    public HttpHelper(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * The backend's address: the system property server.url, else the
     * app's string resource server_url.
     */
    public String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            int resId = context.getResources().getIdentifier(SERVER_URL_RESOURCE, "string", context.getPackageName());
            url = resId != 0 ? context.getString(resId) : "";
        }
        return url;
    }

    /**
     * The response for the requests run from now on; each run keeps the one set at its start.
     */
    public HttpHelper setHttpResponse(HttpResponse response) {
        this.httpResponse = response;
        return this;
    }

    protected HttpRequest createHttpRequest(Context context, HttpResponse response) {
        return new HttpRequest(context, response);
    }

    /**
     * Sends the request. With a response set the call returns at once and the answer goes to
     * that response; with none it blocks until the answer is in.
     */
    public void run(GarvezoRequest request) {
        execute(request, httpResponse);
    }

    /**
     * Returns the answer's body in blocking mode (no response), "" otherwise or on failure.
     */
    String execute(final GarvezoRequest request, HttpResponse response) {
        if (response != null && request.isUpdatesHttpData()) {
            response = new UpdatingResponse(response);
        }
        HttpRequest httpRequest = createHttpRequest(context, response);
        String url = buildUrl(request.getPath());
        HashMap<String, String> params = new HashMap<>(request.getParams());
        if (!TextUtils.isEmpty(appId) && !params.containsKey("app")) {
            params.put("app", appId);
        }
        if (request.getMethod() == HttpRequest.Type.POST) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.add(param.getKey(), param.getValue());
            }
            httpRequest.setType(HttpRequest.Type.POST);
            httpRequest.setBody(body.build());
        } else {
            url = appendQuery(url, params);
        }
        Log.d(TAG, request.getMethod() + " " + url);
        return httpRequest.doRequest(url);
    }

    /**
     * Opens a backend page in the browser (GET, the params in the query).
     *
     * @param withSession adds the session, the advertising id and the app id to the params
     */
    public void openUrlWithIntent(Context context, String path, HashMap<String, String> params, boolean withSession) {
        String url = appendQuery(buildUrl(path), pageParams(params, withSession));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no browser for " + url);
        }
    }

    /**
     * Opens a backend page in the given activity: the full URL goes in keyUrl and the params (a
     * HashMap, empty for a GET) in keyParams.
     */
    public void openUrlWithIntent(Context context, String path, HashMap<String, String> params, boolean withSession,
                                  Class<?> activity, String keyUrl, String keyParams) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(keyUrl, buildUrl(path));
        intent.putExtra(keyParams, pageParams(params, withSession));
        context.startActivity(intent);
    }

    private HashMap<String, String> pageParams(HashMap<String, String> params, boolean withSession) {
        HashMap<String, String> result = new HashMap<>();
        if (params != null) {
            result.putAll(params);
        }
        if (withSession) {
            result.put("session", HttpData.getInstance().getSessionId());
            result.put("aid", HttpData.getInstance().getAdvertisingId());
            if (!TextUtils.isEmpty(appId)) {
                result.put("app", appId);
            }
        }
        return result;
    }

    private String buildUrl(String path) {
        return getServerUrl() + path;
    }

    private static String appendQuery(String url, HashMap<String, String> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Fills HttpData from a successful answer before the caller's response sees it.
     */
    private static class UpdatingResponse extends HttpResponse {
        private final HttpResponse response;

        UpdatingResponse(HttpResponse response) {
            this.response = response;
        }

        @Override
        public void onStart() {
            response.onStart();
        }

        @Override
        public void onSuccess(String message) {
            try {
                HttpData.getInstance().update(HttpData.unwrap(message));
            } catch (Exception e) {
                Log.e(TAG, "answer not applied: " + e.getMessage());
            }
            response.onSuccess(message);
        }

        @Override
        public void onError(String message, int code) {
            response.onError(message, code);
        }

        @Override
        public void onConnectionError(String message, String url) {
            response.onConnectionError(message, url);
        }
    }
}
