/*
 * Callbacks a listener implements to hear when connectivity is gained or lost.
 */
package com.yandex.pay.inapps.core.network.connectivity

internal interface NetworkConnectionObserver {
    fun onConnected()
    fun onDisconnected()
}
