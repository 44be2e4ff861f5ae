package app.auth

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suspending wrapper around the callback-based token request of [TokenProvider].
 */
class AuthTokenProvider(
    private val firebaseAuthApi: TokenProvider,
) {
    /**
     * Suspends until the callback fires; a continuation resumes only once, so repeat callbacks
     * throw.
     */
    suspend fun awaitToken(): String = suspendCoroutine { continuation ->
        firebaseAuthApi.fetchAuthToken { token: String? ->
            continuation.resume(token.orEmpty())
        }
    }
}
