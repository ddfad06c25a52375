/*
 * Initialises the preferences singleton and the Once library when the process starts, before any
 * Activity runs.
 */
package com.example.recycle15

import android.app.Application
import com.example.recycle15.tool.PrefsManager
import jonathanfinerty.once.Once

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        PrefsManager.init(this)
        Once.initialise(this)
    }
}
