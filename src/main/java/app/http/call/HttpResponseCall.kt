/*
 * Builds a call that reuses another call's request, status and timing, with a replaceable header
 * set and a body taken from block.
 */
package app.http.call

import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.http.Headers

class HttpResponseCall(
    client: HttpClient,
    block: () -> Any,
    originCall: HttpClientCall,
    responseHeaders: Headers = originCall.response.headers,
) : HttpClientCall(client) {

    /**
     * Both halves are given this call, so each points back to the wrapper and not the original.
     */
    init {
        request = DelegatingRequestData(this, originCall.request)
        response = ResponseContent(this, block, originCall.response, responseHeaders)
    }
}
