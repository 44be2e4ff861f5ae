package app.crypto

/**
 * Default implementation for transforms - passes the value (or null)
 * to the completion block directly.
 */
class PassThroughTransform : Dispatcher {
    /**
     * Both directions pass the value, including null, through unchanged.
     */
    override fun encrypt(value: Any?, completion: (Any?) -> Unit) {
        completion(value)
    }

    override fun decrypt(value: Any?, completion: (Any?) -> Unit) {
        completion(value)
    }
}
