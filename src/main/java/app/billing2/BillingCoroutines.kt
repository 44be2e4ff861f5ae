package app.billing2

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CompletableDeferred

/**
 * Calls the billing client with [request] and suspends until its listener delivers the result.
 */
suspend fun BillingClient.awaitResponse(request: AcknowledgePurchaseParams): BillingResult {
    // complete() only takes the first result; await returns that one.
    val deferred = CompletableDeferred<BillingResult>()
    acknowledgePurchase(request) { result ->
        deferred.complete(result)
    }
    return deferred.await()
}
