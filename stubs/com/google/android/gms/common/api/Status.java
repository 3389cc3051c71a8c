package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status (not available here): a status code; a is success (0), e a
 * failure (13, an error).
 */
public final class Status {
    public static final Status a = new Status(0);
    public static final Status e = new Status(13);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
