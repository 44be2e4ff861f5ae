/*
 * Serves a response whose status, version and timing mirror an original response, while its
 * headers are passed in separately and its body comes from block. Block must return a
 * ByteReadChannel, because its result is cast to one each time the body is read.
 */
package app.http.call

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.InternalAPI
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext

internal class ResponseContent(
    override val call: HttpClientCall,
    private val block: () -> Any,
    private val origin: HttpResponse,
    override val headers: Headers
) : HttpResponse() {

    /**
     * Captured once at construction, unlike the getters below, which read the origin on each
     * access.
     */
    override val coroutineContext: CoroutineContext = origin.coroutineContext

    // The body is produced by block on every access.
    @OptIn(InternalAPI::class)
    override val rawContent: ByteReadChannel get() = block() as ByteReadChannel
    override val requestTime: GMTDate get() = origin.requestTime
    override val responseTime: GMTDate get() = origin.responseTime
    override val status: HttpStatusCode get() = origin.status
    override val version: HttpProtocolVersion get() = origin.version

}
