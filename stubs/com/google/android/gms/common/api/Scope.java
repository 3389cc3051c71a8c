package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Scope (not available here): a named sign-in scope such as
 * "profile" or "email".
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
