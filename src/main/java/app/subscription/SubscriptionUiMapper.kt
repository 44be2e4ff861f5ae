/*
 * Turns a ProductItem, read under a LocalizedState, into a SubscriptionUiState for one
 * subscription row. createView hands all the work to toUiState. toUiState builds every label from
 * locale lookups and formats dates and times with the state's locale tag and time zone. Missing
 * end dates become "--" in the column text.
 */
package app.subscription

import app.products.ProductItem
import app.subscription.ui.SubscriptionUiState
import app.contract.StringFormatter
import app.common.DateUtils
import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.orders.OrderSource
import app.orders.OrderState
import app.orders.ProductType
import localize.LocalizedState

class SubscriptionUiMapper(localizedContextResult: ObservableValue<LocalizedState>) :
    CachedViewProvider<LocalizedState, ProductItem, SubscriptionUiState>(localizedContextResult) {

    override fun createView(context: LocalizedState, result: ProductItem): SubscriptionUiState {
        return toUiState(context, result)
    }


    protected fun toUiState(context: LocalizedState, result: ProductItem): SubscriptionUiState {
        // The label is the product-type label followed by a source suffix. For example,
        // PRO_MONTHLY bought through GOOGLE gives monthlyLabel + " " + googleLabel, while a TRIAL
        // source adds nothing. Each when here is an exhaustive expression over an enum, so a new
        // enum constant needs its own branch.
        val productLabel = when (result.productType) {
            ProductType.PRO_YEARLY -> context.locale.yearlyLabel()
            ProductType.PRO_MONTHLY -> context.locale.monthlyLabel()
            ProductType.PRO_TRIAL -> context.locale.trialLabel()
            ProductType.UNKNOWN -> context.locale.unknownLabel()
        } + when (result.source) {
            OrderSource.TRIAL -> ""
            OrderSource.GOOGLE -> " " + context.locale.googleLabel()
            OrderSource.APPLE -> " " + context.locale.appleLabel()
        }

        val stateLabel = when (result.state) {
            OrderState.INVALID -> context.locale.invalidLabel()
            OrderState.ACTIVE -> context.locale.activeLabel()
            OrderState.PENDING -> context.locale.pendingLabel()
            OrderState.IN_BILLING_RETRY -> context.locale.billingRetryLabel()
            OrderState.EXPIRED -> context.locale.expiredLabel()
        }

        // The start and end instants are each formatted twice, once as a short date and once as a
        // time. A missing timePeriod or instant gives null. The start values are passed on as
        // null, while the end values fall back to "--" in the column label.
        val startDate = result.timePeriod?.startDate?.let {
            DateUtils.formatDateShort(
                it,
                context.localeTag,
                context.timeZone
            )
        }
        val startTime = result.timePeriod?.startDate?.let {
            DateUtils.formatTime(
                it,
                context.localeTag,
                context.timeZone
            )
        }
        val endDate = result.timePeriod?.endDate?.let {
            DateUtils.formatDateShort(
                it,
                context.localeTag,
                context.timeZone
            )
        }
        val endTime = result.timePeriod?.endDate?.let {
            DateUtils.formatTime(
                it,
                context.localeTag,
                context.timeZone
            )
        }

        // Four format strings are chosen by two tests: whether the state is ACTIVE, and whether
        // the type is PRO_TRIAL. UNKNOWN shares the paid formats. For example, an expired
        // PRO_YEARLY order with no timePeriod gets inactivePriceFormat filled with "--" and "--".
        // Only the end date and time are used in this label.
        val columnLabel = if (result.state == OrderState.ACTIVE) {
            when (result.productType) {
                ProductType.PRO_YEARLY,
                ProductType.PRO_MONTHLY,
                ProductType.UNKNOWN ->
                    StringFormatter.format(
                        context.locale.activePriceFormat(),
                        endDate ?: "--",
                        endTime ?: "--"
                    )
                ProductType.PRO_TRIAL ->
                    StringFormatter.format(
                        context.locale.activeTrialPriceFormat(),
                        endDate ?: "--",
                        endTime ?: "--"
                    )
            }
        } else {
            when (result.productType) {
                ProductType.PRO_YEARLY,
                ProductType.PRO_MONTHLY,
                ProductType.UNKNOWN ->
                    StringFormatter.format(
                        context.locale.inactivePriceFormat(),
                        endDate ?: "--",
                        endTime ?: "--"
                    )
                ProductType.PRO_TRIAL ->
                    StringFormatter.format(
                        context.locale.inactiveTrialPriceFormat(),
                        endDate ?: "--",
                        endTime ?: "--"
                    )
            }
        }

        // The row is titled with the name that OrdersController gives the order (its creator's);
        // an order keeps no price, so the detail column shows the default price label.
        val productTitle = result.info.name ?: ""
        val productPlatform = context.locale.appName()
        // Every item gets a null price and a null trial label, whatever its type or state.
        val productPrice: String? = null
        val columnDetail = context.locale.defaultPriceLabel()
        val trialLabel: String? = null
        // The arguments are positional, so their order must match SubscriptionUiState's
        // parameters. The active flag uses the same ACTIVE test as the column label, so the two
        // stay consistent.
        return SubscriptionUiState(
            productTitle,
            startDate,
            startTime,
            productLabel,
            productPlatform,
            productPrice,
            columnDetail,
            columnLabel,
            trialLabel,
            stateLabel,
            (result.state == OrderState.ACTIVE),
            result.isAutoRenewing,
            result.info.hasTrialOffer
        )
    }
}
