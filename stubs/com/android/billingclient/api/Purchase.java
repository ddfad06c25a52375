// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

import java.util.List;

/** h() the purchase state, c() the order id, j() the purchase token, n() whether it is acknowledged. */
public record Purchase(String productId, String type, int h, String c, String j, boolean n) {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    /** The product ids. */
    public List<String> g() { return List.of(productId); }
}
