// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
