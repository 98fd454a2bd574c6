// A small stand-in for the app's backend server, used by the tests and the launcher. It speaks the
// protocol of ru.garvezo.protocol.GarvezoRequest over HTTP on 127.0.0.1 (JDK HttpServer), holds accounts and what
// happens to them in memory, and builds every answer from what it was sent and what it holds.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    // Error codes of the envelope (1 bad params, 2 unknown session, 3 rule broken,
    // 4 not found).
    public static final int CODE_BAD_PARAMS = 1;
    public static final int CODE_UNKNOWN_SESSION = 2;
    public static final int CODE_NOT_ALLOWED = 3;
    public static final int CODE_NOT_FOUND = 4;

    // History actions (the app's ActionHistoryConstants) and payout statuses.
    public static final int ACTION_REFERRER = 1;
    public static final int ACTION_REQUEST_PAYMENT = 2;
    public static final int ACTION_REFUND_OR_ERROR = 3;
    public static final int ACTION_REQUEST_PAID = 4;
    public static final int ACTION_PAY_TASKS = 6;
    public static final int ACTION_PAID_PROMO = 8;
    public static final int ACTION_JOIN_FRIEND = 9;
    public static final int ACTION_DAILY_BONUS = 10;
    public static final int ACTION_ADD_FROM_SERVER = 15;
    public static final int ACTION_SUB_FROM_SERVER = 16;
    public static final int STATUS_NEW = 0;
    public static final int STATUS_PAID = 2;

    public static final int BONUS_DAYS = 5;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9_.+\\-]+@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,}$");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** A task the backend offers (purposes as the app's PurposeConstants). */
    public static class Task {
        public final int id;
        public final String name;
        public final int reward;
        public final String condition;
        public final String icon;
        public final int purpose;
        /** The offer link the /user/click page shows ("" = none). */
        public final String link;

        public Task(int id, String name, int reward, String condition, String icon, int purpose, String link) {
            this.id = id;
            this.name = name;
            this.reward = reward;
            this.condition = condition;
            this.icon = icon;
            this.purpose = purpose;
            this.link = link;
        }
    }

    /** A payout system (input types as ru.garvezo.protocol.InputTypeConstant). */
    public static class PayoutSystem {
        public final int providerId;
        public final String name;
        public final String prefix;
        public final String hint;
        public final String detailsOut;
        public final int inputType;
        public final int minSum;
        public final int maxLength;
        public final double course;
        public final String currency;
        public final String logoWhite;

        public PayoutSystem(int providerId, String name, String prefix, String hint, String detailsOut, int inputType,
                            int minSum, int maxLength, double course, String currency, String logoWhite) {
            this.providerId = providerId;
            this.name = name;
            this.prefix = prefix;
            this.hint = hint;
            this.detailsOut = detailsOut;
            this.inputType = inputType;
            this.minSum = minSum;
            this.maxLength = maxLength;
            this.course = course;
            this.currency = currency;
            this.logoWhite = logoWhite;
        }
    }

    /** A partner the backend activates: server id, mode (0 common, 1 limited, 2 proxy), fake app id. */
    public static class Partner {
        public final int id;
        public final int mode;
        public final int fakeAppId;

        public Partner(int id, int mode, int fakeAppId) {
            this.id = id;
            this.mode = mode;
            this.fakeAppId = fakeAppId;
        }
    }

    /** A proxy (extension) app serving one partner. A url starting with "/" is on this server. */
    public static class ProxyApp {
        public final int partnerId;
        public final String packageName;
        public final int versionCode;
        public final String url;
        public final String action;
        public final String placement;
        public final int fakeAppId;

        public ProxyApp(int partnerId, String packageName, int versionCode, String url, String action,
                        String placement, int fakeAppId) {
            this.partnerId = partnerId;
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.url = url;
            this.action = action;
            this.placement = placement;
            this.fakeAppId = fakeAppId;
        }
    }

    /** Tapjoy's SDK key and placement of one fake app id. */
    public static class TapjoyValues {
        public final String sdkKey;
        public final String placement;

        public TapjoyValues(String sdkKey, String placement) {
            this.sdkKey = sdkKey;
            this.placement = placement;
        }
    }

    /** A payout request and where it stands. */
    public static class Payout {
        public final int id;
        public final int accountId;
        public final int sum;
        public final String details;
        final Account.HistoryEntry request;

        Payout(int id, int accountId, int sum, String details, Account.HistoryEntry request) {
            this.id = id;
            this.accountId = accountId;
            this.sum = sum;
            this.details = details;
            this.request = request;
        }
    }

    /** Instructions of a PC task sent to an email. */
    public static class EmailRecord {
        public final int accountId;
        public final int taskId;
        public final String email;

        EmailRecord(int accountId, int taskId, String email) {
            this.accountId = accountId;
            this.taskId = taskId;
            this.email = email;
        }
    }

    /** A /user/click page asked for a task (method GET or POST). */
    public static class Click {
        public final int accountId;
        public final int taskId;
        public final String method;

        Click(int accountId, int taskId, String method) {
            this.accountId = accountId;
            this.taskId = taskId;
            this.method = method;
        }
    }

    /** A request as it arrived: path and its params (query and form together). */
    public static class RequestRecord {
        public final String path;
        public final Map<String, String> params;

        RequestRecord(String path, Map<String, String> params) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }
    }

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<Integer, PayoutSystem> payoutSystems = new LinkedHashMap<>();
    private final Map<Integer, Partner> partners = new LinkedHashMap<>();
    private final Map<Integer, ProxyApp> proxyApps = new LinkedHashMap<>();
    private final Map<Integer, TapjoyValues> tapjoy = new HashMap<>();
    private final Map<Integer, Payout> payouts = new LinkedHashMap<>();
    private final List<EmailRecord> emails = new ArrayList<>();
    private final List<Click> clicks = new ArrayList<>();
    private final List<RequestRecord> requests = new ArrayList<>();

    private int nextAccountId = 1001;
    private int nextPayoutId = 1;
    private final int promoValue = 10;
    private boolean promoActive = true;
    private final int historyPageSize = 20;
    private final int[] bonusRewards = {5, 10, 15, 20, 30};
    private final int[] bonusRewardsInactive = {1, 2, 3, 4, 5};
    private final String bonusDescription = "";

    private BackendServer() {
        // What the backend offers when it starts; tests change it through the put/remove methods.
        putTask(new Task(101, "Install the shopping app", 30, "Install the app and open it twice in three days", "", 0,
                "https://play.google.com/store/apps/details?id=com.example.shop"));
        putTask(new Task(102, "Sign up on the partner site from a computer", 100,
                "Follow the instructions sent to your email on a computer", "", 1, ""));
        putTask(new Task(103, "Watch the trailer", 5, "Watch the video to the end", "", 2, ""));
        putTask(new Task(104, "Watch a rewarded video", 3, "Watch the video to the end", "", 3, ""));
        putTask(new Task(105, "", 0, "", "", 4, ""));
        putTask(new Task(106, "Answer the survey", 20, "Answer every question in the browser", "", 5, ""));

        putPayoutSystem(new PayoutSystem(1, "Mobile phone", "+7", "9XXXXXXXXX", "Phone number", 0, 50, 12, 1.0, "RUB", ""));
        putPayoutSystem(new PayoutSystem(2, "E-mail wallet", "", "name@example.com", "E-mail", 1, 100, 0, 1.5, "cents", ""));
        putPayoutSystem(new PayoutSystem(3, "Web wallet", "R", "12 digits", "Wallet number", 3, 100, 13, 1.0, "RUB", ""));
        putPayoutSystem(new PayoutSystem(4, "Game store", "", "your_login", "Store login", 8, 200, 32, 0.5, "RUB", ""));

        putPartner(new Partner(1, 0, 1001));
        putPartner(new Partner(2, 2, 1002));
        putPartner(new Partner(4, 0, 1004));
        putPartner(new Partner(5, 0, 1005));
        putPartner(new Partner(6, 1, 1006));
        putPartner(new Partner(11, 0, 1011));
        putPartner(new Partner(13, 1, 1013));
        putPartner(new Partner(16, 0, 1016));

        putProxyApp(new ProxyApp(2, "ru.garvezo.proxy.offers", 3, "/apk/ru.garvezo.proxy.offers.apk",
                "ru.garvezo.proxy.offers.SHOW_OFFERS", "offerwall", 1002));

        putTapjoy(1001, new TapjoyValues("stand-in-sdk-key-1001", "Offerwall"));
    }

    /**
     * Starts a backend on 127.0.0.1 (port 0 = any free port).
     */
    public static BackendServer start(int port) {
        BackendServer backend = new BackendServer();
        try {
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot bind 127.0.0.1:" + port, e);
        }
        backend.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:PORT", the value for the system property server.url.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- what it holds (read)

    public Account getAccount(String advertisingId) {
        synchronized (lock) {
            return byAid(advertisingId);
        }
    }

    /** The decoded packages /user/packages reported for the account of this advertising id. */
    public List<String> getPackages(String advertisingId) {
        Account account = getAccount(advertisingId);
        return account != null ? account.getPackages() : new ArrayList<String>();
    }

    public List<EmailRecord> getEmails() {
        synchronized (lock) {
            return new ArrayList<>(emails);
        }
    }

    public List<Click> getClicks() {
        synchronized (lock) {
            return new ArrayList<>(clicks);
        }
    }

    public List<Payout> getPayouts() {
        synchronized (lock) {
            return new ArrayList<>(payouts.values());
        }
    }

    /** Every request received, oldest first. */
    public List<RequestRecord> getRequests() {
        synchronized (lock) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received on one path, oldest first. */
    public List<RequestRecord> getRequests(String path) {
        List<RequestRecord> result = new ArrayList<>();
        for (RequestRecord request : getRequests()) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    public Task getTask(int id) {
        synchronized (lock) {
            return tasks.get(id);
        }
    }

    public List<Task> getTasks() {
        synchronized (lock) {
            return new ArrayList<>(tasks.values());
        }
    }

    public List<Partner> getPartners() {
        synchronized (lock) {
            return new ArrayList<>(partners.values());
        }
    }

    public ProxyApp getProxyApp(int partnerId) {
        synchronized (lock) {
            return proxyApps.get(partnerId);
        }
    }

    public TapjoyValues getTapjoy(int fakeAppId) {
        synchronized (lock) {
            return tapjoy.get(fakeAppId);
        }
    }

    public int getPromoValue() {
        synchronized (lock) {
            return promoValue;
        }
    }

    public int[] getBonusRewards() {
        synchronized (lock) {
            return bonusRewards.clone();
        }
    }

    // ---------------------------------------------------------------- what it offers (change)

    public void putTask(Task task) {
        synchronized (lock) {
            tasks.put(task.id, task);
        }
    }

    public void putPayoutSystem(PayoutSystem payoutSystem) {
        synchronized (lock) {
            payoutSystems.put(payoutSystem.providerId, payoutSystem);
        }
    }

    public void putPartner(Partner partner) {
        synchronized (lock) {
            partners.put(partner.id, partner);
        }
    }

    public void putProxyApp(ProxyApp proxyApp) {
        synchronized (lock) {
            proxyApps.put(proxyApp.partnerId, proxyApp);
        }
    }

    public void putTapjoy(int fakeAppId, TapjoyValues values) {
        synchronized (lock) {
            tapjoy.put(fakeAppId, values);
        }
    }

    /** While false, every account gets active_promo false and /user/promo is refused. */
    public void setPromoActive(boolean active) {
        synchronized (lock) {
            promoActive = active;
        }
    }

    // ---------------------------------------------------------------- what happens to accounts

    public void setVip(String advertisingId, boolean vip) {
        synchronized (lock) {
            require(advertisingId).vip = vip;
        }
    }

    /**
     * Gives the account a new session: the old one is no longer known (reconnect fails with code
     * 2), and a connect by the advertising id finds the account again.
     */
    public String resetSession(String advertisingId) {
        synchronized (lock) {
            Account account = require(advertisingId);
            account.session = newSession();
            return account.session;
        }
    }

    /**
     * A correction by the backend: a positive delta adds (history action 15), a negative one
     * subtracts (action 16).
     */
    public void correctBalance(String advertisingId, int delta) {
        synchronized (lock) {
            Account account = require(advertisingId);
            account.balance += delta;
            int action = delta >= 0 ? ACTION_ADD_FROM_SERVER : ACTION_SUB_FROM_SERVER;
            addEntry(account, 1, 0, action, String.valueOf(Math.abs(delta)), "correction", "", "", null, "");
        }
    }

    /**
     * The advertiser reports the task done for the account: its reward goes on hold and the task
     * is no longer offered to the account. confirmHeldTasks pays it.
     */
    public void completeTask(String advertisingId, int taskId) {
        synchronized (lock) {
            Account account = require(advertisingId);
            Task task = tasks.get(taskId);
            if (task == null) {
                throw new IllegalArgumentException("no task " + taskId);
            }
            if (account.doneTasks.add(taskId)) {
                account.holdBalance += task.reward;
                account.heldTasks.put(taskId, task.reward);
            }
        }
    }

    /** Pays every reward on hold: balance up, hold down, one history entry (action 6) per task. */
    public void confirmHeldTasks(String advertisingId) {
        synchronized (lock) {
            Account account = require(advertisingId);
            for (Map.Entry<Integer, Integer> held : account.heldTasks.entrySet()) {
                Task task = tasks.get(held.getKey());
                account.holdBalance -= held.getValue();
                account.balance += held.getValue();
                addEntry(account, 1, held.getKey(), ACTION_PAY_TASKS, String.valueOf(held.getValue()),
                        task != null ? task.name : "task " + held.getKey(), "", "", null, "");
            }
            account.heldTasks.clear();
        }
    }

    /**
     * Processes a payout request: the request entry takes the new status; 2 (paid) adds the paid
     * entry (action 4); 3, 10 and 11 give the sum back (action 3 type 1, refund) and add the
     * payout error (action 3 type 2); 5 to 9 (rejected) add the payout error only.
     */
    public void setPayoutStatus(int payoutId, int status) {
        synchronized (lock) {
            Payout payout = payouts.get(payoutId);
            if (payout == null) {
                throw new IllegalArgumentException("no payout " + payoutId);
            }
            Account account = accounts.get(payout.accountId);
            Account.HistoryEntry request = payout.request;
            request.status = String.valueOf(status);
            if (status == STATUS_PAID) {
                addPayoutEntry(account, 1, ACTION_REQUEST_PAID, request);
            } else if (status == 3 || status == 10 || status == 11) {
                account.balance += payout.sum;
                addPayoutEntry(account, 1, ACTION_REFUND_OR_ERROR, request);
                addPayoutEntry(account, 2, ACTION_REFUND_OR_ERROR, request);
            } else if (status >= 5 && status <= 9) {
                addPayoutEntry(account, 2, ACTION_REFUND_OR_ERROR, request);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply {
        final int code;
        final String contentType;
        final byte[] body;
        String cookieSession;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String cookie = cookieSession(exchange);
            synchronized (lock) {
                requests.add(new RequestRecord(path, params));
                reply = route(method, path, params, cookie);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(500, "ERROR", "backend failure: " + e, 5);
        }
        if (reply.cookieSession != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + reply.cookieSession + "; Path=/");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String method, String path, Map<String, String> params, String cookie) {
        if (path.equals("/user/click")) {
            return click(method, params, cookie);
        }
        if (path.equals("/policies")) {
            return html(200, "Terms of use", "<p>Reward Wallet pays its users for offers they complete.</p>"
                    + "<p>One account per device. Rewards of offers are paid after the advertiser confirms them.</p>"
                    + "<p>Payouts are made to the payout system the user names, from the minimum sum it sets.</p>");
        }
        if (path.equals("/policies/privacy")) {
            return html(200, "Privacy policy", "<p>Reward Wallet keeps the device's advertising id, the account's "
                    + "balance and history, and the payout details the user enters.</p>"
                    + "<p>They are used to run the account and are not sold.</p>");
        }
        if (path.startsWith("/apk/")) {
            return apk(path.substring("/apk/".length()));
        }
        try {
            switch (path) {
                case "/user/connect":
                    return user(connect(params, cookie));
                case "/user/reconnect":
                    return user(requireSession(params, cookie));
                case "/user/event":
                    return ok("ok");
                case "/user/cashout":
                    return user(cashOut(requireSession(params, cookie), params));
                case "/user/history":
                    return ok(history(requireSession(params, cookie), intParam(params, "page", 0)));
                case "/user/bonus":
                    return ok(String.valueOf(claimBonus(requireSession(params, cookie))));
                case "/user/promo":
                    return user(enterPromo(requireSession(params, cookie), str(params, "code")));
                case "/user/task/instructions":
                    return ok(instructions(requireSession(params, cookie), params));
                case "/user/packages":
                    return ok(packages(params, cookie));
                case "/user/tasks":
                    return ok(tasksOf(requireSession(params, cookie)));
                case "/tapjoy/key":
                    return ok(tapjoyKey(params));
                default:
                    return envelope(404, "ERROR", "no such request: " + path, CODE_NOT_FOUND);
            }
        } catch (ApiError e) {
            return envelope(200, "ERROR", e.getMessage(), e.code);
        }
    }

    // ---------------------------------------------------------------- requests

    private Account connect(Map<String, String> params, String cookie) throws ApiError {
        String aid = str(params, "aid");
        Account account = bySession(str(params, "session"));
        if (account == null) {
            account = bySession(cookie);
        }
        if (account == null) {
            account = byAid(aid);
        }
        if (account == null) {
            if (aid.isEmpty()) {
                throw new ApiError(CODE_BAD_PARAMS, "no advertising id");
            }
            account = new Account(lock, nextAccountId++, aid, newSession(), newPromoCode());
            accounts.put(account.id, account);
        }
        String referrer = str(params, "referrer");
        if (!referrer.isEmpty() && account.referrer.isEmpty()) {
            account.referrer = referrer;
            Account sharer = sharerOf(referrer);
            if (sharer != null && sharer != account && account.canPromo()) {
                join(account, sharer);
            }
        }
        return account;
    }

    /**
     * The account the referrer names by utm_content=<promo code>, the form of the app's shared link
     * (BaseUtils.getLinkReferrer). The referrer may arrive URL-encoded (once or more).
     */
    private Account sharerOf(String referrer) {
        String decoded = referrer;
        for (int i = 0; i < 3 && decoded.contains("%"); i++) {
            decoded = urlDecode(decoded);
        }
        Map<String, String> values = new LinkedHashMap<>();
        parseForm(decoded, values);
        return byPromo(values.get("utm_content"));
    }

    /**
     * A new friend joins the sharer (by promo code or referrer link): the sharer's friends +1 and
     * the promo value credited (action 1, the friend's number); the friend gets the joined entry
     * (action 9, the sharer's number).
     */
    private void join(Account friend, Account sharer) {
        friend.referredBy = sharer.id;
        addEntry(friend, 1, sharer.id, ACTION_JOIN_FRIEND, "0", "joined", "", "", null, "");
        sharer.friends++;
        sharer.balance += promoValue;
        addEntry(sharer, 1, friend.id, ACTION_REFERRER, String.valueOf(promoValue), "friend", "", "", null, "");
    }

    private Account enterPromo(Account account, String code) throws ApiError {
        if (!promoActive) {
            throw new ApiError(CODE_NOT_ALLOWED, "promo codes are not active");
        }
        if (!account.canPromo()) {
            throw new ApiError(CODE_NOT_ALLOWED, "a promo code was already entered");
        }
        if (code.trim().isEmpty()) {
            throw new ApiError(CODE_BAD_PARAMS, "no promo code");
        }
        Account owner = byPromo(code);
        if (owner == null) {
            throw new ApiError(CODE_NOT_FOUND, "unknown promo code");
        }
        if (owner == account) {
            throw new ApiError(CODE_NOT_ALLOWED, "own promo code");
        }
        account.promoEntered = true;
        join(account, owner);
        account.balance += promoValue;
        addEntry(account, 1, owner.id, ACTION_PAID_PROMO, String.valueOf(promoValue), owner.promoCode, "", "", null, "");
        return account;
    }

    private Account cashOut(Account account, Map<String, String> params) throws ApiError {
        int providerId = intParam(params, "provider_id", -1);
        PayoutSystem system = payoutSystems.get(providerId);
        if (system == null) {
            throw new ApiError(CODE_NOT_FOUND, "unknown payout system");
        }
        String sumText = str(params, "sum").trim();
        if (!sumText.matches("\\d{1,9}") || Integer.parseInt(sumText) <= 0) {
            throw new ApiError(CODE_BAD_PARAMS, "bad sum");
        }
        int sum = Integer.parseInt(sumText);
        String details = str(params, "details").trim();
        if (details.isEmpty()) {
            throw new ApiError(CODE_BAD_PARAMS, "no payout details");
        }
        if (sum < system.minSum) {
            throw new ApiError(CODE_NOT_ALLOWED, "the sum is below the minimum of " + system.minSum);
        }
        if (sum > account.balance) {
            throw new ApiError(CODE_NOT_ALLOWED, "not enough money");
        }
        account.balance -= sum;
        int id = nextPayoutId++;
        Account.HistoryEntry request = addEntry(account, 1, id, ACTION_REQUEST_PAYMENT, sumText, system.name, details,
                String.valueOf(STATUS_NEW), system, system.logoWhite);
        payouts.put(id, new Payout(id, account.id, sum, details, request));
        return account;
    }

    /**
     * Claims today's bonus: the streak moves on (or starts again at 1 after a missed day or a full
     * five days), the day's reward is credited (action 10). Answers the new day.
     */
    private int claimBonus(Account account) throws ApiError {
        LocalDate today = LocalDate.now();
        if (today.equals(account.lastBonusDate)) {
            throw new ApiError(CODE_NOT_ALLOWED, "the bonus was already taken today");
        }
        int day = bonusDay(account) + 1;
        account.bonusDay = day;
        account.lastBonusDate = today;
        int reward = bonusRewards[day - 1];
        account.balance += reward;
        addEntry(account, 1, day, ACTION_DAILY_BONUS, String.valueOf(reward), "daily bonus, day " + day, "", "", null, "");
        return day;
    }

    /** The streak as the account sees it now: 0 after a missed day or after a full five days. */
    private int bonusDay(Account account) {
        LocalDate today = LocalDate.now();
        if (account.lastBonusDate == null) {
            return 0;
        }
        if (account.lastBonusDate.equals(today)) {
            return account.bonusDay;
        }
        if (account.lastBonusDate.equals(today.minusDays(1)) && account.bonusDay < BONUS_DAYS) {
            return account.bonusDay;
        }
        return 0;
    }

    private String history(Account account, int page) {
        List<Account.HistoryEntry> all = new ArrayList<>(account.history);
        Collections.reverse(all);
        int from = Math.max(0, page) * historyPageSize;
        int to = Math.min(all.size(), from + historyPageSize);
        JSONArray data = new JSONArray();
        String lastDate = from > 0 && from <= all.size() ? DATE.format(all.get(from - 1).time) : null;
        for (int i = from; i < to; i++) {
            Account.HistoryEntry entry = all.get(i);
            String date = DATE.format(entry.time);
            if (!date.equals(lastDate)) {
                data.put(new JSONObject(map("type", 0, "date", date)));
                lastDate = date;
            }
            data.put(new JSONObject(map("type", entry.type, "id", entry.id, "sum", entry.sum, "name", entry.name,
                    "action", entry.action, "extra", entry.extra, "status", entry.status, "icon", entry.icon,
                    "detailsOut", entry.detailsOut, "userRequisites", entry.userRequisites,
                    "providerPrefix", entry.providerPrefix, "providerID", entry.providerId)));
        }
        if (to > from) {
            // one native-ad row per page, after the page's entries
            data.put(new JSONObject(map("type", 3)));
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("e", to < all.size() ? 0 : 1);
            answer.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer.toString();
    }

    private String instructions(Account account, Map<String, String> params) throws ApiError {
        int taskId = intParam(params, "task_id", -1);
        Task task = tasks.get(taskId);
        if (task == null) {
            throw new ApiError(CODE_NOT_FOUND, "unknown task");
        }
        if (task.purpose != 1) {
            throw new ApiError(CODE_NOT_ALLOWED, "the task is not a PC task");
        }
        String email = str(params, "email").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(CODE_BAD_PARAMS, "bad email");
        }
        emails.add(new EmailRecord(account.id, taskId, email));
        return "instructions of task " + taskId + " sent to " + email;
    }

    private String packages(Map<String, String> params, String cookie) throws ApiError {
        String aid = str(params, "aid");
        Account account = byAid(aid);
        if (account == null) {
            account = requireSession(params, cookie);
        }
        String name = xorDecode(str(params, "packages"), aid.isEmpty() ? account.advertisingId : aid);
        if (name == null) {
            throw new ApiError(CODE_BAD_PARAMS, "packages not readable");
        }
        account.packages.add(name);
        return "ok";
    }

    private String tasksOf(Account account) {
        JSONArray array = new JSONArray();
        for (Task task : tasks.values()) {
            if (!account.doneTasks.contains(task.id)) {
                array.put(new JSONObject(map("id", task.id, "name", task.name, "reward", task.reward,
                        "condition", task.condition, "icon", task.icon, "purpose", task.purpose)));
            }
        }
        return array.toString();
    }

    private String tapjoyKey(Map<String, String> params) throws ApiError {
        TapjoyValues values = tapjoy.get(intParam(params, "fake_app_id", -1));
        if (values == null) {
            throw new ApiError(CODE_NOT_FOUND, "no Tapjoy key for this app");
        }
        return new JSONObject(map("sdk_key", values.sdkKey, "placement", values.placement)).toString();
    }

    private Reply click(String method, Map<String, String> params, String cookie) {
        Account account = findSession(params, cookie);
        Task task = tasks.get(intParam(params, "OfferID", -1));
        if (task == null) {
            return html(404, "Offer not found", "<p>There is no offer " + escape(str(params, "OfferID")) + ".</p>");
        }
        clicks.add(new Click(account != null ? account.id : 0, task.id, method));
        StringBuilder body = new StringBuilder();
        body.append("<p id=\"reward\">Reward: ").append(task.reward).append("</p>");
        body.append("<p id=\"condition\">").append(escape(task.condition)).append("</p>");
        if (account != null) {
            body.append("<p id=\"account\">Account ").append(account.id).append("</p>");
        }
        if (!task.link.isEmpty()) {
            body.append("<p><a id=\"offer\" href=\"").append(escape(task.link)).append("\">Open the offer</a></p>");
        }
        return html(200, task.name, body.toString());
    }

    private Reply apk(String file) {
        for (ProxyApp app : proxyApps.values()) {
            if (file.equals(app.packageName + ".apk")) {
                byte[] body = ("APK placeholder of " + app.packageName + " version " + app.versionCode)
                        .getBytes(StandardCharsets.UTF_8);
                return new Reply(200, "application/vnd.android.package-archive", body);
            }
        }
        return html(404, "Not found", "<p>No such file.</p>");
    }

    // ---------------------------------------------------------------- answers

    private Reply user(Account account) {
        JSONObject user = new JSONObject();
        try {
            user.put("session", account.session);
            user.put("user_id", account.id);
            user.put("balance", String.valueOf(account.balance));
            user.put("hold_balance", String.valueOf(account.holdBalance));
            user.put("promo", account.promoCode);
            user.put("promo_value", promoValue);
            user.put("can_promo", account.canPromo());
            user.put("active_promo", promoActive);
            user.put("friends", account.friends);
            user.put("vip", account.vip);

            JSONObject bonus = new JSONObject();
            bonus.put("day", bonusDay(account));
            bonus.put("can_get", !LocalDate.now().equals(account.lastBonusDate));
            bonus.put("rewards", ints(bonusRewards));
            bonus.put("rewards_inactive", ints(bonusRewardsInactive));
            bonus.put("description", bonusDescription);
            user.put("daily_bonus", bonus);

            JSONArray payoutArray = new JSONArray();
            for (PayoutSystem system : payoutSystems.values()) {
                payoutArray.put(new JSONObject(map("provider_id", system.providerId, "prefix", system.prefix,
                        "hint", system.hint, "details_out", system.detailsOut, "input_type", system.inputType,
                        "min_sum", system.minSum, "max_length", system.maxLength, "course", system.course,
                        "currency", system.currency, "logo_white", system.logoWhite)));
            }
            user.put("payouts", payoutArray);

            JSONArray partnerArray = new JSONArray();
            for (Partner partner : partners.values()) {
                partnerArray.put(new JSONObject(map("id", partner.id, "mode", partner.mode,
                        "fake_app_id", partner.fakeAppId)));
            }
            user.put("partners", partnerArray);

            JSONArray proxyArray = new JSONArray();
            for (ProxyApp app : proxyApps.values()) {
                String url = app.url.startsWith("/") ? getUrl() + app.url : app.url;
                proxyArray.put(new JSONObject(map("partner_id", app.partnerId, "package", app.packageName,
                        "version_code", app.versionCode, "url", url, "action", app.action,
                        "placement", app.placement, "fake_app_id", app.fakeAppId)));
            }
            user.put("proxy_apps", proxyArray);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Reply reply = ok(user.toString());
        reply.cookieSession = account.session;
        return reply;
    }

    private static Reply ok(String message) {
        return envelope(200, "OK", message, 0);
    }

    private static Reply envelope(int httpCode, String status, String message, int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("message", message);
            json.put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(httpCode, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int httpCode, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        return new Reply(httpCode, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private Account.HistoryEntry addEntry(Account account, int type, int id, int action, String sum, String name,
                                          String extra, String status, PayoutSystem system, String icon) {
        Account.HistoryEntry entry = new Account.HistoryEntry(LocalDateTime.now(), type, id, action, sum, name, extra,
                status, icon, system != null ? system.detailsOut : "", system != null ? system.detailsOut : "",
                system != null ? system.prefix : "", system != null ? system.providerId : 0);
        account.history.add(entry);
        return entry;
    }

    /** An entry of the same payout as the request entry, with the request's current status. */
    private void addPayoutEntry(Account account, int type, int action, Account.HistoryEntry request) {
        account.history.add(new Account.HistoryEntry(LocalDateTime.now(), type, request.id, action, request.sum,
                request.name, request.extra, request.status, request.icon, request.detailsOut, request.userRequisites,
                request.providerPrefix, request.providerId));
    }

    private Account byAid(String aid) {
        if (aid == null || aid.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.advertisingId.equals(aid)) {
                return account;
            }
        }
        return null;
    }

    private Account bySession(String session) {
        if (session == null || session.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (session.equals(account.session)) {
                return account;
            }
        }
        return null;
    }

    private Account byPromo(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (account.promoCode.equalsIgnoreCase(code.trim())) {
                return account;
            }
        }
        return null;
    }

    private Account findSession(Map<String, String> params, String cookie) {
        Account account = bySession(params.get("session"));
        return account != null ? account : bySession(cookie);
    }

    private Account requireSession(Map<String, String> params, String cookie) throws ApiError {
        Account account = findSession(params, cookie);
        if (account == null) {
            throw new ApiError(CODE_UNKNOWN_SESSION, "unknown session, please sign in again");
        }
        return account;
    }

    private Account require(String advertisingId) {
        Account account = byAid(advertisingId);
        if (account == null) {
            throw new IllegalArgumentException("no account for advertising id " + advertisingId);
        }
        return account;
    }

    private String newSession() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private String newPromoCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            if (byPromo(sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    /**
     * Reverses Utils.xor(name, key): hex pairs to bytes, each XORed with (key char & 0x0A), giving
     * the name's decimal length followed by the name. Null when the text does not decode.
     */
    static String xorDecode(String hex, String key) {
        if (hex == null || key == null || key.isEmpty() || hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < hex.length() / 2; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            int b = (hi << 4) | lo;
            plain.append((char) (b ^ (key.charAt(i % key.length()) & 0x0A)));
        }
        int digits = 0;
        while (digits < plain.length() && Character.isDigit(plain.charAt(digits))) {
            digits++;
        }
        // The name may itself start with digits: take the shortest length prefix that fits.
        for (int n = 1; n <= digits && n <= 9; n++) {
            int length = Integer.parseInt(plain.substring(0, n));
            if (length == plain.length() - n) {
                return plain.substring(n);
            }
        }
        return null;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = urlDecode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? urlDecode(pair.substring(eq + 1)) : "";
            into.put(key, value);
        }
    }

    private static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String cookieSession(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("session=")) {
                    return p.substring("session=".length());
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String str(Map<String, String> params, String key) {
        String value = params.get(key);
        return value != null ? value : "";
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(str(params, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONArray ints(int[] values) {
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        return array;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
