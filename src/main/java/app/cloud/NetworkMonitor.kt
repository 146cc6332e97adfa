package app.cloud

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks the device's network connectivity state using ConnectivityManager.
 *
 * Performs an initial network check on construction and registers a callback
 * for ongoing changes.
 *
 * @param context Application or activity context for accessing ConnectivityManager.
 */
class NetworkMonitor(context: Context) {
    /**
     * Starts offline until the initial check below sets the real value, so collectors never see a
     * stale true.
     */
    private val _isOnline = MutableStateFlow(false)
    val isOnlineFlow = _isOnline.asStateFlow()

    init {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            private val networks = mutableSetOf<Network>()
            // Any matching network becoming available marks online; offline only once every
            // matching network has been lost.
            override fun onAvailable(network: Network) { networks.add(network); _isOnline.value = true }
            override fun onLost(network: Network) { networks.remove(network); _isOnline.value = networks.isNotEmpty() }
        }
        // Check current state
        val activeNetwork = cm.getNetworkCapabilities(cm.activeNetwork)
        // Online only when the active network both claims internet and has been validated; no
        // active network gives false.
        _isOnline.value = activeNetwork?.let {
            it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } ?: false
        // Register for changes
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()
        // Registration failure is swallowed, leaving the flow at the initial check's value with no
        // further updates.
        try {
            cm.registerNetworkCallback(request, callback)
        } catch (_: Exception) {
        }
    }

    fun isOnline() = _isOnline.value
}
