package ru.belvanor.wot.utils;

/**
 * App-wide values of this flavor.
 */
public class Constants {
    /**
     * The app's id on the backend: sent with events and requests, and passed to partner SDKs and
     * the proxy extension apps.
     */
    public static final String ID = "1";

    /**
     * The smallest sum a payout may have, in the app's currency.
     */
    public static final int MIN_SUM_OUT = 50;
}
