package app.connectivity

/**
 * Told whether the device is connected, on each change.
 */
fun interface ConnectivityListener {
    fun onConnectivityChanged(connected: Boolean)
}
