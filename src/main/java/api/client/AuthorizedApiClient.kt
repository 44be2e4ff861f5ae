/*
 * Calls the backend with HttpURLConnection and maps each reply onto a Response. request encodes
 * the body with the shared JSON, lets send do the blocking I/O on the IO dispatcher, then
 * classifies the status and text it gets back. ApiConfig supplies only the version in the URL.
 */
package api.client

import io.ktor.client.engine.HttpClientEngine
import app.environment.EnvironmentConfig
import auth.token.AuthTokenSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class AuthorizedApiClient(
    private val authorizationHeaderProvider: AuthTokenSource,
    private val environment: EnvironmentConfig,
    tokenProvider: HttpClientEngine?
) {
    private val client = ApiConfig(environment, tokenProvider)

    sealed class ApiResult {
        data class Success(val response: Any?) : ApiResult()
        data class ResponseError(val type: String?) : ApiResult()
        class Empty : ApiResult()
        class Loading : ApiResult()
        class Cancelled : ApiResult()
    }

    /** The outcome of one backend call, as the callers (AddUserViewModel, PhoneNumberChangeViewModel) match it. */
    sealed class Response<out T> {
        data class Success<T>(val body: T) : Response<T>()
        data object AuthError : Response<Nothing>()
        data object ClockSkewError : Response<Nothing>()
        data object NetworkError : Response<Nothing>()
        data class ApiError(private val code: String?) : Response<Nothing>() {
            fun errorCode(): String? = code
        }
    }

    /**
     * Sends [body] as JSON to the backend's versioned [path] (the host from the environment: https for the
     * product's hosts, http for an override), with the authorization header, and decodes the reply.
     */
    internal suspend inline fun <reified Req, reified Resp> request(
        path: String,
        body: Req,
        method: ApiConfig.HttpMethod = ApiConfig.HttpMethod.POST,
    ): Response<Resp> {
        // send returns null only after an IOException, which becomes NetworkError before any
        // status is checked.
        val reply = send(path, method, JSON.encodeToString(serializer<Req>(), body)) ?: return Response.NetworkError
        val (status, text) = reply
        return when {
            status in 200..299 -> Response.Success(JSON.decodeFromString(serializer<Resp>(), text))
            // 401 and 403 give AuthError whatever the body holds.
            status == 401 || status == 403 -> Response.AuthError
            else -> {
                // For any other status the body is read as a JSON object and its error field is
                // taken as text; non-JSON or non-object text gives null. Status 400 with
                // {"error":"clock_skew"} gives ClockSkewError, {"error":"taken"} gives
                // ApiError("taken"), and an empty body gives ApiError(null).
                val code = runCatching { JSON.parseToJsonElement(text).jsonObject["error"]?.jsonPrimitive?.content }.getOrNull()
                if (code == "clock_skew") Response.ClockSkewError else Response.ApiError(code)
            }
        }
    }

    /** The reply's status and text, or null when the backend can't be reached. */
    @PublishedApi
    internal suspend fun send(path: String, method: ApiConfig.HttpMethod, json: String): Pair<Int, String>? {
        // The token is fetched before switching to the IO dispatcher; a null token sends no
        // Authorization header.
        val token = authorizationHeaderProvider.getToken()
        val scheme = if (environment.isUsingDefaultHost()) "https" else "http"
        // A path of users becomes /api/v1/users on the backend host.
        val url = URL("$scheme://${environment.getBackendHost()}/api/${client.version}/$path")
        return withContext(Dispatchers.IO) {
            try {
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = method.name
                connection.setRequestProperty("Content-Type", "application/json")
                token?.let { connection.setRequestProperty("Authorization", it) }
                // Only POST writes the JSON; a GET sends no body.
                if (method == ApiConfig.HttpMethod.POST) {
                    connection.doOutput = true
                    connection.outputStream.use { it.write(json.toByteArray()) }
                }
                val status = connection.responseCode
                // From status 400 upward inputStream throws, so errorStream is read; a null
                // errorStream yields empty text.
                val stream = if (status < 400) connection.inputStream else connection.errorStream
                status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
            } catch (e: IOException) {
                // Only IOException is caught; other exceptions reach the caller.
                null
            }
        }
    }

    companion object {
        @PublishedApi
        internal val JSON = Json { ignoreUnknownKeys = true }
    }
}
