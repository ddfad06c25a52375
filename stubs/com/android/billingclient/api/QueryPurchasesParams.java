// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

/** Built by a(), b(product type), a(). */
public record QueryPurchasesParams(String type) {
    public static Builder a() { return new Builder(null); }

    public record Builder(String type) {
        public Builder b(String type) { return new Builder(type); }

        /**
         * A type that was never set gives params holding null, whereas the Play Billing builder
         * throws.
         */
        public QueryPurchasesParams a() { return new QueryPurchasesParams(type); }
    }
}
