package paywall.view

import app.model3.DialogViewData

/**
 * Content of the "paywall required" dialog. Title, message, more-info and upgrade-now are always
 * present. Trial, downgrade, no-thanks, sign-out and the sign-out confirmation are optional and
 * may be null.
 */
data class PaywallDialogViewData(
    /**
     * The title of the "paywall required" dialog.
     */
    val title: String,
    /**
     * The description text of the "paywall required" dialog.
     */
    val message: String,
    /**
     * The button text for "More Info".
     */
    val moreInfoButtonText: String,
    /**
     * The URL for "more info".
     */
    val moreInfoUrl: String,
    /**
     * The text for the start trial button.
     */
    val startTrialButtonText: String?,
    /**
     * The text for the upgrade now button.
     */
    val upgradeNowButtonText: String,
    /**
     * The text for the downgrade to basic plan button.
     */
    val downgradeToBasicButtonText: String?,
    /**
     * The text for the no thanks button.
     */
    val noThanksButtonText: String?,
    /**
     * The button text for "sign out".
     */
    val signOutButtonText: String?,
    /**
     * The confirmation dialog shown prior to signing out.
     */
    val signOutConfirmationDialog: DialogViewData?,
)
