package paywall.view

/**
 * Paywall screen state. A null dialog means no dialog is shown.
 */
data class PaywallViewData(
    /**
     * The dialog to show, if any.
     */
    val dialog: PaywallDialogViewData?,
)
