/*
 * Renders the phone-number change screen from nullable view data and builds its content only once
 * data is present. User input goes out through the nullable actions: the bottom button calls
 * reset, each edit of the new number calls submitPhoneNumber, and dismissing the info dialog calls
 * observe. A single focus holder is shared by the text field and a launched effect, so the field
 * is focused once a new number field appears. The progress overlay, discard prompt and info dialog
 * are all driven by flags and data on the same view data.
 */
package app.invite.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.invite.presenter.PhoneNumberActions
import app.user.viewdata.PhoneNumberChangeAddViewData
import app.data2.ThemePaddings
import dialogs.ConfirmationDialog
import dialogs.ModalProgressContent
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.PlatformLabeledValue
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformSection
import ui.components.core.PlatformTextField

@Composable
fun PhoneNumberChangeAddScreen(
    snackbarHostState: SnackbarHostState,
    viewData: PhoneNumberChangeAddViewData?,
    actions: PhoneNumberActions?,
) {
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        snackbarHostState = snackbarHostState,
        bottomBar = viewData?.createButtonText?.let { text ->
            {
                PlatformButton(
                    text = text,
                    onClick = { actions?.reset() },
                )
            }
        },
    ) { paddingValues ->
        if (viewData != null) {
            // Not keyed, so the same holder and requester survive new viewData objects, keeping
            // the effect's key stable.
            val focusHolder = remember { PhoneNumberFocusHolder() }
            // Keyed on viewData, so each new view data object re-derives the flag; for example, a
            // null newPhoneNumber gives false and a non-null one gives true.
            val shouldFocus by remember(viewData) {
                derivedStateOf { viewData.newPhoneNumber != null }
            }
            // Moves focus to the new number field once it is shown.
            LaunchedEffect(shouldFocus, focusHolder.requester) {
                // The effect also restarts when the flag drops back to false, so this guard stops
                // a focus request in that case.
                if (shouldFocus) {
                    focusHolder.requester.current.invoke().requestFocus()
                }
            }
            // Padding comes before verticalScroll, so the scaffold insets stay fixed while the
            // section scrolls.
            Column(
                modifier = Modifier.padding(paddingValues).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(ThemePaddings.sectionSpacing))

                PlatformSection(Modifier, null) {
                    Text(
                        text = viewData.changeRequestMessage,
                        modifier = Modifier.padding(top = 12.dp, bottom = 16.dp).padding(horizontal = 16.dp),
                    )
                    PlatformLabeledValue(viewData.currentPhoneNumber)
                    PlatformTextField(
                        textFieldData = viewData.newPhoneNumber,
                        onTextChanged = { text -> actions?.submitPhoneNumber(text) },
                        focusLink = focusHolder.requester,
                    )
                }
            }

            if (viewData.isLoadingIndicatorVisible) {
                ModalProgressContent()
            }

            NavigationPrompt(
                shouldPrompt = viewData.shouldConfirmDiscard,
                dialogViewData = viewData.discardConfirmationDialog,
            )

            // Dismissing calls observe rather than reset.
            ConfirmationDialog(
                dialog = viewData.infoDialog,
                onDismiss = { actions?.observe() },
            )
        }
    }
}
