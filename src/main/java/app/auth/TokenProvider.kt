package app.auth

/**
 * Platform side of sign-in: hands the signed-in user's ID token to [completion], or null when
 * nobody is signed in or the request fails.
 */
abstract class TokenProvider {
    abstract fun fetchAuthToken(completion: (String?) -> Unit)
}
