/*
 * Runs the start path under Robolectric against the stub store. One kept file is placed first,
 * then the launcher starts with the recovery product. The test checks that the store's currency
 * reached preferences, Once answers, the first page lists the file and billing is connected, and
 * that destroying the Activity disconnects billing.
 */
package com.example.recycle15

import com.example.recycle15.tool.PrefsManager
import jonathanfinerty.once.Once
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import t4.BillingManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startSetsTheAppGoingAndLeavingEndsBilling() {
        // Kept at protect/sdcard/a.txt, so its original path reads /sdcard/a.txt.
        File(RuntimeEnvironment.getApplication().filesDir, "protect/sdcard/a.txt").apply { parentFile!!.mkdirs() }.writeText("a")
        resetBilling()
        val activity = start(recovery())

        assertEquals("EUR", PrefsManager.getInstance().currencyCode)
        assertFalse(Once.beenDone("x"))
        assertEquals(listOf("/sdcard/a.txt"), await(activity.get().recycleBinVM.fileList).map { it.originalPath })
        assertTrue(BillingManager.getBillingClient().i())
        activity.pause().stop().destroy()
        assertFalse(BillingManager.getBillingClient().i())
    }
}
