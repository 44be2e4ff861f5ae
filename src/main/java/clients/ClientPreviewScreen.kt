package clients

import M.a_2
import Q.f_2
import Q.h_2
import Q.j_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.SnackbarHostState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Arrangement
import ui.components.core.PlatformLabeledValue
import ui.components.core.PlatformMapAddress
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import platform.Scaffold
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
    // The body renders only when clientViewData is non-null. With null data, the scaffold shows no
    // content.
    val isShowContent = clientViewData != null
    Scaffold(
        title = clientViewData?.title,
        isLoading = isShowContent,
        snackbarHostState = snackbarHostState,
        optional = clientViewData?.actions?.editButtonText?.let {
            {
                PlatformOutlineButton(text = it, onClick = onEditSelected)
            }
        }
    ) { contentPadding ->


        if (clientViewData != null) {
            // Each URI is null for blank text. Otherwise it is the text as is, untrimmed and
            // unencoded, so "555 0100" gives "mailto:555 0100".
            val email = clientViewData.sections.contact.email.toMailtoUri()
            val mobilePhone = clientViewData.sections.contact.mobile.toTelUri()
            // Both URIs come from the same mobile field, so the call and text actions are always
            // shown together or not at all.
            val mobileText = clientViewData.sections.contact.mobile.toSmsUri()
            val homePhone = clientViewData.sections.contact.home.toTelUri()
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                PlatformSpacer()

                PlatformSection(title = clientViewData.sections.contact.title) {
                    PlatformLabeledValue(
                        data = clientViewData.sections.contact.name.toLabeledValue()
                    )
                    PlatformLabeledValue(
                        data = clientViewData.sections.contact.email.toLabeledValue(),
                        icon = if (email != null) f_2.a(a_2.c_2.a) else null,
                        onValueClick = if (email != null) {
                            // Keying on both the callback and the URI keeps the same lambda across
                            // recompositions and rebuilds it only when either one changes.
                            remember(onEmailCompose, email) { { onEmailCompose(email) } }
                        } else null
                    )
                    // Mobile row: primary action calls, secondary action texts
                    PlatformLabeledValue(
                        data = clientViewData.sections.contact.mobile.toLabeledValue(),
                        icon = if (mobilePhone != null) h_2.a(a_2.c_2.a) else null,
                        onValueClick = if (mobilePhone != null) {
                            remember(onMobilePhoneNumberCall, mobilePhone) { { onMobilePhoneNumberCall(mobilePhone) } }
                        } else null,
                        secondaryIcon = if (mobileText != null) j_2.a(a_2.c_2.a) else null,
                        onSecondaryValueClick = if (mobileText != null) {
                            remember(onMobilePhoneNumberText, mobileText) { { onMobilePhoneNumberText(mobileText) } }
                        } else null,
                    )
                    PlatformLabeledValue(
                        data = clientViewData.sections.contact.home.toLabeledValue(),
                        icon = if (homePhone != null) h_2.a(a_2.c_2.a) else null,
                        onValueClick = if (homePhone != null) {
                            remember(onHomePhoneNumberCall, homePhone) { { onHomePhoneNumberCall(homePhone) } }
                        } else null,
                    )
                }

                PlatformSection(title = clientViewData.sections.actions.title) {
                    PlatformMapAddress(
                        address = clientViewData.sections.actions.address,
                        isEditable = false,
                        onOpeningAddress = onAddressOpen,
                        onOpeningMapLocation = onMapLocationOpen,
                        onAddressLabelClicked = remember { {} },
                        onMapLabelClicked = remember { {} }
                    )
                    PlatformSpacer()
                }

                PlatformSection(title = clientViewData.sections.footer.title) {
                    PlatformLabeledValue(
                        data = clientViewData.sections.footer.text.toLabeledValue()
                    )
                }

                PlatformSpacer()
            }

        }
    }
}

/**
 * Returns null when the text is blank. Callers treat null as "no action", so the row then shows
 * neither an icon nor a click handler.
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
 * The "smsto:" scheme follows the same blank-to-null rule as the other builders.
 */
private fun TextFieldViewData.buildSmsUri() =
    this.text.takeIf(String::isNotBlank)?.let { "smsto:$it" }
