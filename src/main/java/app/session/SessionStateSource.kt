package app.session

import app.auth.LegacyAuthData

/**
 * Platform side of the legacy sign-in state: tells [onChange] the state, and returns a function
 * that ends the subscription.
 */
abstract class SessionStateSource {
    abstract fun subscribe(onChange: (LegacyAuthData) -> Unit): () -> Unit
}
