package com.eldarex.client;

import java.util.ArrayList;

/**
 * Holds a list of API errors.
 */
public final class ErrorListException extends Throwable {

    /**
     * catch (Exception) does not catch this type, because it extends Throwable directly.
     */
    ArrayList<String> errors;

    public ErrorListException(ArrayList<String> errors) {
        super();
        this.errors = errors;
    }

}
