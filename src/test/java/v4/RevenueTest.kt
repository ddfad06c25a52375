/*
 * Checks how a purchase price in the store's currency becomes a USD value in the revenue events,
 * using a local RateServer that serves EUR at 3. JUnit builds a new instance per test, so init
 * points the rate service at that server and stores EUR as the currency before each test, and the
 * server is stopped after it.
 */
package v4

import com.android.billingclient.api.BillingClient.ProductType
import com.example.recycle15.*
import com.example.recycle15.tool.PrefsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rates.RateServer
import t4.BillingManager

@RunWith(RobolectricTestRunner::class)
class RevenueTest {
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.
     */
    private val server = RateServer.start(0, "EUR=3")
    private val prefs = PrefsManager.getInstance()

    init {
        System.setProperty(RateService.BASE_URL_SETTING, "http://localhost:${server.address.port}/")
        prefs.putString("Billing_Code", "EUR")
    }

    @After
    fun stop() = server.stop(0)

    /** Reports 6.00 of the store's currency for the weekly product; the values logged in USD. */
    private fun report(): List<String?> {
        ShadowLog.clear()
        BillingManager.reportRevenue("3_free_weekly_pay", 6_000_000, BillingManager.SUBS_PRICE)
        // Reads the value parameter of each of the three events that one report logs.
        return listOf("LTV_Revenue", "billing_subs_value", "billing_all_value").map { params(awaitEvent(it))["value"] }
    }

    @Test
    fun aPaidPurchaseReportsItsRevenueAtTheServedRate() {
        resetBilling(paid = true)
        val activity = start(recovery()).get()
        BillingManager.getInstance().launchPurchase(activity, "recovery_data_price", ProductType.INAPP)
        for (name in listOf("LTV_Revenue", "billing_inapp_value", "billing_all_value")) {
            // 10,000,000 micros is 10.00 EUR; at 3 EUR to the dollar that is 10 / 3 =
            // 3.3333333333333335 USD, shown rounded as 3.33.
            assertEquals(mapOf("productId" to "recovery_data_price", "currency" to "USD",
                "value" to "3.3333333333333335", "Similar_Value" to "3.33"), params(awaitEvent(name)))
        }
        assertEquals(3.0, CurrencyRates.getSavedRate("EUR"), 0.0)
    }

    @Test
    fun anUnknownCurrencyFallsBackToTheSavedRateElseTheFixedPrice() {
        prefs.putString("Billing_Code", "GBP")
        // The server has no GBP rate and nothing is saved, so the fixed 13.99 is logged.
        assertEquals(List(3) { "13.99" }, report())
        prefs.putDouble("GBP_rate_value", 2.0)
        // A saved GBP rate of 2.0 turns 6.00 into 3.0.
        assertEquals(List(3) { "3.0" }, report())
    }

    @Test
    fun noServerFallsBackTheSameWay() {
        server.stop(0)
        assertEquals(List(3) { "13.99" }, report())
        prefs.putDouble("EUR_rate_value", 4.0)
        // With the server stopped, a saved EUR rate of 4.0 turns 6.00 into 1.5.
        assertEquals(List(3) { "1.5" }, report())
    }
}
