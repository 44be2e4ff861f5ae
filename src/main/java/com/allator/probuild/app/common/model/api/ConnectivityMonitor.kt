/*
 * Tracks whether any usable network exists and reports changes to a caller. observeConnectivity
 * registers a ConnectivityCallback for networks with internet over Wi-Fi, cellular or Ethernet,
 * while a GlobalScope coroutine collects the callback's state flow and passes each value to
 * onChange. The callback keeps per-network online and blocked flags, recomputes one aggregate on
 * every system event and publishes it only when it changes. The returned function cancels the
 * collector and unregisters the callback.
 */
package com.allator.probuild.app.common.model.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.network.ConnectivityApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.core.Logger2

class ConnectivityMonitor(private val context: Context) : ConnectivityApi() {

    override fun observeConnectivity(onChange: (Boolean) -> Unit): () -> Unit {
        val onlineCallback = ConnectivityCallback()
        // As a StateFlow, onlineState gives onChange its current value first (false until a
        // network reports), then only distinct later values, on a background dispatcher.
        val job = GlobalScope.launch(Dispatchers.Default) {
            onlineCallback.onlineState.collectLatest {
                Logger2.debug("Connectivity changed: $it")

                onChange.invoke(it.isOnline)
            }
        }

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()

        // The system calls the callback only after this registration; each observeConnectivity
        // call gets its own callback and job.
        connectivityManager.registerNetworkCallback(request, onlineCallback)

        return { stopMonitoring(job, onlineCallback) }
    }

    /**
     * Looked up on every access, so registering and unregistering each fetch the service again.
     */
    private val connectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // Online when any network that is not blocked has internet over a supported transport.
    class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
        /**
         * Keyed by Network; onLost drops a network's online entry but leaves its blocked entry in
         * place.
         */
        private val networkOnline = mutableMapOf<Network, Boolean>()
        private val networkBlocked = mutableMapOf<Network, Boolean>()

        val onlineState = MutableStateFlow(ConnectivityData(false))

        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            networkBlocked[network] = blocked
            updateOnlineState()
        }

        /**
         * Marks a network online before its capabilities are known; a later onCapabilitiesChanged
         * can set it back to false.
         */
        override fun onAvailable(network: Network) {
            networkOnline[network] = true
            updateOnlineState()
        }

        override fun onLost(network: Network) {
            networkOnline.remove(network)
            updateOnlineState()
        }

        /**
         * Example: A online and blocked plus B online and unblocked gives true; once B is lost
         * only blocked A remains, giving false.
         */
        private fun updateOnlineState() {
            val newState = ConnectivityData(
                isOnline = networkOnline
                    .filterNot { (network, _) -> isNetworkBlocked(network) }
                    .any { (_, isOnline) -> isOnline }
            )
            if (onlineState.value != newState) {
                onlineState.value = newState
            }
        }

        private fun isNetworkBlocked(network: Network): Boolean {
            return networkBlocked[network] ?: false
        }

        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities
        ) {
            // A network with internet but none of the three transports stays in the map as offline
            // rather than being removed.
            val isOnline =
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))

            networkOnline[network] = isOnline

            updateOnlineState()
        }
    }

    data class ConnectivityData(val isOnline: Boolean)

    private fun stopMonitoring(
        monitoringJob: Job,
        connectivityCallback: ConnectivityCallback
    ) {
        monitoringJob.cancel()
        connectivityCallback.apply { connectivityManager.unregisterNetworkCallback(this) }
    }
}
