/*
 * Builds a SubscriptionStatus for the user's team from three sources: the orders controller's
 * result, the permissions result and the team's stored current subscription. A change in any
 * source calls publish, which recomputes the whole status and emits it. So does setting either
 * product input list to a different value. publish emits nothing until orders and permissions both
 * have values and the store has loaded. The Google and Apple product input lists, set from
 * outside, supply the monthly and yearly discount offers.
 */
package subscription.state

import app.common.DateUtils
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.orders.OrdersController
import app.roles.PermissionsManager
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.subscription2.SubscriptionData
import app.subscriptions.input.SubscriptionProductInputData
import app.user.AppUser
import subscription.discount.DiscountOffer
import subscription.discount.DiscountSource
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SubscriptionPresenter(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    private val permissions: PermissionsManager,
    appUser: AppUser,
    private val orders: OrdersController,
) : ResultSource {

    /**
     * Live view of the team's current subscription record, keyed by the user's team key; its
     * loaded flag gates publish.
     */
    private val productStore = LiveCollection(
        lifecycle,
        DbPath.SubscriptionCurrent(appUser.teamKey),
        collectionStore,
        SubscriptionData(),
    )

    /**
     * Setting a list that differs from the current one republishes; an equal list is ignored.
     */
    var googleProductInputs: List<SubscriptionProductInputData>? by googleProductInputsChange()
    var appleProductInputs: List<SubscriptionProductInputData>? by appleProductInputsChange()

    override val result = ObservableValue<SubscriptionStatus>(null)

    /**
     * Each callback only triggers a full recompute and passes no value through.
     */
    init {
        orders.result.observe { _ -> publish() }
        permissions.result.observe { publish() }
        productStore.observe(object : ItemStoreObserver {
            override fun onChanged(value: Any?) {
                publish()
            }
        })
    }

    /**
     * Pricing counts as available once either list is set, even to an empty list. For each period,
     * an exact Google id is tried first, then an Apple id ending in the period suffix. For
     * example, a Google list without "pro.monthly.25" falls back to an Apple ".pro.monthly"
     * product. With no match in either list, that offer is null.
     */
    private fun buildPricingState(): DiscountSource {
        val google = googleProductInputs
        val apple = appleProductInputs
        val isAvailable = google != null || apple != null
        val monthlyInput = google?.firstOrNull { it.productId == "pro.monthly.25" }
            ?: apple?.firstOrNull { it.productId.endsWith(".pro.monthly") }
        val yearlyInput = google?.firstOrNull { it.productId == "pro.yearly.25" }
            ?: apple?.firstOrNull { it.productId.endsWith(".pro.yearly") }
        val monthlyOffer = monthlyInput?.let {
            DiscountOffer(productId = it.productId, messagePrice = it.price)
        }
        val yearlyOffer = yearlyInput?.let {
            DiscountOffer(productId = it.productId, messagePrice = it.price)
        }
        return DiscountSource(
            isAvailable = isAvailable,
            monthlyOffer = monthlyOffer,
            yearlyOffer = yearlyOffer,
        )
    }

    private fun publish() {
        // Returns silently until orders have a result, the store has loaded and permissions have a
        // value.
        val ordersResult = orders.result.value ?: return
        if (!productStore.isLoaded) return
        val permissionsStatus = permissions.result.value ?: return

        // The orders' effective subscription wins; the stored subscription is the fallback.
        val subscription = ordersResult.pendingSubscription ?: productStore.value as SubscriptionData?
        val subType = subscription?.subscriptionType ?: SubscribedType.BASIC
        // With no subscription from either source, the user reads as BASIC with status NEVER and
        // no end date.
        val subStatus = subscription?.status ?: SubscribedStatus.NEVER
        val endDate = subscription?.endDate

        // Days are counted only for PAID or TRIAL with an end date, and the count is clamped at
        // zero. For example, an end date three days past gives -3, reported as 0. Expired and
        // NEVER states report 0.
        val daysLeft = if (subStatus.isTrialOrPaid() && subscription != null && endDate != null) {
            val dateUtils = DateUtils
            val today = dateUtils.nowIso()
            maxOf(0, dateUtils.daysBetween(today, endDate))
        } else 0

        val discount = buildPricingState()
        // isProUser is taken directly from the permissions' support-agent flag.
        val isProUser = permissionsStatus.isSupportAgent
        // A user is new only with no active trial and no orders at all.
        val isNewUser = ordersResult.activeTrial == null && ordersResult.ordersByDescendingStartDate.isEmpty()
        // A trial is offered when none is active and either there are no orders or the user is a
        // support agent. For example, a non-agent with one past order gets false.
        val isTrialAvailable = ordersResult.activeTrial == null &&
            (ordersResult.ordersByDescendingStartDate.isEmpty() || isProUser)
        // True only while a trial is active for a support agent.
        val isActiveTrialSupportAgent = ordersResult.activeTrial != null && isProUser

        result.setValue(SubscriptionStatus(
            subscriptionType = subType,
            subscriptionStatus = subStatus,
            isProUser = isProUser,
            isTrialAvailable = isTrialAvailable,
            isActiveTrialSupportAgent = isActiveTrialSupportAgent,
            isNewUser = isNewUser,
            endDate = endDate,
            daysLeft = daysLeft,
            discount = discount,
        ))
    }

    /**
     * Equal lists are dropped before assignment, so only a real change republishes.
     */
    private fun googleProductInputsChange(): ObservableProperty<List<SubscriptionProductInputData>?> =
        object : ObservableProperty<List<SubscriptionProductInputData>?>(null) {
            override fun beforeChange(
                property: KProperty<*>,
                oldValue: List<SubscriptionProductInputData>?,
                newValue: List<SubscriptionProductInputData>?,
            ): Boolean = oldValue != newValue

            override fun afterChange(
                property: KProperty<*>,
                oldValue: List<SubscriptionProductInputData>?,
                newValue: List<SubscriptionProductInputData>?,
            ) {
                publish()
            }
        }

    /**
     * Uses the same equality guard as for the Google inputs.
     */
    private fun appleProductInputsChange(): ObservableProperty<List<SubscriptionProductInputData>?> =
        object : ObservableProperty<List<SubscriptionProductInputData>?>(null) {
            override fun beforeChange(
                property: KProperty<*>,
                oldValue: List<SubscriptionProductInputData>?,
                newValue: List<SubscriptionProductInputData>?,
            ): Boolean = oldValue != newValue

            override fun afterChange(
                property: KProperty<*>,
                oldValue: List<SubscriptionProductInputData>?,
                newValue: List<SubscriptionProductInputData>?,
            ) {
                publish()
            }
        }
}
