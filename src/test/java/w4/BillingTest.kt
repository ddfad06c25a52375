/*
 * Exercises the billing manager against the in-memory stub store, which answers on the calling
 * thread, so most checks follow straight after a call. Only revenue events, which wait on the rate
 * service's thread, need awaitEvent. Each test calls resetBilling first, because the manager, its
 * client and the store are all static.
 */
package w4

import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.TestStore
import com.example.recycle15.*
import com.example.recycle15.tool.PrefsManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import t4.BillingManager

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val purchases = mutableListOf<Purchase>()
    private val failures = mutableListOf<String>()
    /**
     * A getter, so each use reads whichever singleton was built after the last resetBilling.
     */
    private val manager get() = BillingManager.getInstance()

    private fun listen() = manager.setListener(object : BillingManager.PurchaseListener {
        override fun onPurchase(purchase: Purchase) { purchases += purchase }
        override fun onPurchaseFailed(message: String) { failures += message }
    })

    @Test
    fun connectingLoadsThePrices() {
        resetBilling()
        start(recovery(), weekly())
        assertEquals("€10.00", BillingData.recoveryPrice)
        assertEquals(10_000_000L, BillingData.getInAppPriceMicros())
        assertEquals("€4.00", BillingData.weeklyPrice)
        assertEquals(4_000_000L, BillingData.getSubsPriceMicros())
        assertEquals("EUR", PrefsManager.getInstance().currencyCode)
    }

    @Test
    fun connectingRestoresTheSubscriptionAndReportsTheWeekOnce() {
        resetBilling()
        TestStore.hold("3_free_weekly_pay", SUBS)
        PrefsManager.getInstance().putLong("week_subs_time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
        // Destroying ends the first connection; the second start below connects again without a
        // reset, with the purchase still held.
        start(weekly()).destroy()
        assertTrue(TestStore.held.single().n())
        assertTrue(BillingData.subscribed)
        start()
        awaitEvent("billing_subs_value")
        // The pause gives any second report time to appear, so a count of one shows that the week
        // was reported once over both connections.
        Thread.sleep(300)
        assertEquals(1, events().count { it.startsWith("billing_subs_value ") })
    }

    @Test
    fun buyingUnpaidFailsAndAClearedListenerHearsNothing() {
        resetBilling()
        val activity = start(recovery()).get()
        listen()
        manager.launchPurchase(activity, "recovery_data_price", INAPP)
        // After clearing, the second failure reaches no listener, so failures holds only the
        // first.
        manager.clearListener()
        manager.launchPurchase(activity, "recovery_data_price", INAPP)
        assertEquals(1, failures.size)
        assertTrue(purchases.isEmpty())
    }

    @Test
    fun buyingPaidConsumesAndMarksTheFirstWeek() {
        resetBilling(paid = true)
        val activity = start(recovery(), weekly()).get()
        listen()
        manager.launchPurchase(activity, "recovery_data_price", INAPP)
        assertEquals(listOf("recovery_data_price"), purchases.single().g())
        // The in-app purchase was consumed, which removed it from the stub store.
        assertTrue(TestStore.held.isEmpty())
        manager.launchPurchase(activity, "3_free_weekly_pay", SUBS)
        val firstWeek = PrefsManager.getInstance().weekSubsTime
        assertTrue(firstWeek > 0)
        // Clearing the store lets the subscription be bought again, and the sleep makes any new
        // stamp differ, so an unchanged time shows that only the first purchase sets it.
        TestStore.held.clear()
        Thread.sleep(5)
        manager.launchPurchase(activity, "3_free_weekly_pay", SUBS)
        assertEquals(3, purchases.size)
        assertEquals(firstWeek, PrefsManager.getInstance().weekSubsTime)
        assertTrue(events().containsAll(listOf("inapp_success recovery_data_price", "subs_success 3_free_weekly_pay")))
        awaitEvent("billing_all_value")
    }

    @Test
    fun buyingAHeldProductFailsAndAsksTheStoreAgain() {
        resetBilling(paid = true)
        val activity = start(weekly()).get()
        listen()
        // Held after start, so the stub answers the purchase with ITEM_ALREADY_OWNED.
        TestStore.hold("3_free_weekly_pay", SUBS)
        manager.launchPurchase(activity, "3_free_weekly_pay", SUBS)
        assertEquals(1, failures.size)
        assertTrue(TestStore.held.single().n())
    }

    @Test
    fun aCatalogueWithoutTheProductsFailsAtConnect() {
        resetBilling()
        listen()
        start()
        // With neither product in the empty catalogue, two failures reach the listener that was
        // set before start.
        assertEquals(2, failures.size)
    }
}
