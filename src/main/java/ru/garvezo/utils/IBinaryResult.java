/*
 * Callback pair reporting an untyped result as either success or error.
 */
package ru.garvezo.utils;

public interface IBinaryResult {
    void onSuccess(Object obj);
    void onError(Object obj);
}
