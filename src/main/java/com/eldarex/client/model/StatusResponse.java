package com.eldarex.client.model;

/**
 * Object that represents only error status sent in response
 */
public final class StatusResponse {
    /**
     * Only the error status is read from such a response.
     */
    public int err;
}
