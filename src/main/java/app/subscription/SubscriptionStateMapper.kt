/*
 * Builds the subscription screen's view data from a localized context and a subscription result.
 * createView casts its two inputs and hands them to buildResult, which fills each section of
 * SubscriptionViewData from a private builder reading one part of the result: the paywall for plan
 * selection, the subscription status for the status card, status flags and discounts, the orders
 * for the order list, the pending plan change for a confirmation dialog, and the modify-trial
 * state for a trial-days dialog. All text comes from context.locale, and dates are formatted
 * through DateUtils with the context's localeTag and timeZone. The builders keep no state between
 * calls. The only shared member is the mapper field, which is used for the order items.
 */
package app.subscription

import app.contract.StringFormatter
import subscription.trial.TrialError
import subscription.trial.TrialState
import app.common.DateUtils
import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.orders.OrdersResult
import app.viewdata.StatusViewData
import app.viewdata.SubscriptionStatusViewData
import app.model3.ActionViewData
import app.model3.DialogViewData
import app.model3.EmptyViewData
import app.model3.KeyboardViewData
import app.model3.MenuViewData
import app.model3.TextFieldDialogViewData
import app.model3.TextFieldViewData
import app.model3.ToggleButtonGroupViewData
import app.model3.ToggleButtonViewData
import app.orderhistory.ProductOrder
import app.planselection.PlanSelection
import app.planselection.PlanSelectionState
import app.discount.DiscountDetail
import app.discount.DiscountInfo
import app.subscriptionscreen.SubscriptionViewData
import app.products.ProductItem
import localize.LocalizedState
import subscription.state.SelectedPlanPendingChangeResult
import subscription.state.SubscribedStatus
import subscription.state.SubscribedType
import subscription.state.SubscriptionStatus
import subscription.discount.DiscountSource
import teams.info.SelectedPlan
import subscription.paywall.SubscriptionResult
import paywall.PaywallResult

/**
 * The same observable given to the base class is also passed to the UI mapper, so both read one
 * localized context.
 */
class SubscriptionStateMapper(localizedContextResult: ObservableValue<*>) : CachedViewProvider<Any, Any, Any>(localizedContextResult) {
    /**
     * The star-projected observable is cast to carry LocalizedState. Generic arguments are erased
     * at runtime, so this cast does not check the element type.
     */
    private val mapper = SubscriptionUiMapper(
        localizedContextResult as ObservableValue<LocalizedState>
    )

    /**
     * Builds the status card. Its header, subtitles, active and expired labels, overflow menu and
     * trial button are each chosen from the status enum, the subscription type and flags.
     */
    private fun buildStatusDetails(
        context: LocalizedState,
        selectedPlan: SelectedPlan?,
        subscriptionStatus: SubscriptionStatus,
        agentCount: Int,
    ): SubscriptionStatusViewData {
        // The basic name is used only when there is no trial or paid status and PRO is not the
        // selected plan. For example, an expired trial with PRO selected falls through to the type
        // switch and shows proTrialPlanName.
        val header = if (!subscriptionStatus.subscriptionStatus.isTrialOrPaid() && selectedPlan != SelectedPlan.PRO) {
            context.locale.basicPlanName()
        } else {
            // An active BASIC-type status gets currentBasicPlanName here, not the basicPlanName
            // used above. This when must cover every SubscribedType, as must the one in
            // buildStatusInfo.
            when (subscriptionStatus.subscriptionType) {
                SubscribedType.BASIC -> context.locale.currentBasicPlanName()
                SubscribedType.PRO_TRIAL -> context.locale.proTrialPlanName()
                SubscribedType.PRO_MONTHLY -> context.locale.proMonthlyPlanName()
                SubscribedType.PRO_YEARLY -> context.locale.proYearlyPlanName()
            }
        }
        val headerFeature =
            if (subscriptionStatus.subscriptionStatus.isTrialOrPaid()) context.locale.activeStatusLabel() else null
        // The expired label appears only when the plan selected on the paywall is PRO. An expired
        // status with BASIC selected shows no expired text.
        val headerFeatureDetails =
            if (subscriptionStatus.subscriptionStatus.isExpired() && selectedPlan == SelectedPlan.PRO) context.locale.expiredStatusLabel() else null

        // Uses endDate in short format. A null endDate stays null, and the format calls below then
        // substitute an empty string.
        val subscribedStartDate = subscriptionStatus.endDate?.let { value ->
            DateUtils.formatDateShort(value, context.localeTag, context.timeZone)
        }
        val subscribedFeatureDetails = if (subscriptionStatus.subscriptionStatus.isTrialOrPaid()) {
            context.locale.activeSubscriptionSubtitle()
        } else {
            context.locale.inactiveSubscriptionSubtitle()
        }
        val subscribedFeatureDetailsFormatted: String? = when (subscriptionStatus.subscriptionStatus) {
            // Exactly one agent gets the singular string, which takes only the date. Any other
            // count, including 0, gets the plural string with the count first. For example, 3
            // agents on PAID formats paidAgentsDetails with "3" and the date.
            SubscribedStatus.PAID -> if (agentCount == 1) {
                StringFormatter.format(
                    context.locale.paidSingleAgentDetails(),
                    subscribedStartDate ?: ""
                )
            } else {
                StringFormatter.format(
                    context.locale.paidAgentsDetails(),
                    "${agentCount}",
                    subscribedStartDate ?: ""
                )
            }

            // Trial wording follows the same singular and plural split as PAID.
            SubscribedStatus.TRIAL -> if (agentCount == 1) {
                StringFormatter.format(
                    context.locale.trialSingleAgentDetails(),
                    subscribedStartDate ?: ""
                )
            } else {
                StringFormatter.format(
                    context.locale.trialAgentsDetails(),
                    "${agentCount}",
                    subscribedStartDate ?: ""
                )
            }

            // Expired and never-subscribed statuses ignore both the agent count and the date.
            SubscribedStatus.PAID_EXPIRED,
            SubscribedStatus.TRIAL_EXPIRED,
            SubscribedStatus.NEVER -> {
                context.locale.noSubscriptionDetails()
            }
        }
        val subscribedFeatureSelectionTitle = context.locale.subscriptionStatusTitle()
        val subscribedFeatureSelectionLabel = context.locale.moreOptionsLabel()
        // listOfNotNull drops absent actions, so the menu holds zero, one or two entries, with
        // UPDATE_ORDERS always before MODIFY_TRIAL. The action keys are plain string literals, so
        // a rename must match wherever they are read.
        val moreButton = listOfNotNull(
            if (subscriptionStatus.isProUser) ActionViewData(
                actionKey = "UPDATE_ORDERS",
                actionIcon = null,
                actionLabel = context.locale.updateOrdersLabel()
            ) else null,
            if (subscriptionStatus.isActiveTrialSupportAgent) ActionViewData(
                actionKey = "MODIFY_TRIAL",
                actionIcon = null,
                actionLabel = context.locale.modifyTrialLabel()
            ) else null,
        )
        val more = MenuViewData(
            title = subscribedFeatureSelectionLabel,
            actions = moreButton
        )
        // Empty when no trial is available, which leaves the card with no main action.
        val trialButton = listOfNotNull(
            if (subscriptionStatus.isTrialAvailable) ActionViewData(
                actionKey = "START_TRIAL",
                actionIcon = null,
                actionLabel = context.locale.startTrialLabel()
            ) else null
        )
        // The active and expired texts go to separate fields, and either one may be null.
        return SubscriptionStatusViewData(
            subtitle = subscribedFeatureSelectionTitle,
            nameText = header,
            featureDetailsText = subscribedFeatureDetails,
            subscribeDetailsText = subscribedFeatureDetailsFormatted,
            stateActiveText = headerFeature,
            stateExpiredText = headerFeatureDetails,
            menu = more,
            mainActions = trialButton
        )
    }

    /**
     * Throws ClassCastException if input is not a LocalizedState or ref is not a
     * SubscriptionResult.
     */
    override fun createView(input: Any, ref: Any): Any {
        val context = input as LocalizedState
        val result = ref as SubscriptionResult
        return buildResult(context = context, result = result)
    }

    /**
     * The paywall's currentUserCount serves as the agent count on the status card. Whether the
     * status is trial or paid decides how the plan selection formats the allowed count.
     */
    protected fun buildResult(context: LocalizedState, result: SubscriptionResult) =
        SubscriptionViewData(
            title = context.locale.subscriptionTitle(),
            isBusy = result.isSaveInProgress,
            selectPlanUi = buildPlanSelectionState(
                context,
                result.paywall,
                result.subscriptionStatus.subscriptionStatus.isTrialOrPaid()
            ),
            statusDetailsUi = buildStatusDetails(
                context,
                result.paywall.selectedPlan,
                result.subscriptionStatus,
                result.paywall.currentUserCount
            ),
            productOrder = buildProductOrder(
                context, result.orders
            ),
            statusInfo = buildStatusInfo(
                context, result.subscriptionStatus
            ),
            discountInfo = buildDiscountInfo(
                context, result.subscriptionStatus.discount
            ),
            planDetails = buildPlanDetails(
                context, result.selectedPlanPendingChange
            ),
            modifyTrialDetails = buildPaymentInfo(
                context, result.modifyTrial
            )
        )

    /**
     * Returns null when there is no modify-trial state, so the screen gets no dialog. The message
     * fills four placeholders in order: total days, remaining days, the long-format start date and
     * the end date. A missing value becomes "--". The message uses totalDaysInt, while the text
     * field shows the totalDays string.
     */
    private fun buildPaymentInfo(context: LocalizedState, trialState: TrialState?) =
        trialState?.let { existingTrial ->
            TextFieldDialogViewData(
                title = context.locale.modifyTrialTitle(),
                message = StringFormatter.format(
                    context.locale.modifyTrialMessage(),
                    existingTrial.totalDaysInt?.toString() ?: "--",
                    existingTrial.remainingDays?.toString() ?: "--",
                    DateUtils.formatDateLong(
                        existingTrial.currentStartDate,
                        context.localeTag,
                        context.timeZone
                    ),
                    existingTrial.endDate?.let { dateValue ->
                        DateUtils.formatDateLong(
                            dateValue,
                            context.localeTag,
                            context.timeZone
                        )
                    } ?: "--"
                ),
                textField = TextFieldViewData(
                    label = context.locale.trialDaysLabel(),
                    text = existingTrial.totalDays ?: "",
                    // Trial length must lie between 0 and 1825 days.
                    error = when (existingTrial.error) {
                        // A null error maps to null, so the field shows no error text.
                        TrialError.INVALID_NUMBER -> context.locale.invalidTrialDaysError()
                        // The bound is a string literal. It must stay equal to the minimum passed
                        // to the helper text below.
                        TrialError.DAY_LESS_THAN_MINIMUM -> StringFormatter.format(
                            context.locale.trialDaysBelowMinimumError(),
                            "0"
                        )

                        // Must stay equal to the maximum passed to the helper text.
                        TrialError.DAY_GREATER_THAN_MAXIMUM -> StringFormatter.format(
                            context.locale.trialDaysAboveMaximumError(),
                            "1825"
                        )

                        null -> null
                    },
                    keyboard = KeyboardViewData(
                        keyboardType = "numberDecimal",
                        capitalizeType = null
                    ),
                    true,
                    helperText = StringFormatter.format(
                        context.locale.trialDaysHint(),
                        "0",
                        "1825"
                    )
                ),
                cancelButtonText = context.locale.cancelLabel(),
                confirmButtonText = context.locale.okLabel()
            )
        }

    /**
     * showPlanSelection follows the paywall flag on its own, while planSelection is null whenever
     * supportAgentInfo is null. So the group can be flagged visible with no content.
     */
    private fun buildPlanSelectionState(
        context: LocalizedState,
        paywall: PaywallResult,
        isActive: Boolean
    ) = PlanSelectionState(
        showPlanSelection = paywall.isPaywallVisible,
        planSelection = paywall.supportAgentInfo?.let { info ->
            val planButtons = listOf(
                ToggleButtonViewData(
                    display = context.locale.basicPlanOption(),
                    identifier = "BASIC"
                ),
                ToggleButtonViewData(
                    display = context.locale.proPlanOption(),
                    identifier = "PRO"
                )
            )
            // The selected index is found by matching a button identifier to the enum name of the
            // selected plan. PRO gives 1, BASIC gives 0, and a null plan or any other name gives
            // -1.
            PlanSelection(
                selectPlanLabel = context.locale.selectPlanLabel(),
                showSelectPlanToggleButtonGroup = ToggleButtonGroupViewData(
                    buttons = planButtons,
                    selectedButtonIndex = planButtons.indexOfFirst { it.identifier == paywall.selectedPlan?.name }
                ),
                proPlanDescription = context.locale.proPlanDescription(),
                proPlanTrialDetails = if (info.hasProTrial) {
                    // The trial details depend on the support agent info's hasProTrial, not on the
                    // paywall's isTrialAvailable used further down.
                    context.locale.proPlanTrialDetails()
                } else {
                    context.locale.proPlanNoTrialDetails()
                },
                agentCount = context.locale.agentCountLabel(),
                allowedAgentCount = if (isActive) {
                    // An active trial or paid status wraps the allowed basic count in a format
                    // string. Otherwise the bare number is shown, for example "5".
                    StringFormatter.format(
                        context.locale.allowedAgentCountFormat(),
                        "${paywall.allowedBasicPlanUserCount}"
                    )
                } else {
                    "${paywall.allowedBasicPlanUserCount}"
                },
                currentAgentCountDescription = context.locale.currentAgentCountLabel(),
                currentAgentCount = "${paywall.currentUserCount}",
                proPlanInfo = context.locale.proPlanInfo(),
                proPlanTrialInfo = if (paywall.isTrialAvailable) {
                    // Chosen from the paywall's isTrialAvailable flag.
                    context.locale.trialAvailableInfo()
                } else {
                    context.locale.trialUnavailableInfo()
                },
            )
        }
    )

    /**
     * Builds the compact status model: a plan name, a state label, and boolean flags derived from
     * the status enum and type.
     */
    private fun buildStatusInfo(
        context: LocalizedState,
        subscriptionStatus: SubscriptionStatus
    ): StatusViewData {
        // Unlike the status card, BASIC always gets basicPlanName here, whatever the status.
        val label =
            when (subscriptionStatus.subscriptionType) {
                SubscribedType.BASIC -> context.locale.basicPlanName()
                SubscribedType.PRO_TRIAL -> context.locale.proTrialPlanName()
                SubscribedType.PRO_MONTHLY -> context.locale.proMonthlyPlanName()
                SubscribedType.PRO_YEARLY -> context.locale.proYearlyPlanName()
            }
        // Trial or paid is checked first. A status that matches neither check yields an empty
        // label.
        val value = when {
            subscriptionStatus.subscriptionStatus.isTrialOrPaid() -> context.locale.activeStatusLabel()
            subscriptionStatus.subscriptionStatus.isExpired() -> context.locale.expiredStatusLabel()
            else -> ""
        }
        // Each status flag compares against one enum value, so at most one of isPaid,
        // isPaidExpired, isTrial and isTrialExpired is true. The end date is passed both raw and
        // in medium format.
        return StatusViewData(
            displayName = label,
            displayState = value,
            isPaid = subscriptionStatus.subscriptionStatus == SubscribedStatus.PAID,
            isPaidExpired = subscriptionStatus.subscriptionStatus == SubscribedStatus.PAID_EXPIRED,
            isTrial = subscriptionStatus.subscriptionStatus == SubscribedStatus.TRIAL,
            isTrialAvailable = subscriptionStatus.isTrialAvailable,
            isTrialExpired = subscriptionStatus.subscriptionStatus == SubscribedStatus.TRIAL_EXPIRED,
            isProMonthly = subscriptionStatus.subscriptionType == SubscribedType.PRO_MONTHLY,
            isProYearly = subscriptionStatus.subscriptionType == SubscribedType.PRO_YEARLY,
            endDateIsoFormat = subscriptionStatus.endDate,
            endDateLocalDayMediumFormat = subscriptionStatus.endDate?.let { date ->
                DateUtils.formatDateMedium(date, context.localeTag, context.timeZone)
            },
            daysRemaining = subscriptionStatus.daysLeft
        )
    }

    /**
     * Returns null when there is no pending change or no pending plan, and then no dialog is
     * built.
     */
    private fun buildPlanDetails(
        context: LocalizedState,
        selectedPlanPendingChange: SelectedPlanPendingChangeResult?
    ) = selectedPlanPendingChange?.selectedPlanPending?.let { plan ->
        DialogViewData(
            title = when (plan) {
                SelectedPlan.BASIC -> context.locale.switchToBasicTitle()
                SelectedPlan.PRO -> context.locale.switchToProTitle()
            },
            message = when (plan) {
                // The paid check comes first, so if both flags are set the message for leaving a
                // paid plan wins.
                SelectedPlan.BASIC -> when {
                    selectedPlanPendingChange.isCurrentPaidActive -> context.locale.switchToBasicFromPaidMessage()
                    selectedPlanPendingChange.isCurrentTrialActive -> context.locale.switchToBasicFromTrialMessage()
                    else -> context.locale.switchToBasicMessage()
                }

                SelectedPlan.PRO -> when {
                    // Any active paid or trial status shares one message when switching to PRO.
                    selectedPlanPendingChange.isCurrentPaidActive || selectedPlanPendingChange.isCurrentTrialActive -> context.locale.switchToProFromActiveMessage()
                    else -> context.locale.switchToProMessage()
                }
            },
            // Leaving an active paid plan for basic shows only a close button and no ok; every
            // other case offers ok and dismiss.
            cancelButtonText = when {
                plan == SelectedPlan.BASIC && selectedPlanPendingChange.isCurrentPaidActive -> context.locale.closeLabel()
                else -> context.locale.dismissLabel()
            },
            confirmButtonText = when {
                plan == SelectedPlan.BASIC && selectedPlanPendingChange.isCurrentPaidActive -> null
                else -> context.locale.okLabel()
            },
            false
        )
    }

    /**
     * isLoading is the inverse of the source's availability. hasDiscount is true when either offer
     * exists, and each offer becomes a detail labelled with its plan name, product id and price
     * message.
     */
    private fun buildDiscountInfo(
        context: LocalizedState,
        discountSource: DiscountSource
    ) = DiscountInfo(
        isLoading = !discountSource.isAvailable,
        hasDiscount = discountSource.monthlyOffer != null || discountSource.yearlyOffer != null,
        monthlyDiscount = discountSource.monthlyOffer?.let { discount ->
            DiscountDetail(
                label = context.locale.proMonthlyPlanName(),
                type = discount.productId,
                value = discount.messagePrice
            )
        },
        yearlyDiscount = discountSource.yearlyOffer?.let { discount ->
            DiscountDetail(
                label = context.locale.proYearlyPlanName(),
                type = discount.productId,
                value = discount.messagePrice
            )
        }
    )

    /**
     * emptyOrder is set only when there are no orders. Otherwise it is null and the items come
     * from the mapper.
     */
    private fun buildProductOrder(context: LocalizedState, orders: OrdersResult) = ProductOrder(
        title = context.locale.ordersTitle(),
        emptyOrder = if (orders.ordersByDescendingStartDate.isEmpty()) {
            EmptyViewData(
                false,
                title = context.locale.noOrdersTitle(),
                subtitle = context.locale.noOrdersMessage(),
                null
            )
        } else {
            null
        },
        productItems = mapper.resolveAll(
            orders.ordersByDescendingStartDate, ::extractProductId
        ) ?: listOf()
    )

    /**
     * Gives the mapper the item's key as its identifier.
     */
    private fun extractProductId(productItem: ProductItem): String = productItem.key
}
