package app.paywall

/** The options a paywall screen is built with: whether it gates adding a user. */
interface PaywallPresenterOptions {
    val isUserAddArea: Boolean?
}

data class PaywallPresenterOptionsData(
    override val isUserAddArea: Boolean?,
) : PaywallPresenterOptions
