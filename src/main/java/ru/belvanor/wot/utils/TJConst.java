package ru.belvanor.wot.utils;

/**
 * The key field is not final, so other code can reassign it at runtime.
 */
public class TJConst {

    /**
     * ключ tapjoy sdk
     */
    public static  String TJ_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";
}
