/*
 * Static helpers that read device facts from the platform: language codes, locale, time zone,
 * Wi-Fi MAC, Android ID, SIM and network operator data, and the active connection type. Each
 * method looks up its system service from the given Context on every call and keeps no state. The
 * telephony and Wi-Fi getters return null when their service is unavailable, while the two
 * connection methods return an empty string on failure.
 */
package ru.garvezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Вспомогательный класс для получения информации об устройстве
 */
public class Device {
    private static final String TAG = "Device";

    /**
     * Collects the distinct language codes of all available locales in first-seen order; locales
     * that share a language, such as en_US and en_GB, add "en" only once, and contains() makes
     * each check linear in the list size.
     */
    public static ArrayList<String> getLocales() {
        Log.init(true);
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> localCountries = new ArrayList<String>();
        for (Locale locale : locales) {
            String country = locale.getLanguage();
            // Null or empty language codes are skipped.
            if (!localCountries.contains(country) && country != null && !country.equals(""))
                localCountries.add(country);
        }
        return localCountries;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            return wifiInf.getMacAddress();
        }
        return null;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Locale.toString joins language and country with an underscore, for example "ru_RU".
     */
    public static String getDefaultLocale() {
        return Locale.getDefault().toString();
    }

    public static String getDefaultTimeZoneID() {
        final TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each telephony getter repeats this lookup and yields null instead of throwing when the
        // service is missing.
        return tm != null ? tm.getSimCountryIso() : null;
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkCountryIso() : null;
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperator() : null;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperatorName() : null;
    }

    public static String getConnectionType(Context context) {
        // Stays empty when there is no manager, no active network, or the lookup throws.
        String connectionType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                switch (connectivityManager.getActiveNetworkInfo().getType()) {
                    // WiMAX is reported as wifi; mobile and every other network type fall to
                    // mobile.
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                        connectionType = UtilConstants.CONNECTION_TYPE_WIFI;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                    default:
                        connectionType = UtilConstants.CONNECTION_TYPE_MOBILE;
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getConnectionType error: " + e.toString());
        }
        return connectionType;
    }

    public static String getConnectionSubType(Context context) {
        String subType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // With no active network getActiveNetworkInfo returns null, the dereference
                // throws, and the catch leaves subType empty.
                subType = connectivityManager.getActiveNetworkInfo().getSubtypeName();
            }
        } catch (Exception e) {
            Log.e("", "getConnectionSubType error: " + e.toString());
        }
        return subType;
    }
}
