package ru.belvanor.wot;

import android.support.multidex.MultiDexApplication;

/**
 * Application class that adds nothing beyond its multidex parent.
 */
public class FreshCashApp extends MultiDexApplication {
}
