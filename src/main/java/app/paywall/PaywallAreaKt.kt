/*
 * Picks the paywall area from options: only an explicit true selects UserAdd, and false or null
 * give General.
 */
package app.paywall

fun PaywallPresenterOptions.toPaywallArea(): PaywallArea {
    return if (isUserAddArea == true) PaywallArea.UserAdd else PaywallArea.General
}
