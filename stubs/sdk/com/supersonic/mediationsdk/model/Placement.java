// Plain stand-in for the Supersonic SDK (not the SDK): only the members this app calls.
package com.supersonic.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
