/*
 * Writes subscription records for the current user's team into a data store, one batch per call.
 * subscribe queues a trial order; reconcile queues new or changed Google purchases. Both set the
 * team's selected plan to PRO and pass the batch to runSubscriptionSync, which adds a subscription
 * event and commits everything together. The returned SyncResult lists the inputs that caused
 * creates and updates, and keys come from the appUser held for the instance's lifetime.
 */
package app.sync

import app.data.DataStore
import app.data.DbPath
import app.data.WriteBatch
import app.common.DateUtils
import app.subscriptions.input.SubscriptionInput
import app.subscriptions.input.GooglePurchaseInputData
import app.user.AppUser
import event.EventData
import orders.GoogleOrderUploadedDetails
import orders.GooglePurchaseDetails
import orders.OrdersData
import orders.TrialOrderUploadedDetails
import orders.TrialPurchaseDetails
import teams.info.SelectedPlan

class CollectionSync(
    private val collectionStore: DataStore,
    private val appUser: AppUser
) {
    // Adds a subscription event to the batch and commits it.
    private suspend fun runSubscriptionSync(
        batch: WriteBatch,
        createsFrom: List<Any>,
        updatesFrom: List<Any>
    ): SyncResult {
        // The event is stored under the user's team, and collectionStore.databaseId supplies its
        // key.
        batch.set(
            collectionRef = DbPath.Event(
                teamKey = appUser.teamKey,
                eventKey = collectionStore.databaseId
            ),
            value = EventData(
                userKey = appUser.userKey,
                teamKey = appUser.teamKey,
                type = "subscription"
            )
        )
        // A false commit becomes Unsuccessful; on success the caller's input lists are returned
        // unchanged.
        return if (batch.commit()) SyncResult.Success(createsFrom, updatesFrom) else SyncResult.Failure.Unsuccessful()
    }

    /**
     * Queues a trial order and the PRO plan in one batch. Exactly one of createdBy and
     * supportAgentCreatedBy gets the user key, depending on supportAgent, and the other stays
     * null.
     */
    suspend fun subscribe(
        placeholder: SubscriptionInput,
        supportAgent: Boolean
    ) = runSubscriptionSync(
        batch = collectionStore
            .createBatch()
            .set(
                collectionRef = DbPath.OrdersTrialUploadedDetails(
                    teamKey = appUser.teamKey,
                    orderKey = collectionStore.databaseId
                ),
                value = TrialOrderUploadedDetails(
                    createdAt = DateUtils.nowIso(),
                    createdBy = supportAgent.takeIf { agent -> !agent }?.let { appUser.userKey },
                    supportAgentCreatedBy = supportAgent.takeIf { agent -> agent }?.let { appUser.userKey },
                    purchaseDetails = TrialPurchaseDetails(
                        totalTrialDays = placeholder.totalTrialDays
                    )
                )
            )
            .set(
                collectionRef = DbPath.TeamInfoSelectedPlan(
                    teamKey = appUser.teamKey
                ),
                value = SelectedPlan.PRO
            ),
        createsFrom = listOf(placeholder),
        updatesFrom = listOf()
    )

    // Uploads purchased Google orders that are not stored yet and updates those whose details changed.
    suspend fun reconcile(
        ordersData: OrdersData,
        purchases: List<GooglePurchaseInputData>
    ): SyncResult {
        // All creates, updates, the plan and the event share this batch, so nothing is written
        // until runSubscriptionSync commits it.
        val batch = collectionStore.createBatch()
        val createsFrom = mutableListOf<Any>()
        val updatesFrom = mutableListOf<Any>()
        // Purchases with isPurchased false are ignored and appear in neither result list.
        for (purchase in purchases.filter { purchase -> purchase.isPurchased }) {
            // The details are built once and used both to compare with the stored order and as the
            // written value.
            val purchaseDetails = GooglePurchaseDetails(
                productIds = purchase.productIds,
                orderId = purchase.orderId,
                orderJson = purchase.orderJson,
                signature = purchase.signature
            )
            // Looks for a stored Google order with the same orderId. If the google map is null or
            // has no match, the run block queues a new order, records the purchase in createsFrom
            // and yields null, so continue skips the update check.
            val (orderId, order) = ordersData
                .google
                ?.entries
                ?.firstOrNull { (_, order) -> order.uploadedDetails?.purchaseDetails?.orderId == purchase.orderId }
                ?: run {
                    batch.set(
                        collectionRef = DbPath.OrdersGoogleUploadedDetails(
                            teamKey = appUser.teamKey,
                            orderKey = collectionStore.databaseId
                        ),
                        value = GoogleOrderUploadedDetails(
                            purchaseDetails = purchaseDetails,
                            createdAt = DateUtils.nowIso(),
                            createdBy = appUser.userKey
                        )
                    )
                    createsFrom += purchase
                    null
                }
                ?: continue
            // When the stored details equal the new ones, the order is left alone and the purchase
            // is not reported.
            if (order.uploadedDetails?.purchaseDetails == purchaseDetails) {
                continue
            }
            // Only the purchaseDetails path of the existing order is overwritten, under that
            // order's existing key.
            batch.set(
                collectionRef = DbPath.OrdersGoogleUploadedDetailsPurchaseDetails(
                    teamKey = appUser.teamKey,
                    orderKey = orderId
                ),
                value = purchaseDetails
            )
            updatesFrom += purchase
        }
        // The plan and event are written only when something changed. For example, if every
        // purchase is already stored unchanged, nothing is committed and Success with two empty
        // lists is returned.
        if (createsFrom.isNotEmpty() || updatesFrom.isNotEmpty()) {
            return runSubscriptionSync(
                batch = batch.set(
                    collectionRef = DbPath.TeamInfoSelectedPlan(teamKey = appUser.teamKey),
                    value = SelectedPlan.PRO
                ),
                createsFrom = createsFrom,
                updatesFrom = updatesFrom
            )
        }
        return SyncResult.Success(createsFrom, updatesFrom)
    }
}
