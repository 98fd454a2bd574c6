// Plain stand-in for the Tapjoy SDK (not the SDK): only the members this app calls.
package com.tapjoy;

public class TJError {
}
