/*
 * Shared helpers for the Robolectric tests: they reset the static billing state, start
 * MainActivity with a chosen catalogue, build the two products, and wait for LiveData values or
 * log lines that background threads produce.
 */
package com.example.recycle15

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.*
import com.android.billingclient.api.TestStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import t4.BillingManager

/** A new BillingManager, without a client, and a store that holds nothing and sells nothing yet. */
fun resetBilling(paid: Boolean = false) {
    // Both statics are cleared so that the next start builds a new manager and client, since
    // statics outlive each test's Activity.
    BillingManager.instance = null
    BillingManager.billingClient = null
    TestStore.reset(paid)
}

/** Starts the launcher Activity, the store's catalogue holding these products. */
fun start(vararg catalogue: ProductDetails): ActivityController<MainActivity> {
    // Added before setup, because the stub answers during onCreate, when billing connects.
    BillingClient.catalogue.addAll(catalogue)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun recovery() = ProductDetails("recovery_data_price", ProductType.INAPP, OneTimePurchaseOfferDetails("€10.00", 10_000_000, "EUR"), null)

/**
 * The first phase is free and the second costs €4.00, which is the price the tests expect as the
 * weekly price.
 */
fun weekly() = ProductDetails("3_free_weekly_pay", ProductType.SUBS, null, listOf(SubscriptionOfferDetails("offer",
    PricingPhases(listOf(PricingPhase("Free", 0, "EUR"), PricingPhase("€4.00", 4_000_000, "EUR"))))))

/** Runs the action, if any, and waits for a post to the data. */
fun <T> await(data: MutableLiveData<T>, action: (() -> Unit)? = null): T {
    if (action != null) {
        // Clearing first keeps a value posted before the action from passing for its result.
        data.value = null
        action()
    }
    // Up to 500 rounds of 10 ms, about five seconds; each round runs queued main-looper tasks,
    // which is where LiveData posts from other threads arrive.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        data.value?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("nothing posted")
}

fun events(): List<String> = ShadowLog.getLogsForTag("EventLogger").map { it.msg }

/** The parameters that the event was logged with. */
fun params(event: String) = event.split(" ").drop(1).associate { it.substringBefore("=") to it.substringAfter("=") }

/** Waits for the first event of that name, and returns it. */
fun awaitEvent(name: String): String {
    // The trailing space in the match keeps billing_subs_value from matching a longer event name
    // that starts the same way.
    repeat(500) {
        events().firstOrNull { it.startsWith("$name ") }?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no $name in ${events()}")
}
