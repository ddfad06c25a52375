// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

/** Built by b(), b(purchase token), a(). */
public record AcknowledgePurchaseParams(String token) {
    public static AcknowledgePurchaseParams b() { return new AcknowledgePurchaseParams(null); }

    public AcknowledgePurchaseParams b(String token) { return new AcknowledgePurchaseParams(token); }

    /**
     * Does not check for a token; the library's build throws without one.
     */
    public AcknowledgePurchaseParams a() { return this; }
}
