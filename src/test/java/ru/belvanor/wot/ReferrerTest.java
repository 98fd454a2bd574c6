/*
 * Checks the referral path end to end against the in-memory backend. The first install reaches the
 * main screen and reads its shared link. Its stored account and cookies are then wiped, so the app
 * acts as a second install, and the link's referrer is broadcast as the store would send it. The
 * next start must create a friend account joined to the sharer. Putting the sharer's ids back then
 * shows the sharer's app counting that friend.
 */
package ru.belvanor.wot;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.belvanor.wot.utils.BaseUtils;
import ru.garvezo.protocol.HttpData;
import stub.backend.Account;
import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The install referrer of A's link reaches the backend with the next connect and credits A. */
public class ReferrerTest extends AppTestBase {

    @Test
    public void referrerOfTheSharedLinkCreditsTheSharer() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startToMain();
        Account sharer = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        String link = BaseUtils.getLinkReferrer(main);

        // another install of the app: no stored account, then the store delivers the link's referrer
        SharedPreferences accountPrefs = app.getSharedPreferences("garvezo", Context.MODE_PRIVATE);
        String sharerAid = accountPrefs.getString("advertising id", "");
        String sharerSession = accountPrefs.getString("session id", "");
        // commit writes synchronously, so both preference files are empty before the broadcast and
        // the next start; the next connect then carries neither the old session nor its cookie.
        accountPrefs.edit().clear().commit();
        app.getSharedPreferences("garvezo cookies", Context.MODE_PRIVATE).edit().clear().commit();
        String referrer = Uri.parse(link).getQueryParameter("referrer");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Runs the main looper's queued work, so the referrer broadcast reaches its receiver
        // before LoadingActivity starts.
        shadowOf(Looper.getMainLooper()).idle();

        start(LoadingActivity.class, null);
        // LoadingActivity connects in the background, so the test polls until it has started its
        // next screen; nextStarted then checks that this screen is MainActivity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(MainActivity.class);
        Account friend = backend.getAccount(HttpData.getInstance().getAdvertisingId());
        assertEquals(referrer, friend.getReferrer());
        // The backend's connect joins the two accounts only when the new account had no referrer
        // yet and could still take a promo, and only when the link's promo code matches another
        // account.
        assertEquals(sharer.getId(), friend.getReferredBy());
        assertTrue(hasEntry(friend.getHistory(), BackendServer.ACTION_JOIN_FRIEND, sharer.getId()));
        assertTrue(hasEntry(sharer.getHistory(), BackendServer.ACTION_REFERRER, friend.getId()));

        // the sharer's app shows the new friend
        accountPrefs.edit().putString("advertising id", sharerAid).putString("session id", sharerSession).commit();
        start(LoadingActivity.class, null);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        nextStarted(MainActivity.class);
        assertEquals(sharer.getId(), HttpData.getInstance().getUserId());
        // The join raised the sharer's friends count by one, and the reconnect brings that count
        // to HttpData.
        assertEquals(1, HttpData.getInstance().getCountFriends());
    }

    /**
     * Linear scan that needs both the action and the id to match on one entry; an empty history
     * gives false.
     */
    private static boolean hasEntry(List<Account.HistoryEntry> history, int action, int id) {
        for (Account.HistoryEntry entry : history)
            if (entry.action == action && entry.id == id) return true;
        return false;
    }
}
