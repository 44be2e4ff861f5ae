/*
 * Re-wraps a call so its response body comes from block instead.
 */
package app.http.call

import io.ktor.client.call.HttpClientCall

public fun HttpClientCall.wrapCall(block: () -> Any): HttpClientCall {
    return HttpResponseCall(
        client = client,
        block = block,
        originCall = this
    )
}
