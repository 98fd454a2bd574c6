/*
 * Connection type strings that Device.getConnectionType returns.
 */
package ru.garvezo.utils;

/**
 * Константы утилит
 */
public class UtilConstants {
    public static final String CONNECTION_TYPE_WIFI = "wifi";
    public static final String CONNECTION_TYPE_MOBILE = "mobile";
}
