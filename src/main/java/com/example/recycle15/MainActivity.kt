/*
 * Builds the recycle-bin view model in a store that the Activity keeps itself, since a plain
 * Activity has none. It then asks for the first page of kept files and connects billing. On
 * destroy, clearing the store cancels the view model's coroutines.
 */
package com.example.recycle15

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.example.recycle15.vm.RecycleBinVM
import t4.BillingManager

/** The launcher: sets the recycle bin and billing going; leaving it ends the billing connection. */
class MainActivity : Activity() {
    /**
     * Lives with this instance only, so a recreated Activity gets a new view model.
     */
    private val viewModels = ViewModelStore()
    lateinit var recycleBinVM: RecycleBinVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recycleBinVM = ViewModelProvider(viewModels, ViewModelProvider.AndroidViewModelFactory(application))[RecycleBinVM::class.java]
        recycleBinVM.getProtectFileList(0, PAGE_SIZE)
        BillingManager.getInstance().initBillingClient(this)
    }

    override fun onDestroy() {
        BillingManager.getInstance().endConnection()
        viewModels.clear()
        super.onDestroy()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
