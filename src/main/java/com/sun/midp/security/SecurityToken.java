package com.sun.midp.security;

/**
 * Proof that the holder is part of the platform. The platform makes one and
 * hands it to the classes that need it.
 */
public final class SecurityToken {
    public SecurityToken() {
    }
}
