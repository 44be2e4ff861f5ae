/*
 * Renders a form for adding a user from nullable view data, and sends each edit and button press
 * to an optional event sender. Until the view data arrives, the scaffold shows no content and no
 * bottom bar. Once the data is present, the form is rebuilt from its fields on each recomposition.
 * Every sender call uses a safe call, so with a null sender any input is silently dropped. Dialog
 * results are handed back to the same sender whether the user confirms or dismisses.
 */
package app.invite.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.data2.FocusChain
import app.data2.ThemePaddings
import app.invite.presenter.UserAddEventSender
import app.user.viewdata.UserAddViewData
import dialogs.ConfirmationDialog
import dialogs.ModalProgressContent
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.PlatformDropdown
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformTextField

@Composable
internal fun UserAddScreen(
        snackbarHostState: SnackbarHostState,
        viewData: UserAddViewData?,
        eventSender: UserAddEventSender?,
        onLoadContactSelected: ()->Unit)
{
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        bottomBar = viewData?.let { user ->
            {
                // The bar exists only when view data is present: loading a contact goes to the
                // caller's callback, while adding a user goes to the event sender through
                // observeState.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    PlatformOutlineButton(
                        text = user.loadContactButtonText,
                        onClick = onLoadContactSelected,
                    )

                    Spacer(modifier = Modifier.width(ThemePaddings.padding))

                    PlatformButton(
                        text = user.addUserButtonText,
                        onClick = {
                            eventSender?.observeState()
                        })
                }
            }
        },
        snackbarHostState = snackbarHostState
    ) { contentPadding ->
        viewData?.let { user ->
            val focusChain = remember { UserAddFocusChain() }

            // The padding supplied by the scaffold is applied before scrolling, and the column
            // scrolls whenever the section's inputs are taller than the available space.
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                PlatformSpacer()
                PlatformSection(Modifier, null) {
                    // Each text field shows the matching value from the view data and forwards
                    // typed text to its own setter on the sender.
                    PlatformTextField(
                        textFieldData = user.firstName,
                        onTextChanged = { text ->
                            eventSender?.setFirstName(text)
                        },
                        focusLink = focusChain.nameField,
                    )

                    PlatformTextField(
                        textFieldData = user.lastName,
                        onTextChanged = { text ->
                            eventSender?.setLastName(text)
                        },
                        focusLink = focusChain.emailField,
                    )

                    PlatformTextField(
                        textFieldData = user.phoneNumber,
                        onTextChanged = { text ->
                            eventSender?.setPhoneNumber(text)
                        },
                        focusLink = focusChain.phoneField,
                    )

                    // The selected value from the dropdown is passed as is to setRoleKey.
                    PlatformDropdown(
                        dropdown = user.roleDropdown,
                        onSelected = {
                            eventSender?.setRoleKey(it)
                        },
                        link = focusChain.roleField,
                    )
                }
            }

            // The progress content is composed only while isLoadingIndicatorVisible is true.
            if (user.isLoadingIndicatorVisible) {
                ModalProgressContent()
            }

            NavigationPrompt(
                shouldPrompt = user.shouldConfirmDiscard,
                dialogViewData = user.discardConfirmationDialog
            )

            // Confirming and dismissing both call consumeResult, so the sender learns that the
            // dialog was handled either way, but not which choice was made.
            ConfirmationDialog(
                dialog = user.dialog,
                onConfirm = {
                    eventSender?.consumeResult()
                },
                onDismiss = {
                    eventSender?.consumeResult()
                })
        }
    }
}

// Focus links for the form's three text fields and the role dropdown.
private class UserAddFocusChain : FocusChain() {
    /**
     * The chain is created once per screen through remember, so these four links keep their
     * identity across recompositions.
     */
    val nameField = link()
    val emailField = link()
    val phoneField = link()
    val roleField = link()
}
