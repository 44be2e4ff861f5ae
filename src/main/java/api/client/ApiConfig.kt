/*
 * Holds the API version string together with the request result and HTTP method types; the two
 * constructor values are only stored.
 */
package api.client

import io.ktor.client.engine.HttpClientEngine
import io.ktor.http.HttpStatusCode
import app.environment.EnvironmentConfig

internal class ApiConfig(
    private val environment: EnvironmentConfig,
    private val tokenProvider: HttpClientEngine?
) {
    /**
     * AuthorizedApiClient.send puts this between /api/ and the path of every request URL.
     */
    val version = "v1"

    sealed class RequestResult {
        class Idle : RequestResult()
        data class ResponseError(val type: String?, val status: HttpStatusCode) : RequestResult()
        data class Success(val response: Any?) : RequestResult()
    }

    enum class HttpMethod {
        GET,
        POST
    }
}
