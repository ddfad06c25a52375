/*
 * Sits in the stub's package to reach its package-private held list and paid flag; hold adds a
 * purchased, unacknowledged item, as if it had been bought before the test.
 */
package com.android.billingclient.api

/** The tests' hold on the billing stand-in: only they may switch it to paid. */
object TestStore {
    val held: MutableList<Purchase> get() = BillingClient.held

    fun reset(paid: Boolean) {
        BillingClient.paid = paid
        held.clear()
        BillingClient.catalogue.clear()
    }

    fun hold(productId: String, type: String) =
        held.add(Purchase(productId, type, Purchase.PurchaseState.PURCHASED, "GPA.held", "held", false))
}
