package app.paywall

/**
 * What the paywall's event handler calls back on its subscribers (UsersViewModel turns these into
 * navigation events).
 */
interface PaywallView {
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun showMessage(message: String)
}
