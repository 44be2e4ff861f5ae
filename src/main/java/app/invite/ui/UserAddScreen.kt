package app.invite.ui

import T.SnackbarHostState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.x
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.data2.FocusChain
import app.data2.ThemePaddings
import app.invite.presenter.UserAddEventSender
import app.user.viewdata.UserAddViewData
import dialogs.ConfirmationDialog
import dialogs.ModalProgressContent
import dialogs.NavigationPrompt
import k0.Alignment
import ui.components.core.PlatformButton
import ui.components.core.PlatformDropdown
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformTextField
import x.Arrangement
import x.Column
import x.Spacer

@Composable
internal fun UserAddScreen(
        snackbarHostState: SnackbarHostState,
        viewData: UserAddViewData?,
        eventSender: UserAddEventSender?,
        onLoadContactSelected: ()->Unit)
{
    // Every event goes through eventSender with ?., so typing, taps and dialog confirms are
    // ignored while it is null.
    PlatformScaffold(
        title = viewData?.title,
        isVisible = viewData != null,
        actions = viewData?.let { user ->
            {
                PlatformOutlineButton(
                    text = user.loadContactButtonText,
                    onClicked = onLoadContactSelected,
                )

                Spacer(modifier = Modifier.x(ThemePaddings.itemSpacing))

                // Adding a user only calls observeState(). Field values reach the sender only
                // through the per-field setters below.
                PlatformButton(
                    text = user.addUserButtonText,
                    onClicked = {
                        eventSender?.observeState()
                    })
            }
        },
        snackbarHostState = snackbarHostState
    ) { contentPadding ->
        viewData?.let { user ->
            val focusChain = remember { UserAddFocusChain() }

            // Vertical scrolling keeps the lower fields reachable when the form is taller than the
            // padded content area.
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                PlatformSpacer()
                PlatformSection {
                    PlatformTextField(
                        placeholder = user.firstName,
                        onTextChange = { text ->
                            eventSender?.setFirstName(text)
                        },
                        focusLink = focusChain.nameField,
                    )

                    PlatformTextField(
                        placeholder = user.lastName,
                        onTextChange = { text ->
                            eventSender?.setLastName(text)
                        },
                        focusLink = focusChain.emailField,
                    )

                    PlatformTextField(
                        placeholder = user.phoneNumber,
                        onTextChange = { text ->
                            eventSender?.setPhoneNumber(text)
                        },
                        focusLink = focusChain.phoneField,
                    )

                    // The selected role key goes straight to setRoleKey. No selection state is
                    // kept here.
                    PlatformDropdown(
                        dropdown = user.roleDropdown,
                        onSelected = {
                            eventSender?.setRoleKey(it)
                        },
                        focusLink = focusChain.roleField,
                    )
                }
            }

            // The progress overlay is composed only while isLoadingIndicatorVisible is true.
            if (user.isLoadingIndicatorVisible) {
                ModalProgressContent()
            }

            // This prompts before leaving only while shouldConfirmDiscard is set, with
            // discardConfirmationDialog as its config.
            NavigationPrompt(
                isPrompting = user.shouldConfirmDiscard,
                dialogConfig = user.discardConfirmationDialog
            )

            // This is composed on every pass with user.dialog. Confirming calls consumeResult() on
            // the sender.
            ConfirmationDialog(
                dialogConfig = user.dialog,
                onConfirm = {
                    eventSender?.consumeResult()
                })
        }
    }
}

// Focus links for the form's three text fields and the role dropdown.
private class UserAddFocusChain : FocusChain() {
    val nameField = link()
    val emailField = link()
    val phoneField = link()
    val roleField = link()
}
