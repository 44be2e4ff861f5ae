package app.network

/**
 * Platform side of connectivity: tells [onChange] whether the device is online, and returns a
 * function that stops watching.
 */
abstract class ConnectivityApi {
    abstract fun observeConnectivity(onChange: (Boolean) -> Unit): () -> Unit
}
