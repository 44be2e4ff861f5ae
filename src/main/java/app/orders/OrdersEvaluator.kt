package app.orders

import app.subscription2.SubscriptionData
import orders.OrderSnapshot
import orders.OrderType
import orders.OrdersData
import orders.TrialOrder
import subscription.state.SubscribedStatus

/**
 * Turns the team's stored orders into snapshots, the newest start first, and the subscription they
 * give. Whether an order is active or invalid is what the backend's verification stored with it;
 * an order that is neither invalid nor given a time period yet is still waiting for verification.
 */
class OrdersEvaluator {

    class Evaluation(
        val orders: List<OrderSnapshot>,
        val subscription: SubscriptionData?,
    )

    /**
     * With includePending false, orders still waiting for verification are left out. ISO dates
     * compare as text, so the team's time zone does not change the order of the list.
     */
    fun evaluate(timeZone: String, ordersData: OrdersData, includePending: Boolean): Evaluation {
        val all: List<Pair<String, OrderType>> =
            ordersData.trial.orEmpty().toList() + ordersData.google.orEmpty().toList() + ordersData.apple.orEmpty().toList()
        val snapshots = all.map { (key, order) ->
            OrderSnapshot(key, order, order.timePeriod, !order.invalid && order.timePeriod == null)
        }.filter { includePending || !it.isPendingVerification }
            .sortedByDescending { it.timePeriod?.startDate ?: "\uFFFF" }
        return Evaluation(snapshots, subscriptionOf(snapshots))
    }

    /**
     * The active order that ends last gives the subscription; with none active, the valid order
     * that ended last gives an expired one; with neither, there is none.
     */
    private fun subscriptionOf(snapshots: List<OrderSnapshot>): SubscriptionData? {
        val dated = snapshots.filter { !it.order.invalid && it.timePeriod?.endDate != null }
        val active = dated.filter { it.order.active }.maxByOrNull { it.timePeriod?.endDate!! }
        val snapshot = active ?: dated.maxByOrNull { it.timePeriod?.endDate!! } ?: return null
        val isTrial = snapshot.order is TrialOrder
        val status = when {
            active != null && isTrial -> SubscribedStatus.TRIAL
            active != null -> SubscribedStatus.PAID
            isTrial -> SubscribedStatus.TRIAL_EXPIRED
            else -> SubscribedStatus.PAID_EXPIRED
        }
        return SubscriptionData(snapshot.timePeriod?.subscriptionType, status, snapshot.key, snapshot.timePeriod?.endDate)
    }
}
