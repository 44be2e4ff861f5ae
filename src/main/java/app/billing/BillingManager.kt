/*
 * Keeps a billing client connected while the given lifecycle is started, and publishes
 * subscription product details and signature-verified subscription purchases through two LiveData
 * fields. Each start builds a fresh client, connects it and schedules a reconnect check every 5 s;
 * each stop ends the connection, clears the client and cancels the check. A successful setup
 * queries two fixed subscription products and the current subscription purchases, and purchase
 * results pass an RSA signature check before they are stored. The suspend entry points first wait
 * briefly for a connected client and give up with false, nothing or null when none appears.
 */
package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import app.billing2.awaitResponse
import com.allator.probuild.R
import com.allator.probuild.app.util.SecretCrypto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.ui2.asMutable
import logging.Logger2
import org.bouncycastle.util.encoders.Base64
import java.security.Signature

class BillingManager(
    context: Context,
    lifecycle: Lifecycle,
    private val obfuscatedAccountId: String?
) {
    /**
     * Parsed once at construction from a string resource; every purchase signature is checked
     * against this key.
     */
    private val publicKey = SecretCrypto.parseX509PublicKey(context.getString(R.string.billing_public_key))
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onStart and cleared in onStop, so it is null whenever the lifecycle is below STARTED.
     */
    private var billingClient: BillingClient? = null
    /**
     * Callers see it as read-only, but it is built mutable and this class writes it through
     * asMutable; createPurchaseFlow searches the last successful details query stored here.
     */
    val productDetailsLiveData: LiveData<List<ProductDetails>> = MutableLiveData()
    /**
     * Holds only purchases whose signature verified; both the purchase-update listener and the
     * purchases query write it.
     */
    val purchasesLiveData: LiveData<List<Purchase>> = MutableLiveData()

    /**
     * Polls with doubling delays: checks fall at about 0, 100, 300, 700 and 1500 ms, and after a
     * last 1600 ms wait it returns null roughly 3.1 s in; the 5 s cap is never reached within five
     * rounds.
     */
    private suspend fun waitForConnectedClient(): BillingClient? {
        return withContext(Dispatchers.Default) {
            // Reading the field once keeps this call on the same client even if onStop clears the
            // field meanwhile.
            val billingClient = billingClient //Get local reference.
            if (billingClient == null) { //Early check if client is already null.
                return@withContext null
            }
            if (billingClient.isReady) { //If client is already ready, return immediately.
                return@withContext billingClient
            }
            var timeoutMs = 100L
            val exponent = 2L
            val maxIterations = 5
            for (i in 0 until maxIterations) { //Loop until the client is connected, or iterations are up.
                if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTED) { //If client is connected.
                    return@withContext billingClient
                }
                delay(timeoutMs)
                timeoutMs = (timeoutMs * exponent).coerceAtMost(5 * 1000)
            }
            return@withContext null //Null indicates failed to connect.
        }
    }

    /**
     * A successful setup starts both queries; a disconnect is only logged, and reconnecting is
     * left to reconnectRunnable.
     */
    private val billingListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Logger2.info("Billing setup successfully finished.")
                // onStop may have cleared the client before setup finished, in which case nothing
                // is queried.
                billingClient?.let { billingClient ->
                    queryProductDetails(billingClient)
                    querySubscriptionPurchases(billingClient)
                }
            } else {
                Logger2.info("Billing setup failed: " + billingResult.debugMessage)
            }
        }

        override fun onBillingServiceDisconnected() {
            Logger2.info("Billing service disconnected.")
        }
    }

    /**
     * Re-posts itself every 5 s while the lifecycle is at least STARTED, and restarts the
     * connection only when the state is DISCONNECTED or CLOSED, not while CONNECTING or CONNECTED.
     * When the client is null or the lifecycle has dropped below STARTED it stops re-posting, and
     * the next onStart posts it again.
     */
    private val reconnectRunnable = object : Runnable {
        override fun run() {
            val billingClient = billingClient ?: return
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                val clientStateInt = billingClient.connectionState
                if (clientStateInt == BillingClient.ConnectionState.DISCONNECTED ||
                    clientStateInt == BillingClient.ConnectionState.CLOSED) {
                    Logger2.info("Billing service trying to reconnect...")
                    this@BillingManager.billingClient?.startConnection(billingListener)
                }
                mainHandler.postDelayed(this, 5 * 1000)
            }
        }
    }

    private fun isSuccess(billingResult: BillingResult): Boolean {
        return when (billingResult.responseCode) {
            BillingResponseCode.OK -> true
            else -> false
        }
    }

    /**
     * These five codes are reported as exceptions by the query handlers; any other non-OK code is
     * only logged as a warning.
     */
    private fun isErrorCode(billingResult: BillingResult): Boolean {
        return when (billingResult.responseCode) {
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR,
            BillingResponseCode.ERROR,
            BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingResponseCode.ITEM_NOT_OWNED -> true
            else -> false
        }
    }

    /**
     * Verifies the Base64 signature over the bytes of the purchase's original JSON with the parsed
     * public key; any decode or crypto exception counts as a failed check instead of propagating.
     */
    private fun verifySignature(purchase: Purchase): Boolean {
        return try {
            val signatureBytes = Base64.decode(purchase.signature)
            val signature = Signature.getInstance("SHA1withRSA")
            signature.initVerify(publicKey)
            signature.update(purchase.originalJson.toByteArray())
            return signature.verify(signatureBytes)
        } catch (e: Exception) {
            Logger2.error(e, "Failed to verify signed data.")
            false
        }

    }

    /**
     * Passed to every client built in onStart, so each new client reports purchase updates to
     * onPurchasesUpdated.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(lifecycleOwner: LifecycleOwner) {
                // A new client is built on every start because onStop ends and discards the
                // previous one; pending purchases are enabled for one-time products only.
                billingClient = BillingClient
                    .newBuilder(context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(
                        PendingPurchasesParams
                            .newBuilder()
                            .enableOneTimeProducts().build()
                    )
                    .build()
                billingClient?.startConnection(billingListener)
                // The first reconnect check runs 5 s after startConnection is called.
                mainHandler.postDelayed(reconnectRunnable, 5 * 1000)
            }

            override fun onStop(lifecycleOwner: LifecycleOwner) {
                // The connection is ended before the field is cleared so the old client is
                // released; removing the callback stops the reconnect loop.
                billingClient?.endConnection()
                billingClient = null
                mainHandler.removeCallbacks(reconnectRunnable)
            }
        })
    }

    /**
     * An OK result with null purchases stores an empty list and so replaces earlier purchases; a
     * failed result leaves the stored list unchanged.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (isSuccess(billingResult)) {
            Logger2.info("Purchases updated successful.")
            val mutablePurchases = purchasesLiveData.asMutable()
            if (mutablePurchases != null) {
                val verifiedSubscriptions = purchases?.filter { purchase ->
                    verifySignature(purchase)
                } ?: emptyList()
                mutablePurchases.value = verifiedSubscriptions
            }
        } else {
            Logger2.info("Purchases updated failed: " + billingResult.debugMessage)
        }
    }

    private fun queryProductDetails(billingClient: BillingClient) {
        Logger2.info("Querying product details...")
        // Only these two subscription product IDs are requested, so createPurchaseFlow can find no
        // other product.
        val productIds = listOf("pro.monthly.25", "pro.yearly.25")
        val products = productIds.map { productId ->
            QueryProductDetailsParams
                .Product
                .newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .setProductId(productId)
                .build()
        }
        billingClient.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build()
        ) { result, loadedProductDetails ->
            onProductDetailsResponse(result, loadedProductDetails)
        }
    }

    /**
     * On failure the previously published details stay in place; the five codes in isErrorCode are
     * logged as exceptions and any other failure as a warning.
     */
    private fun onProductDetailsResponse(result: BillingResult, loadedProductDetails: List<ProductDetails>) {
        if (isSuccess(result)) {
            Logger2.info("Query found " + loadedProductDetails.size + " product details.")
            // The billing library answers on its own threads, so the value is posted to the main thread.
            productDetailsLiveData.asMutable()?.postValue(loadedProductDetails)
        } else if (isErrorCode(result)) {
            Logger2.exception(Exception("Query sku details failed with: " + result.debugMessage))
        } else {
            Logger2.warn("Query sku details failed with: " + result.debugMessage)
        }
    }

    private fun querySubscriptionPurchases(billingClient: BillingClient) {
        Logger2.info("Querying subscription purchases...")
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // The callback runs asynchronously, so results arrive after this method has returned.
        billingClient.queryPurchasesAsync(params) { billingResult, loadedPurchases ->
            onPurchasesResponse(billingResult, loadedPurchases)
        }
    }

    /**
     * On success the verified list replaces the stored one, so a purchase that fails verification
     * or is no longer returned drops out of purchasesLiveData.
     */
    private fun onPurchasesResponse(result: BillingResult, loadedPurchases: List<Purchase>) {
        if (isSuccess(result)) {
            Logger2.info("Query found " + loadedPurchases.size + " purchases.")
            val mutablePurchases = purchasesLiveData.asMutable()
            if (mutablePurchases != null) {
                val verifiedSubscriptions = loadedPurchases.filter { purchase ->
                    verifySignature(purchase)
                }
                mutablePurchases.postValue(verifiedSubscriptions)
            }
        } else if (isErrorCode(result)) {
            Logger2.exception(Exception("Query purchases failed with: " + result.debugMessage))
        } else {
            Logger2.warn("Query purchases failed with: " + result.debugMessage)
        }
    }

    /**
     * Returns false both when no client connects within the wait and when the acknowledge call
     * answers with any code other than OK.
     */
    suspend fun acknowledgeSubscription(purchaseToken: String): Boolean {
        val billingClient = waitForConnectedClient() ?: return false
        Logger2.info("Acknowledging subscription purchase...")
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        val billingResult = billingClient.awaitResponse(acknowledgePurchaseParams)
        return if (billingResult.responseCode == BillingResponseCode.OK) {
            Logger2.info("Acknowledge subscription successful.")
            true
        } else {
            Logger2.exception(Exception("Acknowledge subscription failed with: ${billingResult.debugMessage}"))
            false
        }
    }

    /**
     * Does nothing if no client connects in time; otherwise the result arrives later through
     * purchasesLiveData.
     */
    suspend fun refreshSubscriptionPurchases() {
        val billingClient = waitForConnectedClient() ?: return
        querySubscriptionPurchases(billingClient)
    }

    /**
     * Returns null when the account id is null, no client connects, details for productId were
     * never loaded, or the product has no subscription offers.
     */
    suspend fun createPurchaseFlow(productId: String): BillingFlowLauncher? {
        val obfuscatedAccountId = obfuscatedAccountId ?: return null
        val billingClient = waitForConnectedClient() ?: return null
        val productDetails = productDetailsLiveData.value?.firstOrNull { productDetails ->
            productDetails.productId == productId
        } ?: return null
        // The first offer is always used, so other offers of the same product cannot be chosen
        // here.
        val offerDetails = productDetails.subscriptionOfferDetails?.firstOrNull() ?: return null
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(obfuscatedAccountId)
            .setProductDetailsParamsList(
                listOf(
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerDetails.offerToken)
                        .build()
                )
            )
        // Picks the first stored purchase that does not include productId. Example: stored
        // purchases for A and a request for B give an update from A's token; if the only stored
        // purchase already includes B, no update params are set and a plain purchase flow starts.
        val purchase = purchasesLiveData.value?.firstOrNull() { purchase ->
            !purchase.products.contains(productId)
        }
        if (purchase != null) { //If there is an existing purchase of another product, start as a subscription update.
            billingFlowParams.setSubscriptionUpdateParams(
                SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(purchase.purchaseToken)
                    .build()
            )
        }
        Logger2.info("Starting billing flow for ${productDetails.productId} :: ${productDetails.productType}")
        // The flow is only built here; the caller starts it by passing an activity to
        // BillingFlowLauncher.launch.
        return BillingFlowLauncher(billingClient, billingFlowParams.build())
    }
}
