/*
 * Builds OkHttp requests from a stored method, body and header map, then runs them synchronously
 * when no callback is set, or asynchronously through the callback otherwise. The constructor fixes
 * the logging level and, given a context, a cookie jar backed by a persistent store. Both
 * doRequest and requestResponce build the request with getRequest. In callback mode, onStart fires
 * before the call is queued, and the outcome arrives later through processResponse or
 * onConnectionError. Type, body and headers persist across calls, so set them before each request.
 */
package ru.garvezo.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import ru.garvezo.http.cookie.PersistentCookieStore;
import ru.garvezo.utils.Log;

public class HttpRequest implements IHttpRequest {
    public enum Type {
        GET, POST, HEAD, DELETE, PUT, PATCH
    }

    /**
     * Built once in the constructor and reused for every call, so cookies and logging settings
     * apply to all requests from this instance.
     */
    protected OkHttpClient client;
    protected HttpResponse callback;
    /**
     * Stays null when no context is given, so failure messages then read "cookie = null" through
     * String.valueOf.
     */
    protected PersistentCookieStore persistentCookieStore;
    private Type type;
    private RequestBody body;
    /**
     * setHeaders swaps in the caller's map itself, so later setHeader calls write into that map.
     */
    private HashMap<String, String> headers;

    public HttpRequest(Context context, HttpResponse callback) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (ru.garvezo.utils.Package.isDebuggable(context)) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        if (context != null) {
            persistentCookieStore = new PersistentCookieStore(context.getApplicationContext());
            client = new OkHttpClient.Builder()
                    .cookieJar(new JavaNetCookieJar(new CookieManager(persistentCookieStore, CookiePolicy.ACCEPT_ALL)))
                    .addInterceptor(logging)
                    .build();
        } else {
            // Without a context no cookie jar is set, so OkHttp keeps no cookies between calls.
            client = new OkHttpClient.Builder().addInterceptor(logging).build();
        }
        this.callback = callback;
        // GET by default, so no body is sent unless another type is set.
        type = Type.GET;
        headers = new HashMap<>();

    }

    public HttpRequest(Context context) {
        this(context, null);
    }

    public HttpRequest() {
        this(null, null);
    }

    @Override
    public void setCallback(HttpResponse callback) {
        this.callback = callback;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Returns the raw Response only in synchronous mode; it is null in callback mode or when
     * execute throws.
     */
    public Response requestResponce(String url) {
        Response result = null;
        Request request = getRequest(url);
        if (callback == null) {
            try {
                result = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            callback.onStart();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onConnectionError(e.getMessage()
                            + " cookie = " + String.valueOf(persistentCookieStore), request.url().toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    processResponse(response);
                }
            });
        }
        return result;
    }

    private Request getRequest(String url) {
        Request.Builder request = new Request.Builder().url(url);
        // Every type but GET is sent with its method and the body set for it.
        if (this.type != Type.GET) {
            // OkHttp rejects a null body for POST, PUT and PATCH and rejects any body for HEAD, so
            // the body must match the type.
            request.method(this.type.name(), body);
        }
        for (String key : headers.keySet()) {
            // Entries with an empty or null key or value are dropped, e.g. ("Accept", "") is never
            // sent.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(headers.get(key))) {
                request.addHeader(key, headers.get(key));
            }
        }
        return request.build();
    }

    @Override
    public String doRequest(String url) {
        // Gives the body text only in synchronous mode; in callback mode it returns "" at once.
        return processRequest(getRequest(url));
    }

    protected String processResponse(Response response) {
        String result = "";
        try {
            // string() reads and closes the body, so it can be read only once per response.
            result = response.body().string();
            // An empty body counts as a connection error even on success, e.g. a 204 reply becomes
            // "response code:204".
            if (!"".equals(result)) {
                Log.d("HttpRequest", result);
                if (callback != null) {
                    if (response.isSuccessful()) {
                        callback.onSuccess(result);
                    } else {
                        // Passes 0 rather than the HTTP status as the error code.
                        callback.onError(result, 0);
                    }
                }
            } else {
                result = "";
                String httpCode = "response code:" + response.code();
                if (callback != null) {
                    callback.onConnectionError(httpCode, response.request().url().toString());
                }
            }


        } catch (IOException e) {
            // A failure while reading the body is reported the same way as an empty body.
            e.printStackTrace();
            result = "";
            String httpCode = "response code:" + response.code();
            if (callback != null) {
                callback.onConnectionError(httpCode, response.request().url().toString());
            }
        }
        return result;
    }

    protected String processRequest(final Request request) {
        String result = "";
        try {
            if (callback == null) {
                final Response response = client.newCall(request).execute();
                result = processResponse(response);
            } else {
                // Runs on the calling thread before the call is queued, so it always precedes the
                // other callbacks.
                callback.onStart();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp runs this and onResponse on its own worker thread, not the
                        // caller's.
                        callback.onConnectionError(e.getMessage()
                                + " cookie = " + String.valueOf(persistentCookieStore), request.url().toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The returned text is dropped here; the callback has already received it.
                        processResponse(response);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
