package com.eldarex.client.model;

/**
 * Holds user subscription id and purchase token.
 */
@SuppressWarnings("unused")
public final class SubscriptionInfo {
    public String token;
    public String subscriptionid;
    public SubscriptionInfo() {}
}
