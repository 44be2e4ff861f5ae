/*
 * Renders a read-only client detail screen from a nullable ClientViewData, turning the email,
 * mobile and home phone fields into mailto, tel and smsto URI strings that icon taps pass to the
 * caller's callbacks. The scaffold is always shown, but the scrolling content appears only once
 * data is present. The edit button in the bottom bar appears only when the edit button text is
 * non-null. A field with blank text yields a null URI, and a null URI hides that row's icon and
 * drops its click handler. The extension functions at the end derive these URIs.
 */
package clients

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Sms
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Arrangement
import ui.components.core.PlatformLabeledValue
import ui.components.core.PlatformMapAddress
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformScaffold
import platform.toLabeledValue
import app.model3.TextFieldViewData
import app.viewdata.client.ClientViewData

@Composable
fun ClientPreviewScreen(
    snackbarHostState: SnackbarHostState,
    clientViewData: ClientViewData?,
    onEmailCompose: (String) -> Unit,
    onMobilePhoneNumberCall: (String) -> Unit,
    onMobilePhoneNumberText: (String) -> Unit,
    onHomePhoneNumberCall: (String) -> Unit,
    onAddressOpen: (String) -> Unit,
    onMapLocationOpen: (String) -> Unit,
    onEditSelected: () -> Unit,
) {
    // While data is null, the scaffold gets a null title and is told to hide its content slot.
    val isShowContent = clientViewData != null
    // The bottomBar argument is a nullable composable lambda: let yields null when there is no
    // edit button text, so no bottom bar is passed.
    PlatformScaffold(
        title = clientViewData?.title,
        showContent = isShowContent,
        snackbarHostState = snackbarHostState,
        bottomBar = clientViewData?.actions?.editButtonText?.let {
            {
                PlatformOutlineButton(text = it, onClick = onEditSelected)
            }
        }
    ) { contentPadding ->


        if (clientViewData != null) {
            // These are recomputed on each recomposition; "555" becomes "tel:555" and a blank "  "
            // becomes null.
            val email = clientViewData.sections.information.email.toMailtoUri()
            val mobilePhone = clientViewData.sections.information.mobilePhone.toTelUri()
            val mobileText = clientViewData.sections.information.mobilePhone.toSmsUri()
            val homePhone = clientViewData.sections.information.homePhone.toTelUri()
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                PlatformSpacer()

                PlatformSection(modifier = Modifier, title = clientViewData.sections.information.title) {
                    PlatformLabeledValue(
                        value = clientViewData.sections.information.name.toLabeledValue()
                    )
                    PlatformLabeledValue(
                        value = clientViewData.sections.information.email.toLabeledValue(),
                        icon = if (email != null) Icons.Default.Email else null,
                        onIconClick = if (email != null) {
                            // Keying remember on the callback and the URI gives the row the same
                            // lambda instance across recompositions until either key changes.
                            remember(onEmailCompose, email) { { onEmailCompose(email) } }
                        } else null
                    )
                    // Mobile row: primary action calls, secondary action texts
                    PlatformLabeledValue(
                        value = clientViewData.sections.information.mobilePhone.toLabeledValue(),
                        icon = if (mobilePhone != null) Icons.Default.Phone else null,
                        onIconClick = if (mobilePhone != null) {
                            remember(onMobilePhoneNumberCall, mobilePhone) { { onMobilePhoneNumberCall(mobilePhone) } }
                        } else null,
                        trailingIcon = if (mobileText != null) Icons.Default.Sms else null,
                        onTrailingIconClick = if (mobileText != null) {
                            // The SMS URI comes from the same mobile field and the same blank
                            // check as the call URI, so the call and text icons are always both
                            // shown or both hidden.
                            remember(onMobilePhoneNumberText, mobileText) { { onMobilePhoneNumberText(mobileText) } }
                        } else null,
                    )
                    PlatformLabeledValue(
                        value = clientViewData.sections.information.homePhone.toLabeledValue(),
                        icon = if (homePhone != null) Icons.Default.Phone else null,
                        onIconClick = if (homePhone != null) {
                            remember(onHomePhoneNumberCall, homePhone) { { onHomePhoneNumberCall(homePhone) } }
                        } else null,
                    )
                }

                PlatformSection(modifier = Modifier, title = clientViewData.sections.address.title) {
                    // The map is shown with editable set to false, so the change and remove
                    // handlers are no-op lambdas remembered once. Address-open requests with a
                    // null address are dropped rather than forwarded.
                    PlatformMapAddress(
                        viewData = clientViewData.sections.address.location,
                        editable = false,
                        onAddressOpen = { it?.let(onAddressOpen) },
                        onMapLocationOpen = onMapLocationOpen,
                        onChangeAddress = remember { {} },
                        onRemoveAddress = remember { {} }
                    )
                    PlatformSpacer()
                }

                PlatformSection(modifier = Modifier, title = clientViewData.sections.other.title) {
                    PlatformLabeledValue(
                        value = clientViewData.sections.other.notes.toLabeledValue()
                    )
                }

                PlatformSpacer()
            }

        }
    }
}

/**
 * Runs buildTelUri at once through an immediately invoked lambda, so the result is the same
 * nullable string that buildTelUri returns.
 */
fun TextFieldViewData.toTelUri() = main@{
    buildTelUri()
}.invoke()

fun TextFieldViewData.toMailtoUri() = main@{
    buildMailtoUri()
}.invoke()

fun TextFieldViewData.toSmsUri() = main@{
    buildSmsUri()
}.invoke()


// Prefixes the field's text with a URI scheme; blank text yields null.
private fun TextFieldViewData.buildTelUri() =
    this.text.takeIf(String::isNotBlank)?.let { "tel:$it" }

private fun TextFieldViewData.buildMailtoUri() =
    this.text.takeIf(String::isNotBlank)?.let { "mailto:$it" }

/**
 * Uses the smsto scheme, and inner spaces are kept as they are, so "555 1234" becomes "smsto:555
 * 1234".
 */
private fun TextFieldViewData.buildSmsUri() =
    this.text.takeIf(String::isNotBlank)?.let { "smsto:$it" }
