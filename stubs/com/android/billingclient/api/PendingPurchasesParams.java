// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

/** Built by c(), b() (pending one-time purchases enabled), a(). */
public record PendingPurchasesParams(boolean oneTimeProducts) {
    public static PendingPurchasesParams c() { return new PendingPurchasesParams(false); }

    public PendingPurchasesParams b() { return new PendingPurchasesParams(true); }

    public PendingPurchasesParams a() { return this; }
}
