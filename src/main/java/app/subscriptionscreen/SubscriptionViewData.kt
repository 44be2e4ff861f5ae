package app.subscriptionscreen

import app.discount.DiscountInfo
import app.model3.DialogViewData
import app.model3.TextFieldDialogViewData
import app.orderhistory.ProductOrder
import app.planselection.PlanSelectionState
import app.viewdata.StatusViewData
import app.viewdata.SubscriptionStatusViewData

/**
 * The subscription screens' view data (SubscriptionStateMapper builds it): the plan choice, the
 * status section, the order history, the plan's status, the store prices, and the plan-change and
 * modify-trial dialogs when they show.
 */
data class SubscriptionViewData(
    val title: String,
    val isBusy: Boolean,
    val selectPlanUi: PlanSelectionState,
    val statusDetailsUi: SubscriptionStatusViewData,
    val productOrder: ProductOrder,
    val statusInfo: StatusViewData,
    val discountInfo: DiscountInfo,
    val planDetails: DialogViewData?,
    val modifyTrialDetails: TextFieldDialogViewData?,
)
