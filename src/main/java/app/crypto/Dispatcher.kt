package app.crypto

/**
 * Transforms a stored value on its way in and out of the database (encrypting or passing it
 * through), calling [completion] with the result.
 */
interface Dispatcher {
    fun encrypt(value: Any?, completion: (Any?) -> Unit)

    fun decrypt(value: Any?, completion: (Any?) -> Unit)
}
