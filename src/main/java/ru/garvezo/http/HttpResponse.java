package ru.garvezo.http;

/**
 * Callbacks of one request. onStart runs on the thread that starts the request, the others on
 * the HTTP client's thread. Every callback does nothing unless overridden.
 */
public abstract class HttpResponse {

    public void onStart() {
    }

    public void onSuccess(String message) {
    }

    public void onError(String message, int code) {
    }

    public void onConnectionError(String message, String url) {
    }

    /**
     * A response for requests whose answer nobody reads.
     */
    public static HttpResponse getEmpty() {
        return new HttpResponse() {
        };
    }
}
