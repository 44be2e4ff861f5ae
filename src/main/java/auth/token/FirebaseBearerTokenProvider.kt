package auth.token

import app.auth.AuthTokenProvider

class FirebaseBearerTokenProvider(
    private val firebaseAuth: AuthTokenProvider,
) : AuthTokenSource {
    /**
     * Bearer authorization header built from the Firebase auth token.
     * */
    override suspend fun getToken(): String =
        buildString {
            // The space after Bearer separates the scheme from the awaited token.
            append("Bearer ")
            append(firebaseAuth.awaitToken())
        }
}
