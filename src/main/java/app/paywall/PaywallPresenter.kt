/*
 * Builds PaywallViewData from a PaywallResult and the localized texts. When the paywall is not
 * visible the dialog is null. Otherwise the area picks the title, the message and which buttons
 * appear, while trial availability and an initiated sign-out decide the trial button and the
 * confirmation dialog. The observable value is handed straight to the CachedViewProvider base.
 */
package app.paywall

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.observable.ObservableValue
import localize.LocalizedState
import paywall.PaywallResult
import paywall.view.PaywallDialogViewData
import paywall.view.PaywallViewData
import app.contract.StringFormatter

class PaywallPresenter(
    private val paywallArea: PaywallArea,
    localizedContextResult: ObservableValue<*>,
) : CachedViewProvider<LocalizedState, PaywallResult, PaywallViewData>(localizedContextResult) {

       override fun createView(
           context: LocalizedState,
           result: PaywallResult,
       ): PaywallViewData {
        var dialog = if (!result.isPaywallVisible) null else {
            // The UserAdd area takes precedence over trial availability, so UserAdd with a trial
            // available still shows the user-add title; the message below follows the same order.
            val title = when {
                paywallArea == PaywallArea.UserAdd -> context.locale.userAddTitle()
                result.isTrialAvailable -> context.locale.trialTitle()
                else -> context.locale.upgradeTitle()
            }
            val message = when {
                paywallArea == PaywallArea.UserAdd -> context.locale.userAddMessage()
                result.isTrialAvailable -> context.locale.trialMessage()
                else -> context.locale.upgradeMessage()
            }
            val moreInfoButton = context.locale.moreInfoButtonText()
            // The trial label is shown only when a trial is available, and its day count is the
            // literal "14" rather than a value from the result.
            val trialButtonText = if(!result.isTrialAvailable) null else {
                StringFormatter.format(context.locale.trialDaysFormat(), "14")
            }
            val upgradeButtonText = context.locale.upgradeNowButton()
            // Downgrade and sign-out buttons appear only in General, and the no-thanks button only
            // in UserAdd, so each area shows a different set of buttons.
            val downgradeButtonText = if(paywallArea != PaywallArea.General) null else
                context.locale.downgradeButton()
            val cancelButtonText = if(paywallArea != PaywallArea.UserAdd) null else
                context.locale.noThanksButton()
            val signOutButtonText = if(paywallArea != PaywallArea.General) null
            else context.locale.signOutButton()
            // The confirmation dialog exists only after sign-out has been initiated. It reuses the
            // sign-out label for its confirm button and marks that button as destructive.
            val confirmSignOut = if(!result.signOutInitiated) null else
                DialogViewData(
                        context.locale.signOutConfirmTitle(),
                        context.locale.signOutConfirmMessage(),
                        context.locale.cancelButton(),
                        context.locale.signOutButton(),
                        confirmButtonIsDestructive = true)

            PaywallDialogViewData(
                title = title,
                message = message,
                moreInfoButtonText = moreInfoButton,
                moreInfoUrl = "https://app.example/#pricing",
                startTrialButtonText = trialButtonText,
                upgradeNowButtonText = upgradeButtonText,
                downgradeToBasicButtonText = downgradeButtonText,
                noThanksButtonText = cancelButtonText,
                signOutButtonText = signOutButtonText,
                signOutConfirmationDialog = confirmSignOut
            )
        }
        return PaywallViewData(dialog = dialog)
    }
}
