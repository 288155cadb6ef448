/*
 * Sets the application singleton before starting the connectivity listener, which reads it through
 * AppController.get(); calling get() before onCreate throws because instance is lateinit.
 */
package com.fennotra.news

import android.app.Application
import android.util.Log
import com.fennotra.news.mixin.NetworkHelper

class AppController : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        NetworkHelper.listen()
    }

    /** Analytics: a plain stand-in that logs the event. */
    fun sendEvent(name: String) {
        Log.i("Analytics", name)
    }

    companion object {
        private lateinit var instance: AppController

        @JvmStatic
        fun get() = instance
    }
}
