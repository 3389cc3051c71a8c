package com.eldarex.client;

/**
 * API exception.
 */
public final class ApiException extends Exception {

    /**
     * API Exception with error message string.
     */
    public ApiException(String message) {
        // SyncService shows the message to the user exactly as given here.
        super(message);
    }

}
