/*
 * Callback with one no-argument method and no result.
 */
package ru.belvanor.wot.partners;

public interface IRunnable {
    void run();
}
