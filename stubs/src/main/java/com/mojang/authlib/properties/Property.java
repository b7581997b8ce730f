// Stand-in for authlib's Property: a named, optionally signed value of a profile.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }

    /** getValue, getSignature: authlib's names for the two */
    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
