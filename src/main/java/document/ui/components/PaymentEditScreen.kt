package document.ui.components

import androidx.compose.runtime.Composable
import app.document.edit.PaymentEditPresenter
import app.viewdata2.PaymentEditViewData
import dialogs.ConfirmationDialog
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.Scaffold

/**
 * Both arguments may be null. Null viewData renders an empty shell, and a null presenter makes
 * every callback a no-op.
 */
@Composable
fun PaymentEditScreen(
    viewData: PaymentEditViewData?,
    presenter: PaymentEditPresenter?,
) {
    // hasData stays false until viewData arrives. The top bar button appears only when
    // saveButtonText is non-null.
    Scaffold(
        title = viewData?.title,
        hasData = viewData != null,
        topBar = viewData?.saveButtonText?.let { buttonText ->
            {
                PlatformButton(
                    text = buttonText,
                    onClick = { presenter?.refreshSummary() }
                )
            }
        },
        content = { paddingValues ->
            viewData?.let {
                PaymentEditContent(
                    paddingValues = paddingValues,
                    viewData = viewData,
                    onAmountChange = { presenter?.setAmount(it) },
                    onPaymentTypeChange = { presenter?.setPaymentType(it) },
                    onReferenceChange = { presenter?.setReference(it) },
                    onNotesChange = { presenter?.setNotes(it) },
                    onSubmit = { presenter?.submit() },
                )
            }
        }
    )

    // The discard prompt and the confirmation dialog are composed only once viewData exists.
    viewData?.let {
        NavigationPrompt(
            shouldConfirm = viewData.shouldConfirmDiscard,
            dialogData = viewData.discardConfirmationDialog
        )

        ConfirmationDialog(
            state = viewData.deleteConfirmationDialog,
            onPrimaryAction = { presenter?.refreshSubmitState() },
            onSecondaryAction = { presenter?.reset() }
        )
    }
}
