package com.eldarex.client.model;

/**
 * Object that represents error information:
 * err identifies the error, message holds its text.
 */
@SuppressWarnings("unused")
public final class ErrorInfo {
    public String message;
    public int err;
}
