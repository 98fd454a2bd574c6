/*
 * Holds the signed-in user's state in one process-wide singleton whose volatile fields any thread
 * may read. init runs on its own thread: it loads or creates the advertising id, loads the saved
 * session, sends the connect request, unwraps the answer and applies it with update, saving the
 * session only when one is present afterwards. update overwrites only the keys an answer contains,
 * and lists and arrays are replaced with new objects rather than changed in place, so a reference
 * read earlier keeps its old contents.
 */
package ru.garvezo.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

import ru.garvezo.utils.Device;
import ru.garvezo.utils.IBinaryResult;
import ru.garvezo.utils.Log;
import ru.garvezo.utils.Package;

/**
 * The user's data as the backend last sent it. init connects; the answers of reconnect, cash out
 * and promo requests update it.
 */
public class HttpData {
    private static final String TAG = "HttpData";
    private static final String PREFERENCES_NAME = "garvezo";
    private static final String KEY_ADVERTISING_ID = "advertising id";
    private static final String KEY_SESSION_ID = "session id";
    /**
     * Written by the app's install referrer receiver: file and key have the same name.
     */
    private static final String REFERRER_PREFERENCES = "save referrer";
    /**
     * Minimum length of both reward arrays, so readers can index days 0 to 4 even before any
     * answer has arrived.
     */
    private static final int DAYS_BONUS = 5;

    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static final HttpData instance = new HttpData();

    /**
     * Fields are volatile so that values written by init's thread are visible to the UI thread;
     * update is synchronized only against other updates, so a reader may still see one field from
     * a newer answer and another from an older one.
     */
    private volatile String advertisingId = "";
    private volatile String sessionId = "";
    private volatile int userId;
    private volatile String balance = "0";
    private volatile String holdBalance = "0";
    private volatile String promo = "";
    private volatile int promoValue;
    private volatile boolean canPromo;
    private volatile boolean activePromo;
    private volatile int countFriends;
    private volatile int dailyBonus;
    private volatile boolean canDailyBonus;
    private volatile int[] rewardDailyBonus = new int[DAYS_BONUS];
    private volatile int[] rewardInactiveDailyBonus = new int[DAYS_BONUS];
    private volatile String bonusDescription = "";
    private volatile boolean VIPStatus;
    private volatile ArrayList<PayoutInfo> payoutInfoArray = new ArrayList<>();
    /**
     * Stays null until an answer has carried partners.
     */
    private volatile Partner[] partnersArray;
    private volatile ArrayList<ProxyApplication> proxyApplications = new ArrayList<>();

    private HttpData() {
    }

    public static HttpData getInstance() {
        return instance;
    }

    /**
     * On a new worker thread: restores the advertising id and the stored session, sends the
     * connect request with the saved install referrer and fills HttpData from the answer. Then
     * result gets onSuccess(HttpData) or onError(message) on that thread.
     */
    public static void init(final Context appContext, final int loginType, final IBinaryResult result) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set on every failing path before the log below; success returns early and never
                // reaches it.
                String error;
                try {
                    SharedPreferences preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    // Both ids are restored before the request is built, because connect sends
                    // them.
                    instance.advertisingId = restoreAdvertisingId(preferences);
                    instance.sessionId = preferences.getString(KEY_SESSION_ID, "");

                    GarvezoRequest connect = GarvezoRequest.connect(instance.advertisingId, instance.sessionId,
                            getReferrer(appContext), loginType, appContext.getPackageName(),
                            Package.getVersionCode(appContext), Device.getDefaultLocale());
                    String body = new HttpHelper(appContext, "").execute(connect, null);
                    // A null or empty body both count as no connection.
                    if (TextUtils.isEmpty(body)) {
                        error = "no connection";
                    } else {
                        // unwrap throws on an ERROR status and update throws on a malformed
                        // message; either is caught below and its message goes to onError.
                        instance.update(unwrap(body));
                        // A session loaded from preferences stays when the answer has no session
                        // key, so this fails only when none was stored and none came back, or when
                        // the answer sets an empty session.
                        if (TextUtils.isEmpty(instance.sessionId)) {
                            error = "no session in the answer";
                        } else {
                            // commit blocks until the value is written, which this worker thread
                            // can do, so the session is saved before onSuccess runs.
                            preferences.edit().putString(KEY_SESSION_ID, instance.sessionId).commit();
                            result.onSuccess(instance);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // The exception message becomes the error text; for an ERROR status it is the
                    // backend's message, and it can be null.
                    error = e.getMessage();
                }
                Log.e(TAG, "connect failed: " + error);
                result.onError(error);
            }
        }, "HttpData.init");
        // As a daemon, this thread does not keep the process alive if the app exits during
        // connect.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Android gives no advertising id here, so one is made once and kept.
     */
    private static String restoreAdvertisingId(SharedPreferences preferences) {
        String id = preferences.getString(KEY_ADVERTISING_ID, "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID is generated and committed once, so later launches send the same id.
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ADVERTISING_ID, id).commit();
        }
        return id;
    }

    /**
     * The referrer as the store gave it; the receiver saved it URL-encoded.
     */
    private static String getReferrer(Context context) {
        String saved = context.getSharedPreferences(REFERRER_PREFERENCES, Context.MODE_PRIVATE)
                .getString(REFERRER_PREFERENCES, "");
        try {
            // A saved value like utm_source%3Dx decodes to utm_source=x; a malformed escape such
            // as a stray % throws IllegalArgumentException and the raw text is returned instead.
            return URLDecoder.decode(saved, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return saved;
        }
    }

    /**
     * The message of an answer in the {"status","message","code"} form, or the text itself when
     * it has no status. An ERROR status throws with its message.
     */
    public static String unwrap(String answer) throws JSONException {
        // Null becomes empty text, and surrounding spaces are trimmed so that the { check sees the
        // first real character.
        String text = answer != null ? answer.trim() : "";
        if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            if (json.has("status")) {
                // Any status other than exactly OK, ok included, throws with the message as the
                // exception text. For OK, optString hands back a nested object as JSON text, which
                // update can then parse.
                if (!"OK".equals(json.optString("status"))) {
                    throw new JSONException(json.optString("message"));
                }
                return json.optString("message");
            }
        }
        // Text that is not a JSON object, or an object without status, passes through unchanged.
        return text;
    }

    /**
     * Takes the user's fields that the answer holds; absent ones keep their value.
     */
    synchronized void update(String message) throws JSONException {
        // An absent key leaves its field as it was; a present key of the wrong type throws
        // JSONException partway, and fields assigned before that keep their new values.
        JSONObject json = new JSONObject(message);
        if (json.has("session"))
            sessionId = json.getString("session");
        if (json.has("user_id"))
            userId = json.getInt("user_id");
        if (json.has("balance"))
            balance = json.getString("balance");
        if (json.has("hold_balance"))
            holdBalance = json.getString("hold_balance");
        if (json.has("promo"))
            promo = json.getString("promo");
        if (json.has("promo_value"))
            promoValue = json.getInt("promo_value");
        if (json.has("can_promo"))
            canPromo = json.getBoolean("can_promo");
        if (json.has("active_promo"))
            activePromo = json.getBoolean("active_promo");
        if (json.has("friends"))
            countFriends = json.getInt("friends");
        if (json.has("vip"))
            VIPStatus = json.getBoolean("vip");
        // Each daily bonus sub-field is optional as well, with the same keep-if-absent rule.
        if (json.has("daily_bonus")) {
            JSONObject bonus = json.getJSONObject("daily_bonus");
            if (bonus.has("day"))
                dailyBonus = bonus.getInt("day");
            if (bonus.has("can_get"))
                canDailyBonus = bonus.getBoolean("can_get");
            if (bonus.has("rewards"))
                rewardDailyBonus = rewards(bonus.getJSONArray("rewards"));
            if (bonus.has("rewards_inactive"))
                rewardInactiveDailyBonus = rewards(bonus.getJSONArray("rewards_inactive"));
            if (bonus.has("description"))
                bonusDescription = bonus.getString("description");
        }
        // Payouts, partners and proxy apps are each built into a new collection and swapped in
        // only after every element has parsed, so a failing element leaves the old collection in
        // place.
        if (json.has("payouts")) {
            JSONArray array = json.getJSONArray("payouts");
            ArrayList<PayoutInfo> payouts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                payouts.add(new PayoutInfo(array.getJSONObject(i)));
            payoutInfoArray = payouts;
        }
        if (json.has("partners")) {
            JSONArray array = json.getJSONArray("partners");
            Partner[] partners = new Partner[array.length()];
            for (int i = 0; i < array.length(); i++)
                partners[i] = new Partner(array.getJSONObject(i));
            partnersArray = partners;
        }
        if (json.has("proxy_apps")) {
            JSONArray array = json.getJSONArray("proxy_apps");
            ArrayList<ProxyApplication> proxies = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                proxies.add(new ProxyApplication(array.getJSONObject(i)));
            proxyApplications = proxies;
        }
    }

    private static int[] rewards(JSONArray array) throws JSONException {
        // Always at least DAYS_BONUS slots: an array of 3 rewards gives [r0, r1, r2, 0, 0], while
        // one of 7 keeps all 7.
        int[] result = new int[Math.max(DAYS_BONUS, array.length())];
        for (int i = 0; i < array.length(); i++)
            result[i] = array.getInt(i);
        return result;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getUserId() {
        return userId;
    }

    public String getBalance() {
        return balance;
    }

    public String getHoldBalance() {
        return holdBalance;
    }

    public String getPromo() {
        return promo;
    }

    public int getPromoValue() {
        return promoValue;
    }

    public boolean isCanPromo() {
        return canPromo;
    }

    public void setCanPromo(boolean canPromo) {
        this.canPromo = canPromo;
    }

    public boolean isActivePromo() {
        return activePromo;
    }

    public int getCountFriends() {
        return countFriends;
    }

    public int getDailyBonus() {
        return dailyBonus;
    }

    public void setDailyBonus(int dailyBonus) {
        this.dailyBonus = dailyBonus;
    }

    public boolean isCanDailyBonus() {
        return canDailyBonus;
    }

    public void setCanDailyBonus(boolean canDailyBonus) {
        this.canDailyBonus = canDailyBonus;
    }

    /**
     * Returns the live array, so changes made by a caller are seen by every other reader until the
     * next update replaces it.
     */
    public int[] getRewardDailyBonus() {
        return rewardDailyBonus;
    }

    public int[] getRewardInactiveDailyBonus() {
        return rewardInactiveDailyBonus;
    }

    public String getBonusDescription() {
        return bonusDescription;
    }

    public boolean isVIPStatus() {
        return VIPStatus;
    }

    /**
     * Returns the current list object; an update assigns a new list and does not change this one.
     */
    public ArrayList<PayoutInfo> getPayoutInfoArray() {
        return payoutInfoArray;
    }

    public Partner[] getPartnersArray() {
        return partnersArray;
    }

    /**
     * The extension app of the partner with this server id, or null.
     */
    public ProxyApplication getProxyAplication(int appServerId) {
        // Linear scan comparing getPartnerId with the given id; when several apps share an id, the
        // first one in the list is returned.
        for (ProxyApplication proxy : proxyApplications) {
            if (proxy.getPartnerId() == appServerId)
                return proxy;
        }
        return null;
    }
}
