// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

/** Built by b(), b(purchase token), a(). */
public record ConsumeParams(String token) {
    public static ConsumeParams b() { return new ConsumeParams(null); }

    public ConsumeParams b(String token) { return new ConsumeParams(token); }

    /**
     * Does not check for a token; the library's build throws without one.
     */
    public ConsumeParams a() { return this; }
}
