// A small stand-in for the app's backend: one account the backend stand-in holds, used by the
// tests and the launcher. Read it through BackendServer's accessors; BackendServer changes it.
package stub.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Account {

    /**
     * One history entry, as /user/history sends it (type 1, or 2 for a payout error).
     */
    public static class HistoryEntry {
        public final LocalDateTime time;
        public final int type;
        public final int id;
        public final int action;
        public final String sum;
        public final String name;
        public final String extra;
        public final String icon;
        public final String detailsOut;
        public final String userRequisites;
        public final String providerPrefix;
        public final int providerId;
        /**
         * Only the payout request's status changes (when the payout is processed).
         */
        volatile String status;

        HistoryEntry(LocalDateTime time, int type, int id, int action, String sum, String name,
                     String extra, String status, String icon, String detailsOut, String userRequisites,
                     String providerPrefix, int providerId) {
            this.time = time;
            this.type = type;
            this.id = id;
            this.action = action;
            this.sum = sum;
            this.name = name;
            this.extra = extra;
            this.status = status;
            this.icon = icon;
            this.detailsOut = detailsOut;
            this.userRequisites = userRequisites;
            this.providerPrefix = providerPrefix;
            this.providerId = providerId;
        }
    }

    final int id;
    final String advertisingId;
    String session;
    final String promoCode;
    int balance;
    int holdBalance;
    int friends;
    boolean vip;
    /** The account whose promo code or referrer link this account joined with; 0 = none. */
    int referredBy;
    boolean promoEntered;
    int bonusDay;
    LocalDate lastBonusDate;
    String referrer = "";
    final List<HistoryEntry> history = new ArrayList<>();
    final Set<String> packages = new LinkedHashSet<>();
    /** Ids of tasks whose reward was credited or is on hold: they are no longer offered. */
    final Set<Integer> doneTasks = new LinkedHashSet<>();
    /** Task id -> reward on hold, in completion order. */
    final Map<Integer, Integer> heldTasks = new LinkedHashMap<>();
    /** The backend's lock: every change is made while holding it. */
    private final Object lock;

    Account(Object lock, int id, String advertisingId, String session, String promoCode) {
        this.lock = lock;
        this.id = id;
        this.advertisingId = advertisingId;
        this.session = session;
        this.promoCode = promoCode;
    }

    public int getId() {
        return id;
    }

    public String getSession() {
        synchronized (lock) {
            return session;
        }
    }

    public String getPromoCode() {
        return promoCode;
    }

    public int getBalance() {
        synchronized (lock) {
            return balance;
        }
    }

    public int getFriends() {
        synchronized (lock) {
            return friends;
        }
    }

    public int getReferredBy() {
        synchronized (lock) {
            return referredBy;
        }
    }

    /**
     * The account may still enter a promo code: it has entered none and joined with no referrer.
     */
    public boolean canPromo() {
        synchronized (lock) {
            return !promoEntered && referredBy == 0;
        }
    }

    public int getBonusDay() {
        synchronized (lock) {
            return bonusDay;
        }
    }

    /**
     * The install referrer the first connect carried ("" when none).
     */
    public String getReferrer() {
        synchronized (lock) {
            return referrer;
        }
    }

    /**
     * History, oldest first.
     */
    public List<HistoryEntry> getHistory() {
        synchronized (lock) {
            return new ArrayList<>(history);
        }
    }

    /**
     * The package names /user/packages reported, decoded, in arrival order.
     */
    public List<String> getPackages() {
        synchronized (lock) {
            return new ArrayList<>(packages);
        }
    }
}
