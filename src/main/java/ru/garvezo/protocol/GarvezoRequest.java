/*
 * Describes one backend call as a path, an HTTP method and string parameters, created only through
 * the static factories. Each factory chains param calls on a fresh instance and may mark it with
 * updatesHttpData; the package-private getters expose the result to the sending code in this
 * package, as when HttpData.init passes the connect request to HttpHelper.execute.
 */
package ru.garvezo.protocol;

import android.content.Context;

import java.util.HashMap;

import ru.garvezo.http.HttpRequest;

/**
 * One backend request: path, method and parameters. The static builders give every request the
 * app sends.
 */
public class GarvezoRequest {
    private final String path;
    private final HttpRequest.Type method;
    /**
     * Every value is stored as a string, and a key that is set twice keeps its last value.
     */
    private final HashMap<String, String> params;
    /**
     * The answer holds the user's data, and HttpData is updated from it.
     */
    private boolean updatesHttpData;

    private GarvezoRequest(String path, HttpRequest.Type method) {
        this.path = path;
        this.method = method;
        this.params = new HashMap<>();
    }

    String getPath() {
        return path;
    }

    HttpRequest.Type getMethod() {
        return method;
    }

    HashMap<String, String> getParams() {
        return params;
    }

    boolean isUpdatesHttpData() {
        return updatesHttpData;
    }

    private GarvezoRequest param(String key, Object value) {
        // String.valueOf turns numbers into decimal text, so 7 becomes "7"; a null value is sent
        // as an empty string rather than being left out.
        params.put(key, value != null ? String.valueOf(value) : "");
        return this;
    }

    private GarvezoRequest updatesHttpData() {
        updatesHttpData = true;
        return this;
    }

    /**
     * Package-private, so only code in this package builds it, such as HttpData.init; it is not
     * marked with updatesHttpData because init applies the answer itself through update.
     */
    static GarvezoRequest connect(String advertisingId, String sessionId, String referrer, int loginType,
                                  String packageName, int versionCode, String locale) {
        return new GarvezoRequest("/user/connect", HttpRequest.Type.POST)
                .param("aid", advertisingId)
                .param("session", sessionId)
                .param("referrer", referrer)
                .param("login_type", loginType)
                .param("package", packageName)
                .param("version", versionCode)
                .param("locale", locale);
    }

    /**
     * Takes the advertising and session ids HttpData already holds, so it only carries them after
     * init has set them; before that both go out as empty strings.
     */
    public static GarvezoRequest reconnect(Context context) {
        return new GarvezoRequest("/user/reconnect", HttpRequest.Type.POST)
                .param("aid", HttpData.getInstance().getAdvertisingId())
                .param("session", HttpData.getInstance().getSessionId())
                .param("package", context.getPackageName())
                .updatesHttpData();
    }

    public static GarvezoRequest sendEvent(int code, String action, String appId) {
        return new GarvezoRequest("/user/event", HttpRequest.Type.POST)
                .param("code", code)
                .param("action", action)
                .param("app", appId);
    }

    /**
     * sum stays a string, so it is sent exactly as the caller formatted it, while providerId is
     * turned into decimal text.
     */
    public static GarvezoRequest cashOut(String sum, int providerId, String details) {
        return new GarvezoRequest("/user/cashout", HttpRequest.Type.POST)
                .param("sum", sum)
                .param("provider_id", providerId)
                .param("details", details)
                .updatesHttpData();
    }

    /**
     * The page number is the only parameter and is sent as decimal text.
     */
    public static GarvezoRequest getHistory(int page) {
        return new GarvezoRequest("/user/history", HttpRequest.Type.GET)
                .param("page", page);
    }

    /**
     * Carries no parameters and, unlike the reconnect, cash out and promo requests, is not marked
     * to update HttpData.
     */
    public static GarvezoRequest getDailyBonus() {
        return new GarvezoRequest("/user/bonus", HttpRequest.Type.POST);
    }

    public static GarvezoRequest sendPromo(String promoCode) {
        return new GarvezoRequest("/user/promo", HttpRequest.Type.POST)
                .param("code", promoCode)
                .updatesHttpData();
    }

    public static GarvezoRequest sendAnEmailInstructions(String email, int taskId) {
        return new GarvezoRequest("/user/task/instructions", HttpRequest.Type.POST)
                .param("email", email)
                .param("task_id", taskId);
    }

    /**
     * encodedPackage is sent as given; this builder does no encoding of its own.
     */
    public static GarvezoRequest setPackages(String encodedPackage, String advertisingId) {
        return new GarvezoRequest("/user/packages", HttpRequest.Type.POST)
                .param("packages", encodedPackage)
                .param("aid", advertisingId);
    }

    public static GarvezoRequest getTasks() {
        return new GarvezoRequest("/user/tasks", HttpRequest.Type.GET);
    }

    /**
     * Both values are sent as parameters of a GET request with no updatesHttpData mark.
     */
    public static GarvezoRequest getTapjoyValues(int fakeAppId, String packageName) {
        return new GarvezoRequest("/tapjoy/key", HttpRequest.Type.GET)
                .param("fake_app_id", fakeAppId)
                .param("package", packageName);
    }
}
