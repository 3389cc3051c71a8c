package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result interface (not available here): a result with its status.
 */
public interface Result {
    Status getStatus();
}
