package auth.token

/**
 * Gives the Authorization header value for a backend call, or null when there is none.
 */
interface AuthTokenSource {
    suspend fun getToken(): String?
}
