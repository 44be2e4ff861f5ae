/*
 * Holds display texts for a subscription status, with nullable subscribe and state texts, a menu
 * model and untyped main actions.
 */
package app.viewdata

import app.model3.MenuViewData

data class SubscriptionStatusViewData(
    val subtitle: String,
    val nameText: String,
    val featureDetailsText: String,

    val subscribeDetailsText: String?,

    val stateActiveText: String?,
    val stateExpiredText: String?,
    val menu : MenuViewData,
    val mainActions: List<*>,
)
