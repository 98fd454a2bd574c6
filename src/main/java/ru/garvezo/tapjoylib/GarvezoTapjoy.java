package ru.garvezo.tapjoylib;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.garvezo.protocol.HttpHelper;
import ru.garvezo.utils.IBinaryResult;
import ru.garvezo.utils.Log;

/**
 * Gets from the backend the Tapjoy SDK key and placement that belong to a partner's fake app id.
 * The caller then connects the Tapjoy SDK with getValues().
 */
public class GarvezoTapjoy {
    private static final String TAG = "GarvezoTapjoy";
    private static volatile TapjoyValues values;

    public static class TapjoyValues {
        private final int fakeAppId;
        private final String sdkKey;
        private final String placement;

        TapjoyValues(int fakeAppId, String sdkKey, String placement) {
            this.fakeAppId = fakeAppId;
            this.sdkKey = sdkKey;
            this.placement = placement;
        }

        public String getSdkKey() {
            return sdkKey;
        }

        public String getPlacement() {
            return placement;
        }
    }

    /**
     * The values of the last successful init, or null.
     */
    public static TapjoyValues getValues() {
        return values;
    }

    /**
     * Asks the backend for the key and placement of fakeAppId; result gets onSuccess(TapjoyValues)
     * or onError(message), on the HTTP client's thread.
     *
     * @param reuse answer at once with the values fetched earlier for the same fake app id
     */
    public static void init(Activity activity, HttpHelper httpHelper, boolean reuse, final int fakeAppId,
                            final IBinaryResult result, String packageName) {
        TapjoyValues saved = values;
        if (reuse && saved != null && saved.fakeAppId == fakeAppId) {
            result.onSuccess(saved);
            return;
        }
        httpHelper.setHttpResponse(new HttpResponse() {
            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject json = new JSONObject(HttpData.unwrap(message));
                    String sdkKey = json.getString("sdk_key");
                    String placement = json.getString("placement");
                    if (TextUtils.isEmpty(sdkKey) || TextUtils.isEmpty(placement)) {
                        result.onError("no key or placement for " + fakeAppId);
                        return;
                    }
                    values = new TapjoyValues(fakeAppId, sdkKey, placement);
                } catch (Exception e) {
                    Log.e(TAG, "bad answer: " + e.getMessage());
                    result.onError(e.getMessage());
                    return;
                }
                result.onSuccess(values);
            }

            @Override
            public void onError(String message, int code) {
                result.onError(message);
            }

            @Override
            public void onConnectionError(String message, String url) {
                result.onError(message);
            }
        }).run(GarvezoRequest.getTapjoyValues(fakeAppId, packageName));
    }
}
