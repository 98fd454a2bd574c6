/*
 * Forwards debug, info and error messages to android.util.Log while a static flag allows it. The
 * flag starts on, and init sets it for all later calls.
 */
package ru.garvezo.utils;

/**
 * Обёртка над android.util.Log, которую можно выключить целиком
 */
public class Log {
    private static boolean enabled = true;

    public static void init(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it is passed on.
        if (enabled)
            android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (enabled)
            android.util.Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (enabled)
            android.util.Log.e(tag, String.valueOf(message));
    }
}
