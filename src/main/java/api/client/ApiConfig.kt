package api.client

import Aa.b_2
import Na.C_2
import app.environment.EnvironmentConfig

internal class ApiConfig(
    private val environment: EnvironmentConfig,
    private val tokenProvider: b_2?
) {
    private val version = "v1"

    /**
     * Idle is a plain class, so match it by type rather than equality.
     */
    sealed class RequestResult {
        class Idle : RequestResult()
        /**
         * Unlike ApiResult.ResponseError, this also carries a status, which equality compares.
         */
        data class ResponseError(val type: String?, val status: C_2) : RequestResult()
        data class Success(val response: Any?) : RequestResult()
    }

    enum class HttpMethod {
        GET,
        POST
    }
}
