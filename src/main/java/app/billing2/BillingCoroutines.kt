package app.billing2

import com.android.billingclient.api.a_2
import kotlinx.coroutines.CompletableDeferred

/**
 * Calls the billing client with [request] and suspends until its listener delivers the result.
 */
suspend fun a_2.awaitResponse(request: BillingRequest): Any {
    // complete() only takes the first result; await returns that one.
    val deferred = CompletableDeferred<Any>()
    a(request) { result ->
        deferred.complete(result)
    }
    return deferred.await()
}
