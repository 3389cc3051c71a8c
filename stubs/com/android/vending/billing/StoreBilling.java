package com.android.vending.billing;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's in-app billing (not available here; there is no store to buy
 * from): it answers "not purchased" to every request. Purchases belong to one installed app, so a
 * new application starts with none; only recordPurchase, which a test calls, adds one.
 */
public final class StoreBilling {
    private static Context owner;
    private static final Map<String, String> purchases = new HashMap<>();

    private StoreBilling() {
    }

    /** The purchases of the context's application; those of an earlier application are gone. */
    private static Map<String, String> purchasesOf(Context context) {
        if (owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            purchases.clear();
        }
        return purchases;
    }

    /** The purchase token of sku, or null when sku is not purchased. */
    public static synchronized String getPurchaseToken(Context context, String sku) {
        return purchasesOf(context).get(sku);
    }

    /** Records a purchase of sku with its token, as the store would after a payment. */
    public static synchronized void recordPurchase(Context context, String sku, String token) {
        purchasesOf(context).put(sku, token);
    }
}
