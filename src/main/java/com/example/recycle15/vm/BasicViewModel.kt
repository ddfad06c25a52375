/*
 * Base for the app's view models: the Application argument lets AndroidViewModelFactory create
 * them, and launch puts work on the IO dispatcher inside viewModelScope, so clearing the model
 * cancels it.
 */
package com.example.recycle15.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BasicViewModel(application: Application) : AndroidViewModel(application) {

    /** Runs the block off the main thread, for as long as the view model lives. */
    fun launch(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(Dispatchers.IO, block = block)
    }
}
