/*
 * Turns an OkHttp response into a call on the optional HttpResponse callback, plus a returned
 * string. The body is read once and parsed as a JSON object by extractInfo. Its status picks
 * onSuccess, onError or onConnectionError. An empty body, an unreadable body or non-JSON text each
 * end in onConnectionError and an empty return value.
 */
package ru.belvanor.wot.http;

import android.content.Context;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ru.garvezo.http.HttpRequest;
import ru.garvezo.http.HttpResponse;
import ru.garvezo.utils.Log;
import ru.garvezo.utils.Pair;

public class FreshCashHttpRequest extends HttpRequest {
    public FreshCashHttpRequest(Context context, HttpResponse callback) {
        super(context, callback);
    }
    public FreshCashHttpRequest(Context context) {
        this(context, null);
    }
    @Override
    protected String processResponse(Response response) {
        String responseBody = "";
        try {
            // OkHttp lets a body be read only once, so it is kept in body for the JSON error
            // report even after responseBody is overwritten.
            String body = response.body().string();
            responseBody = body;
            // An empty body counts as a connection failure; a 204 reply, for example, yields the
            // message "response code:204".
            if("".equals(responseBody)) {
                responseBody = "response code:" + response.code();
                if (callback != null) callback.onConnectionError(responseBody, response.request().url().toString());
                return "";
            }
            Log.d("HttpRequest", responseBody);
            try {
                Pair<String, String, Integer> info = extractInfo(responseBody);
                if (callback != null) {
                    // Only the exact strings OK and ERROR are recognised; any other status,
                    // including a missing one that optString turns into an empty string, goes to
                    // onConnectionError.
                    if ("OK".equals(info.getLeft())) {
                        callback.onSuccess(info.getRight());
                    } else if ("ERROR".equals(info.getLeft())) {
                        callback.onError(info.getRight(), info.getNeutral());
                    } else {
                        callback.onConnectionError("Unknown status", response.request().url().toString());
                    }
                }
                // The message is returned whatever the status, so the caller gets it for OK, ERROR
                // and unknown statuses alike; without a callback this return is the only result.
                return info.getRight();
            } catch (JSONException ex) {
                responseBody = ex.getMessage();
                ex.printStackTrace();
                if(callback != null)
                    callback.onConnectionError(responseBody + " body = " + body + " cookie = " + persistentCookieStore.toString(),
                            response.request().url().toString());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            responseBody = "response code:" + response.code();
            if(callback != null) callback.onConnectionError(responseBody, response.request().url().toString());
        }
        return "";
    }
    /**
     * A missing message or status becomes an empty string via optString and a missing code becomes
     * 0, while a non-numeric code or a body that is not a JSON object throws JSONException to
     * processResponse.
     */
    private Pair<String, String, Integer> extractInfo(String body) throws JSONException {
        JSONObject obj = new JSONObject(body);
        String message = obj.optString("message");
        String status = obj.optString("status");
        int code = 0;
        if(obj.has("code"))
            code = obj.getInt("code");
        return new Pair<>(status, message, code);
    }
}
