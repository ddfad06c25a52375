// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
