package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status (not available here): a status code; RESULT_SUCCESS is
 * success (0), RESULT_ERROR a failure (13, an error).
 */
public final class Status {
    public static final Status RESULT_SUCCESS = new Status(0);
    public static final Status RESULT_ERROR = new Status(13);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
