/*
 * Declares a single no-argument action that a lambda can implement.
 */
package ru.garvezo.http;

public interface SucsessResponce {

    public void run();
}
