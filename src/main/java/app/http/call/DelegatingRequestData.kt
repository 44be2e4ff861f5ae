/*
 * Presents an existing request under a different call: the call is supplied, while every other
 * request property is read from the origin request each time it is accessed.
 */
package app.http.call

import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequest
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.content.OutgoingContent
import io.ktor.util.Attributes
import kotlin.coroutines.CoroutineContext

internal class DelegatingRequestData(
    override val call: HttpClientCall,
    private val origin: HttpRequest
) : HttpRequest {
    /**
     * These getters forward on every read instead of copying, so they always reflect the origin
     * request's current values.
     */
    override val attributes: Attributes get() = origin.attributes
    override val coroutineContext: CoroutineContext get() = origin.coroutineContext
    override val headers: Headers get() = origin.headers
    override val method: HttpMethod get() = origin.method
    override val url: Url get() = origin.url
    override val content: OutgoingContent get() = origin.content
}
