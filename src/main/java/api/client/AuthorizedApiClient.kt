package api.client

import io.ktor.client.engine.HttpClientEngine
import app.environment.EnvironmentConfig
import auth.token.AuthTokenSource

class AuthorizedApiClient(
    private val authorizationHeaderProvider: AuthTokenSource,
    environment: EnvironmentConfig,
    tokenProvider: HttpClientEngine?
) {
    /**
     * Only environment and tokenProvider reach ApiConfig; authorizationHeaderProvider is stored
     * here but never passed to it.
     */
    private val client = ApiConfig(environment, tokenProvider)

    /**
     * Empty, Loading and Cancelled are plain classes, so two instances are never equal; match them
     * with is.
     */
    sealed class ApiResult {
        data class Success(val response: Any?) : ApiResult()
        data class ResponseError(val type: String?) : ApiResult()
        class Empty : ApiResult()
        class Loading : ApiResult()
        class Cancelled : ApiResult()
    }
}
