/*
 * Keeps a Play Billing connection open for the life of a lifecycle and publishes subscription
 * product details and signature-checked purchases as LiveData. When the lifecycle is created, the
 * code builds the client and starts the connection. A successful setup runs both queries, and
 * their async callbacks, along with purchase updates pushed by the library, write into the
 * LiveData fields. A main-thread runnable retries dropped connections until onDestroy ends the
 * connection, clears the client and removes the runnable. The suspend entry points first wait
 * briefly for a ready client, then acknowledge a purchase, re-query purchases or build a
 * BillingFlowRequest for the caller to launch.
 */
package com.allator.probuild.app.subscriptions.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import billing.BillingFlowRequest
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.allator.probuild.R
import com.allator.probuild.app.util.SignatureKeys
import livedata.asMutable
import logging.Logger
import org.bouncycastle.util.encoders.Base64
import java.security.Signature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Every entry point reads billingClient at call time, so before onCreate or after onDestroy they
 * see null and either do nothing or return false or null.
 */
class BillingClientConnector(
    context: Context,
    lifecycle: Lifecycle,
    private val obfuscatedAccountId: String?
) {
    /**
     * Null outside the created lifecycle; each onCreate replaces it with a freshly built client.
     */
    private var billingClient: BillingClient? = null
    private val billingSetupListener = object : BillingClientStateListener {
        // On success both queries run against the current client; on failure this only logs and
        // leaves recovery to the next reconnectRunnable pass.
        override fun onBillingSetupFinished(result: BillingResult) {
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Logger.info("Billing setup successfully finished.")
                billingClient?.let {
                    queryProductDetails(it)
                    querySubscriptionPurchases(it)
                }
            } else {
                Logger.info("Billing setup failed: ${result.debugMessage}")
            }
        }

        // Nothing reconnects here; a dropped connection is picked up by reconnectRunnable's
        // periodic state check.
        override fun onBillingServiceDisconnected() {
            Logger.info("Billing service disconnected.")
        }
    }

    // Re-checks the connection every 5 seconds while the lifecycle is at least created.
    private val reconnectRunnable = object : Runnable {
        override fun run() {
            // With no client the runnable returns without reposting, so after onDestroy the loop
            // stops even if a pass was already queued.
            val client = billingClient ?: return
            // Below CREATED the runnable also skips reposting itself, which ends the retry loop.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                val state = client.connectionState
                // CONNECTING and CONNECTED are left alone, so a setup already in progress is not
                // restarted.
                if (state == BillingClient.ConnectionState.DISCONNECTED
                    || state == BillingClient.ConnectionState.CLOSED
                ) {
                    Logger.info("Billing service trying to reconnect...")
                    billingClient?.startConnection(billingSetupListener)
                }
                // Reposted on every pass, connected or not, so a later disconnect is still
                // noticed.
                mainHandler.postDelayed(this, 5000)
            }
        }
    }

    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { result, purchases ->
            onPurchasesUpdated(result, purchases)
        }

    /**
     * Parsed once when the object is constructed; isPurchaseValid checks every purchase against
     * this key.
     */
    private val publicKey = SignatureKeys.parsePublicKey(context.getString(R.string.google_play_store_signing_public_key))
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read-only to callers and written only by the query and update callbacks; it holds no value
     * until the first successful query.
     */
    val productDetails: LiveData<List<ProductDetails>> = MutableLiveData<List<ProductDetails>>()
    val purchases: LiveData<List<Purchase>> = MutableLiveData<List<Purchase>>()

    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // A new client is built on each create, with the updates listener attached so the
                // library's pushed purchases reach onPurchasesUpdated.
                billingClient = BillingClient.newBuilder(context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build()
                billingClient?.startConnection(billingSetupListener)
                // The first reconnect check waits 5 seconds, which gives the initial
                // startConnection time to finish.
                mainHandler.postDelayed(reconnectRunnable, 5000)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // The connection is ended before the reference is cleared, and the runnable is
                // removed so no queued check runs against a dead client.
                billingClient?.endConnection()
                billingClient = null
                mainHandler.removeCallbacks(reconnectRunnable)
            }
        })
    }

    // Waits for the client to connect, doubling the delay between up to five checks.
    private suspend fun awaitReadyClient(): BillingClient? {
        // Runs on the main thread, where the lifecycle callbacks and the handler runnable also
        // touch billingClient.
        return withContext(Dispatchers.Main) {
            billingClient?.let { client ->
                if (client.isReady) {
                    client
                } else {
                    // The delays run 100, 200, 400, 800 and 1600 ms, so checks happen at 0, 100,
                    // 300, 700 and 1500 ms. The call gives up with null after about 3.1 s, and the
                    // 5000 ms cap is never reached.
                    var interval = 100L
                    for (i in 0..4) {
                        if (client.connectionState == BillingClient.ConnectionState.CONNECTED) {
                            return@let client
                        }
                        delay(interval)
                        interval = (interval * 2).coerceAtMost(5000L)
                    }
                    null
                }
            }
        }
    }

    /**
     * Verifies the purchase signature, decoded from Base64, as SHA1withRSA over the bytes of
     * originalJson using publicKey.
     */
    private fun isPurchaseValid(purchase: Purchase): Boolean {
        return try {
            val signatureBytes: ByteArray = Base64.decode(purchase.signature)
            val sig = Signature.getInstance("SHA1withRSA")
            sig.initVerify(publicKey)
            sig.update(purchase.originalJson.toByteArray())
            // Any decode, key or verify exception is caught, so a malformed signature counts as
            // invalid instead of failing the callback.
            sig.verify(signatureBytes)
        } catch (ex: Exception) {
            Logger.error(ex, "Failed to verify signed data.")
            false
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.info("Purchases updated successful.")
            // A null list becomes empty, and purchases that fail verification are dropped. A
            // non-OK result leaves the previous value in place.
            this.purchases.asMutable()?.value =
                purchases?.filter { purchase -> isPurchaseValid(purchase) }
                    .orEmpty()
        } else {
            Logger.info("Purchases updated failed: ${result.debugMessage}")
        }
    }

    private fun queryProductDetails(client: BillingClient) {
        Logger.info("Querying product details...")
        // Asks only for the two fixed subscription product IDs listed below.
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf("pro.monthly.25", "pro.yearly.25")
                        .map { productId ->
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .setProductId(productId)
                                .build()
                        }
                )
                .build()
        client.queryProductDetailsAsync(queryProductDetailsParams, ::onProductDetailsQueried)
    }

    private fun onProductDetailsQueried(
        result: BillingResult,
        loadedProductDetails: List<ProductDetails>
    ) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.info("Query found ${loadedProductDetails.size} product details.")
            // Replaces the whole list. On failure the last loaded details stay in place.
            productDetails.asMutable()?.value = loadedProductDetails
        } else Logger.warn("Query sku details failed with: ${result.debugMessage}")
    }

    private fun querySubscriptionPurchases(client: BillingClient) {
        Logger.info("Querying subscription purchases...")
        val queryPurchasesParams =
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

        client.queryPurchasesAsync(queryPurchasesParams, ::onSubscriptionPurchasesQueried)
    }

    private fun onSubscriptionPurchasesQueried(
        result: BillingResult,
        loadedPurchases: MutableList<Purchase>
    ) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.info("Query found ${loadedPurchases.size} purchases.")
            // Replaces the published purchases with the verified subset of this query. If the
            // query fails, the old value is kept.
            purchases.asMutable()?.value =
                loadedPurchases.filter { purchase -> isPurchaseValid(purchase) }
        } else Logger.warn("Query purchases failed with: ${result.debugMessage}")
    }

    /**
     * Returns false both when no client is ready within the wait and when the acknowledge result
     * is not OK.
     */
    suspend fun acknowledgeSubscription(purchaseToken: String): Boolean {
        val client = awaitReadyClient() ?: return false

        Logger.info("Acknowledging subscription purchase...")
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

        // The suspend extension from the billing library, so this call waits for the result rather
        // than taking a callback.
        val billingResult = client.acknowledgePurchase(acknowledgePurchaseParams)

        return if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.info("Acknowledge subscription successful.")
            true
        } else {
            Logger.warn("Acknowledge subscription failed with: ${billingResult.debugMessage}")
            false
        }
    }

    /**
     * Results arrive asynchronously through onSubscriptionPurchasesQueried, so the purchases may
     * not have changed yet when this returns.
     */
    suspend fun refreshSubscriptionPurchases() {
        val client = awaitReadyClient() ?: return
        querySubscriptionPurchases(client)
    }

    /**
     * Returns null if there is no account id, if no client is ready, if productId is not among the
     * loaded details, or if the product has no offers.
     */
    suspend fun launchBillingFlow(productId: String): BillingFlowRequest? {
        val obfuscatedId = obfuscatedAccountId ?: return null

        val client = awaitReadyClient() ?: return null

        val productDetails = this.productDetails.value?.find { details ->
            details.productId == productId
        } ?: return null

        // Only the first subscription offer is used; its token picks the plan that is bought.
        val offerDetails = productDetails.subscriptionOfferDetails?.firstOrNull()
            ?: return null

        val billingFlowParamsBuilder =
            BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(obfuscatedId)
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerDetails.offerToken)
                            .build()
                    )
                )

        // The first current purchase that does not include productId becomes the subscription
        // being replaced. For example, holding pro.monthly.25 and requesting pro.yearly.25 passes
        // the monthly token as the old purchase.
        val oldPurchase =
            purchases.value?.find { purchase -> !purchase.products.contains(productId) }

        if (oldPurchase != null) {
            billingFlowParamsBuilder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchase.purchaseToken)
                    .build()
            )
        }

        Logger.info(
            "Starting billing flow for ${productDetails.productId} :: ${productDetails.productType}"
        )
        val billingFlowParams = billingFlowParamsBuilder.build()
        // The flow is not launched here; the caller receives the client and params and starts it.
        return BillingFlowRequest(
            client = client,
            params = billingFlowParams,
        )
    }
}
