/*
 * Keeps HTTP cookies in memory and mirrors each change into a private SharedPreferences file as
 * one JSON string per cookie, keyed by name, domain and path. The constructor loads every stored
 * entry that decodes and has not expired; add, remove and removeAll then write through with apply,
 * while get and getCookies purge expired cookies before answering. Every public method
 * synchronizes on the store, so the map and the preferences change together. A cookie with no
 * max-age is stored with expiry -1 and is kept across restarts.
 */
package ru.garvezo.http.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CookieStore kept in SharedPreferences, so cookies outlive the process. Every HttpRequest made
 * with the same context shares them.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFERENCES_NAME = "garvezo cookies";

    private final SharedPreferences preferences;
    /**
     * Keys have the form name|domain|path; LinkedHashMap keeps the order in which keys were first
     * added, and get returns cookies in that order.
     */
    private final Map<String, StoredCookie> cookies = new LinkedHashMap<>();

    /**
     * host is the lower-cased request host the cookie arrived with; expires is an absolute time in
     * epoch milliseconds, or -1 for a cookie that never expires here.
     */
    private static class StoredCookie {
        HttpCookie cookie;
        String host;
        long expires;
    }

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Every value is read as a string whatever its stored type; an entry that fails to
            // parse decodes to null and is skipped.
            StoredCookie stored = decode(String.valueOf(entry.getValue()));
            if (stored != null && !isExpired(stored)) {
                cookies.put(entry.getKey(), stored);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // A null URI or host gives an empty host, which can then match only through the cookie's
        // domain.
        String host = uri != null && uri.getHost() != null ? uri.getHost().toLowerCase() : "";
        // Without a Domain attribute the request host takes its place: a cookie sid with no domain
        // and path /, set by host Api.Example.org, gets the key sid|api.example.org|/. A later
        // cookie with the same name, domain and path replaces the earlier entry.
        String key = cookie.getName() + "|" + (cookie.getDomain() != null ? cookie.getDomain().toLowerCase() : host)
                + "|" + (cookie.getPath() != null ? cookie.getPath() : "");
        // Max-Age 0 is a deletion: the matching entry is removed from memory and preferences
        // instead of being stored.
        if (cookie.getMaxAge() == 0) {
            cookies.remove(key);
            preferences.edit().remove(key).apply();
            return;
        }
        StoredCookie stored = new StoredCookie();
        stored.cookie = cookie;
        stored.host = host;
        // Max-age is in seconds, so Max-Age=3600 received at time T ms gives expires T +
        // 3,600,000; a negative max-age gives -1, which never expires.
        stored.expires = cookie.getMaxAge() > 0 ? System.currentTimeMillis() + cookie.getMaxAge() * 1000 : -1;
        cookies.put(key, stored);
        // apply writes asynchronously, but the in-memory map is already current, so later calls
        // see the change at once.
        preferences.edit().putString(key, encode(stored)).apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        String host = uri != null && uri.getHost() != null ? uri.getHost().toLowerCase() : "";
        for (StoredCookie stored : cookies.values()) {
            // A cookie is returned when its stored host equals the request host or its domain
            // matches the host under HttpCookie.domainMatches; only host and domain decide the
            // match.
            if (host.equals(stored.host) || HttpCookie.domainMatches(stored.cookie.getDomain(), host)) {
                result.add(stored.cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        for (StoredCookie stored : cookies.values()) {
            result.add(stored.cookie);
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (StoredCookie stored : cookies.values()) {
            try {
                URI uri = new URI("http", stored.host, null, null);
                // The contains check keeps one URI per host when several cookies came from the
                // same host.
                if (!result.contains(uri))
                    result.add(uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // Finds the first stored cookie that is equal to the argument under HttpCookie.equals; the
        // uri argument plays no part.
        for (Map.Entry<String, StoredCookie> entry : cookies.entrySet()) {
            if (entry.getValue().cookie.equals(cookie)) {
                // The entry is removed inside the loop, and the method returns at once, so the
                // iterator is never advanced again.
                cookies.remove(entry.getKey());
                preferences.edit().remove(entry.getKey()).apply();
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean removeAll() {
        // The result reports whether the in-memory map held anything before clearing.
        boolean hadCookies = !cookies.isEmpty();
        cookies.clear();
        // Clears the whole preferences file, which holds nothing but cookie entries.
        preferences.edit().clear().apply();
        return hadCookies;
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (StoredCookie stored : cookies.values()) {
            if (sb.length() > 0)
                sb.append("; ");
            sb.append(stored.cookie.getName()).append('=').append(stored.cookie.getValue());
        }
        return sb.toString();
    }

    private void removeExpired() {
        // Keys are collected first and removed afterwards, because removing from the map inside
        // the entrySet loop would break the iteration; one editor batches all the preference
        // removals.
        List<String> expired = new ArrayList<>();
        for (Map.Entry<String, StoredCookie> entry : cookies.entrySet()) {
            if (isExpired(entry.getValue()))
                expired.add(entry.getKey());
        }
        if (!expired.isEmpty()) {
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : expired) {
                cookies.remove(key);
                editor.remove(key);
            }
            editor.apply();
        }
    }

    private static boolean isExpired(StoredCookie stored) {
        // Only a positive expiry time can pass; -1 keeps the cookie until it is removed.
        return stored.expires > 0 && stored.expires < System.currentTimeMillis();
    }

    private static String encode(StoredCookie stored) {
        JSONObject json = new JSONObject();
        try {
            HttpCookie cookie = stored.cookie;
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            // JSONObject.put with a null value removes the key, so a null domain or path is left
            // out and decode's has checks then leave those fields unset.
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("secure", cookie.getSecure());
            json.put("httpOnly", cookie.isHttpOnly());
            json.put("version", cookie.getVersion());
            json.put("host", stored.host);
            json.put("expires", stored.expires);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static StoredCookie decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing name throws JSONException, and a name HttpCookie rejects throws
            // IllegalArgumentException; both are caught below and the entry is dropped.
            HttpCookie cookie = new HttpCookie(json.getString("name"), json.optString("value"));
            if (json.has("domain"))
                cookie.setDomain(json.getString("domain"));
            if (json.has("path"))
                cookie.setPath(json.getString("path"));
            cookie.setSecure(json.optBoolean("secure"));
            cookie.setHttpOnly(json.optBoolean("httpOnly"));
            cookie.setVersion(json.optInt("version"));
            StoredCookie stored = new StoredCookie();
            stored.cookie = cookie;
            stored.host = json.optString("host");
            // Entries without expires decode as cookies that never expire, with -1.
            stored.expires = json.optLong("expires", -1);
            return stored;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
