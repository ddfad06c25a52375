// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

/** a() the debug message, b() the response code. */
public record BillingResult(String a, int b) {
}
