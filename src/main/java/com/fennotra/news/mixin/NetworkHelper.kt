/*
 * Reports connectivity: isOnline answers on demand, and listen posts a bare event on each
 * default-network change, so listeners must re-check isOnline.
 */
package com.fennotra.news.mixin

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.fennotra.news.AppController
import com.fennotra.news.model.InternetStateChanged

object NetworkHelper {
    /**
     * Looked up on each use through AppController.get(), so it needs the application created
     * first.
     */
    private val connectivity get() = AppController.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    fun isOnline() = connectivity.activeNetworkInfo?.isConnected == true

    /** Posts InternetStateChanged each time the device goes on- or offline. */
    fun listen() = connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = RxBus.post(InternetStateChanged())
        override fun onLost(network: Network) = RxBus.post(InternetStateChanged())
    })
}
