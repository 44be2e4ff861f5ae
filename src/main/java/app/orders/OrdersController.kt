/*
 * Builds an observable OrdersResult for the current team by combining stored order data with the
 * localization, permission and user-list results. Each of those sources, the order store and the
 * Google and Apple purchase-input properties all call publishResult, which publishes nothing until
 * all three results exist and the store has loaded. The evaluator turns the stored data into
 * snapshots, and private OrderSnapshot extensions map each snapshot to a ProductItem. Two suspend
 * methods send changes through CollectionSync: one subscribes, and the other stores Google
 * purchase inputs and reconciles them.
 */
package app.orders

import app.data.DataStore
import app.data.DbPath
import app.events.ConnectEvent
import app.events.DisconnectEvent
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.phonechange.UserListResult
import app.phonechange.UserListViewModel
import app.products.ProductInfo
import app.products.ProductItem
import app.roles.PermissionsManager
import app.roles.PermissionsResult
import app.roles.Role as Role2
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.subscriptions.input.GooglePurchaseInputData
import app.subscriptions.input.SubscriptionInput
import app.sync.CollectionSync
import app.sync.SyncResult
import app.user.AppUser
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import localize.LocalizeResult
import localize.Localizer
import orders.AppleOrder
import orders.GoogleOrder
import orders.OrderSnapshot
import orders.OrdersData
import orders.TrialOrder
import subscription.state.SubscribedType

/**
 * Callers observe result, which stays null until publishResult has every input it needs.
 */
class OrdersController(
   lifecycle: Lifecycle,
   collectionStore: DataStore,
   private val appUser: AppUser,
   private val localize: Localizer,
   private val permissions: PermissionsManager,
   private val userList: UserListViewModel,
   private val ordersEvaluator: OrdersEvaluator = OrdersEvaluator(),
   private val ordersPersistence: CollectionSync = CollectionSync(collectionStore, appUser),
) : ResultSource {

   /**
    * Scoped to the current user's team; OrdersData() is the fallback value before the store loads.
    */
   private val lifecycleStore = LiveCollection(lifecycle, DbPath.Orders(appUser.teamKey), collectionStore, OrdersData())
   /**
    * Each publish replaces the value with a new OrdersResult built from scratch.
    */
   override val result = ObservableValue<OrdersResult>(null)

   /**
    * Assigning a list that differs from the current one republishes the result, and assigning an
    * equal list does nothing.
    */
   private var googlePurchaseInputs by GooglePurchaseObserver(null)
   private var applePurchaseInputs by ApplePurchaseObserver(null)

   /**
    * Every observer leads to publishResult, so the result is rebuilt whichever source changes; the
    * values passed to the handlers go unused because publishResult rereads each source's current
    * value.
    */
   init {
      localize.result.observe { onLocalizeResult(it) }
      permissions.result.observe { onPermissionsResult(it) }
      userList.result.observe { onUserListResult(it) }
      lifecycleStore.observe(object : ItemStoreObserver {
         override fun onChanged(item: Any?) {
            // The cast expects the store to deliver OrdersData; a null or other item throws here.
            handleItem(item as OrdersData)
         }

         private fun handleItem(orders: OrdersData) {
            publishResult()
         }
      })
   }

   private fun onLocalizeResult(it: LocalizeResult) {
      publishResult()
   }

   private fun onPermissionsResult(it: PermissionsResult) {
      publishResult()
   }

   private fun onUserListResult(it: UserListResult) {
      publishResult()
   }

   /**
    * Reads createdBy from the uploaded details of whichever order kind this is, and gives null
    * when nothing was uploaded.
    */
   private fun OrderSnapshot.productId(): String? = when (val order = this.order) {
      is AppleOrder -> order.uploadedDetails?.createdBy
      is GoogleOrder -> order.uploadedDetails?.createdBy
      is TrialOrder -> order.uploadedDetails?.createdBy
   }

   /**
    * Only trial orders can report a trial offer, and only when their uploaded details carry
    * purchase details.
    */
   private fun OrderSnapshot.hasTrialOffer(): Boolean = when (val order = this.order) {
      is AppleOrder,
      is GoogleOrder -> false
      is TrialOrder -> order.uploadedDetails?.purchaseDetails != null
   }

   /**
    * For Google orders, any stored input with the same orderId as the uploaded purchase details
    * counts as a match; if no inputs are stored, the result is false, and trial orders never
    * match.
    */
   private fun OrderSnapshot.hasMatchingInput(): Boolean {
      return when (val order = this.order) {
         is AppleOrder -> {
            applePurchaseInputs?.any { it == order.uploadedDetails }
            false
         }
         is GoogleOrder -> {
            val orderId = order.uploadedDetails?.purchaseDetails?.orderId
            googlePurchaseInputs?.any { it.orderId == orderId } ?: false
         }
         is TrialOrder -> false
      }
   }

   /**
    * Store orders take the flag from their verified details and give false when they have none;
    * trial orders always give false.
    */
   private fun OrderSnapshot.isAutoRenewing(): Boolean = when (val order = this.order) {
      is AppleOrder -> order.verifiedDetails?.lastVerifyCheckFailed ?: false
      is GoogleOrder -> order.verifiedDetails?.lastVerifyCheckFailed ?: false
      is TrialOrder -> false
   }

   /**
    * Returns a link only after permissions have loaded and mark the user as a support agent, and
    * only for Google orders with a verified orderId; every other case gives null.
    */
   private fun OrderSnapshot.manageUrl(): String? {
      val agent = permissions.result.value
      if (agent == null || !agent.isSupportAgent) {
         return null
      }

      return when (val order = this.order) {
         is GoogleOrder -> order.verifiedDetails?.orderId?.let {
            "https://play.google.com/console/developers/DEVELOPER_ACCOUNT_ID/orders/$it"
         }
         is AppleOrder -> null
         is TrialOrder -> null
      }
   }

   private fun OrderSnapshot.source(): OrderSource = when (this.order) {
      is AppleOrder -> OrderSource.APPLE
      is GoogleOrder -> OrderSource.GOOGLE
      is TrialOrder -> OrderSource.TRIAL
   }

   /**
    * Checks run in order: invalid beats active, and active beats pending verification, so an order
    * that is both active and pending reports ACTIVE.
    */
   private fun OrderSnapshot.status(): OrderState = when {
      order.invalid -> {
         OrderState.INVALID
      }
      order.active -> {
         OrderState.ACTIVE
      }
      isPendingVerification -> {
         OrderState.PENDING
      }
      else -> {
         // Only Apple orders can be in billing retry; an Apple order that is not invalid, active
         // or pending, with inBillingRetryPeriod true, reports IN_BILLING_RETRY, and every other
         // such order reports EXPIRED.
         val inBillingRetry = when (val order = order) {
            is AppleOrder -> order.verifiedDetails?.inBillingRetryPeriod ?: false
            is GoogleOrder -> false
            is TrialOrder -> false
         }
         if (inBillingRetry) OrderState.IN_BILLING_RETRY else OrderState.EXPIRED
      }
   }

   private fun OrderSnapshot.tier(): ProductType {
      // A missing time period counts as BASIC and maps to UNKNOWN, so every order still gets a
      // tier.
      return when (timePeriod?.subscriptionType ?: SubscribedType.BASIC) {
         SubscribedType.BASIC -> ProductType.UNKNOWN
         SubscribedType.PRO_TRIAL -> ProductType.PRO_TRIAL
         SubscribedType.PRO_MONTHLY -> ProductType.PRO_MONTHLY
         SubscribedType.PRO_YEARLY -> ProductType.PRO_YEARLY
      }
   }

   /**
    * Until localization, the user list and permissions have each produced a value and the store
    * has loaded, the early returns leave the previous result in place.
    */
   private fun publishResult() {
      val localizeResult = localize.result.value ?: return
      val userListState = userList.result.value ?: return
      val permissionsResult = permissions.result.value ?: return

      if (!lifecycleStore.isLoaded) {
         return
      }

      // If no saved data exists after loading, activeTrial and the subscription come out null and
      // the list comes out empty.
      val ordersData = lifecycleStore.savedValue as OrdersData?
      val evaluation = ordersData?.let { ordersEvaluator.evaluate(localizeResult.teamTimeZone, ordersData,  true) }
      val orders = evaluation?.orders
      // Takes the first active trial in evaluator order; if that trial lacks a start or end date,
      // no ActiveTrial is built rather than a partial one.
      val activeTrial = orders?.let {
         val active = it.firstOrNull { snapshot -> snapshot.order is TrialOrder && snapshot.order.active }
         val tp = active?.order?.timePeriod
         val s = tp?.startDate
         val e = tp?.endDate
         if (active != null && s != null && e != null) ActiveTrial(
            orderKey = active.key,
            startDate = s,
            endDate = e
         ) else null
      }
      val subscription = evaluation?.subscription
      // Invalid orders are only listed for support agents
      val ordersByDescendingStartDate = if (evaluation != null && orders != null) {
         orders.filter { permissionsResult.isSupportAgent || !it.order.invalid }
            .map {
               // Each kept snapshot becomes one ProductItem in evaluator order; the full name is
               // looked up by the createdBy value and is null when that user is not in the user
               // list.
               ProductItem(
                  it.key,
                  it.tier(),
                  it.source(),
                  it.status(),
                  it.manageUrl(),
                  it.timePeriod, ProductInfo(
                     it.productId(),
                     it.productId()?.let { userId -> userListState.users[userId]?.details?.fullName },
                     it.hasTrialOffer() ) ,
                  it.isAutoRenewing(),
                  it.hasMatchingInput(),
               )
            }
      } else {
         listOf()
      }
      // The evaluator's subscription fills the pendingSubscription slot.
      val result = OrdersResult(
         activeTrial,
         subscription, ordersByDescendingStartDate)
      this.result.setValue(result)
   }

   /**
    * Returns null if permissions or the store have not loaded, or if subscribing fails; only a
    * successful sync yields a DisconnectEvent.
    */
   suspend fun checkBillingAvailability(): DisconnectEvent? {
      val permissionsResult = permissions.result.value ?: return null
      if (!lifecycleStore.isLoaded) {
         return null
      }
      val input = SubscriptionInput(14)
      val isSupportAgent = permissionsResult.isSupportAgent
      val syncResult = ordersPersistence.subscribe(input, isSupportAgent)
      return when (syncResult) {
         is SyncResult.Success -> {
            DisconnectEvent(true, 14)
         }

         is SyncResult.Failure -> null
      }
   }

   /**
    * Returns null without storing anything unless the store has loaded and the user is an admin.
    */
   suspend fun syncPurchaseInputs(inputs: List<GooglePurchaseInputData>): List<ConnectEvent>? {
      if (!lifecycleStore.isLoaded) {
         return null
      }
      val permissionsResult = permissions.result.value
      if (permissionsResult?.role != Role2.ADMIN) {
         return null
      }
      // Storing the inputs before reconciling republishes the result with fresh input matches,
      // even if reconciling later fails.
      googlePurchaseInputs = inputs
      val ordersData = lifecycleStore.value as OrdersData
      val syncResult = ordersPersistence.reconcile(ordersData, inputs)
      return if (syncResult is SyncResult.Success) {
         // Only unacknowledged inputs produce events, each flagging whether the sync created an
         // order from that input; for example, three inputs with one acknowledged give two events.
         inputs.filter { !it.isAcknowledged }.map {
            ConnectEvent(syncResult.createsFrom.contains(it), it.purchaseToken)
         }
      } else {
         null
      }
   }

   // Republishes the result whenever the stored inputs actually change
   private inner class ApplePurchaseObserver(initialValue: List<Any>?)
      : ObservableProperty<List<Any>?>(initialValue) {
      override fun afterChange(property: KProperty<*>, oldValue: List<Any>?, newValue: List<Any>?) {
         publishResult()
      }
      /**
       * Returning false vetoes the assignment, so afterChange and publishResult run only when the
       * new list is not equal to the old one.
       */
      override fun beforeChange(property: KProperty<*>, oldValue: List<Any>?, newValue: List<Any>?): Boolean {
         return oldValue != newValue
      }
   }

   private inner class GooglePurchaseObserver(initialValue: List<GooglePurchaseInputData>?)
      : ObservableProperty<List<GooglePurchaseInputData>?>(initialValue) {
      override fun afterChange(property: KProperty<*>, oldValue: List<GooglePurchaseInputData>?, newValue: List<GooglePurchaseInputData>?) {
         publishResult()
      }
      /**
       * Equal lists are rejected here, so reassigning the same inputs does not trigger a
       * republish.
       */
      override fun beforeChange(property: KProperty<*>, oldValue: List<GooglePurchaseInputData>?, newValue: List<GooglePurchaseInputData>?): Boolean {
         return oldValue != newValue
      }
   }
}
