/*
 * Tracks internet reachability in two separate ways: a state flow fed by a platform network
 * callback, and a direct check of the active network. onConnected registers the callback and
 * onDisconnected unregisters it, so they must be called in that order and in pairs. Between them,
 * each matching network that becomes available or is lost overwrites the state. isConnected never
 * reads the flow.
 */
package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.yandex.pay.inapps.core.network.connectivity.NetworkConnection
import com.yandex.pay.inapps.core.network.connectivity.NetworkConnectionObserver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class ConnectivityMonitor(
    context: Context,
) : NetworkConnectionObserver, NetworkConnection {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Matches networks with internet capability over Wi-Fi or cellular; several transport types
     * act as alternatives, so either one qualifies.
     */
    private val networkRequest =
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

    /**
     * Reads stateFlow only when invoked, after registration, so the field declared below is
     * initialized by then.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            stateFlow.value = NetworkConnection.State.Connected
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            stateFlow.value = NetworkConnection.State.Disconnected
        }
    }

    /**
     * Stays Unknown until the first callback after onConnected.
     */
    private val stateFlow = MutableStateFlow<NetworkConnection.State>(
        NetworkConnection.State.Unknown
    )

    override fun onConnected() {
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    override fun onDisconnected() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    /**
     * Returns false when there is no active network or no capabilities for it; otherwise the
     * network must be validated as well as offer internet.
     */
    override fun isConnected(): Boolean {
        val networkCapabilities = connectivityManager.activeNetwork
            ?.let(connectivityManager::getNetworkCapabilities)
            ?: return false

        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    override val state: Flow<NetworkConnection.State>
        get() = stateFlow.asStateFlow()
}
