/*
 * Renders a modal paywall dialog that shows a spinner until its view data is non-null, then a
 * title, a message and a stack of buttons. Each button calls a method on the optional handler
 * through a safe call, so a null handler turns those calls into no-ops. Two buttons also run
 * caller-supplied callbacks after the handler call. Optional buttons appear only when their label
 * in the view data is non-null. A separate confirmation dialog is composed next to the alert and
 * takes the view data's nested signOutConfirmationDialog.
 */
package subscriptions.ui.components

import app.data2.ThemePaddings
import app.paywall.PaywallEventHandler
import dialogs.ConfirmationDialog
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import paywall.view.PaywallDialogViewData

/**
 * Centering the label keeps multi-line button text aligned under the full-width buttons below.
 */
@Composable
private fun CenteredText(text: String) {
    Text(text, textAlign = TextAlign.Center)
}

/**
 * With a null data and a null handler the spinner still shows, and taps on the two always-present
 * buttons still reach onMoreInfo and onUpgradeNow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaywallAlertDialog(
    data: PaywallDialogViewData?,
    handler: PaywallEventHandler?,
    onMoreInfo: (String) -> Unit,
    onUpgradeNow: () -> Unit,
) {
    // The empty onDismissRequest lambda means a back press or an outside tap does nothing, so the
    // dialog goes away only when the caller stops composing this function.
    BasicAlertDialog({}) {
        // Taking the shape and tonal elevation from AlertDialogDefaults gives this custom content
        // the standard Material 3 alert dialog look.
        Surface(
            Modifier.wrapContentWidth().wrapContentHeight(),
            shape = AlertDialogDefaults.shape,
            tonalElevation = AlertDialogDefaults.TonalElevation
        ) {
            // Long messages or many buttons scroll inside the dialog instead of being clipped, and
            // rememberScrollState keeps the scroll position across recompositions.
            Column(Modifier
                .padding(horizontal = 24.dp, vertical = 16.dp)
                .verticalScroll(rememberScrollState())
            ) {
                if (data != null) {
                    // The two chained paddings apply separately, giving 8dp above the title and
                    // 16dp below it.
                    Text(
                        text = data.title,
                        Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 8.dp)
                            .padding(bottom = 16.dp),
                        color = AlertDialogDefaults.titleContentColor,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineSmall
                    )
                    Text(
                        text = data.message,
                        color = AlertDialogDefaults.textContentColor,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The handler's restore runs before onMoreInfo receives moreInfoUrl. The 24dp
                    // top padding separates the button group from the message, and each later
                    // button uses only 4dp.
                    OutlinedButton(
                        onClick = {
                            handler?.restore()
                            onMoreInfo(data.moreInfoUrl)
                        },
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 24.dp)
                    ) {
                        CenteredText(data.moreInfoButtonText)
                    }
                    // The handler's close runs before onUpgradeNow, so the handler sees the tap
                    // before the caller reacts.
                    Button(
                        onClick = {
                            handler?.close()
                            onUpgradeNow()
                        },
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp)
                    ) {
                        CenteredText(data.upgradeNowButtonText)
                    }
                    // If startTrialButtonText is null, neither this button nor its 4dp gap is
                    // drawn. The same holds for each following optional button, and they always
                    // appear in the order written here.
                    data.startTrialButtonText?.let { startTrialButtonText ->
                        OutlinedButton(
                            onClick = {
                                handler?.sendUserId()
                            },
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                        ) {
                            CenteredText(startTrialButtonText)
                        }
                    }
                    // This button calls only handleDeleteUsersRequest and has no caller callback,
                    // so any follow-up depends on the handler.
                    data.downgradeToBasicButtonText?.let { downgradeToBasicButtonText ->
                        OutlinedButton(
                            onClick = {
                                handler?.handleDeleteUsersRequest()
                            },
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                        ) {
                            CenteredText(downgradeToBasicButtonText)
                        }
                    }
                    // This button calls only refresh. With a null handler, a tap has no effect.
                    data.noThanksButtonText?.let { noThanksButtonText ->
                        OutlinedButton(
                            onClick = {
                                handler?.refresh()
                            },
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                        ) {
                            CenteredText(noThanksButtonText)
                        }
                    }
                    // TextButton gives the last entry the least visual weight of the group. Its
                    // tap calls only dismiss.
                    data.signOutButtonText?.let { signOutButtonText ->
                        TextButton(
                            onClick = {
                                handler?.dismiss()
                            },
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                        ) {
                            CenteredText(signOutButtonText)
                        }
                    }
                } else {
                    // Progress indicator while no view data is available
                    CircularProgressIndicator(Modifier.padding(ThemePaddings.defaultPadding()))
                }
            }
        }
    }
    // This sits outside BasicAlertDialog and is composed on every pass. Its viewData is null
    // whenever data or data.signOutConfirmationDialog is null.
    // Its confirm button (sign out) signs out; its cancel button dismisses it.
    ConfirmationDialog(
        dialog = data?.signOutConfirmationDialog,
        onConfirm = { handler?.complete() },
        onDismiss = { handler?.cancel() }
    )
}
