// Plain stand-in for the Tapjoy SDK (not the SDK): only the members this app calls.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
