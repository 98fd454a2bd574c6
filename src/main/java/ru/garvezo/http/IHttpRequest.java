/*
 * Lets callers attach a response callback, then request a URL for text.
 */
package ru.garvezo.http;

public interface IHttpRequest {
    void setCallback(HttpResponse callback);
    String doRequest(String url);

}
