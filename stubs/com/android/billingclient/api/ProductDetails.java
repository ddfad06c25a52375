// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

import java.util.List;

/** A product of the store's catalogue: c() its one-time offer (in-app), f() its subscription offers, or null. */
public record ProductDetails(String productId, String type, OneTimePurchaseOfferDetails c, List<SubscriptionOfferDetails> f) {
    /** The product id. */
    public String d() { return productId; }

    /** a() the formatted price, b() in micros, c() its currency code. */
    public record OneTimePurchaseOfferDetails(String a, long b, String c) {
    }

    /** c() the formatted price, d() in micros, e() its currency code. */
    public record PricingPhase(String c, long d, String e) {
    }

    /** a() the phases. */
    public record PricingPhases(List<PricingPhase> a) {
    }

    /** e() the offer token, f() its pricing phases. */
    public record SubscriptionOfferDetails(String e, PricingPhases f) {
    }
}
