package ru.belvanor.wot.utils;

/**
 * Callbacks of Utilit.isDataValid. onStart comes first, then exactly one of the others; the
 * email check calls back later, on the main thread.
 */
public interface IValidate {
    void onStart();

    void onEmptyData();

    void onSuccess();

    void onError();
}
