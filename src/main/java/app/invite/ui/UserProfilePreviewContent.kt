/*
 * Shows a scrollable preview of a user profile: a centred avatar and name, an optional grid of
 * action buttons, then a section with the phone number and role. The composable keeps no state of
 * its own beyond the scroll position. Each tap is passed to a caller-supplied callback, using
 * values read from viewData when the tap happens. Buttons are built only for the actions whose
 * labels are present and are laid out columnCount per row.
 */
package app.invite.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import app.data2.ColorPalette2
import app.data2.asColor
import app.data2.ThemePaddings
import app.location.Coordinate
import app.model3.FileViewData
import app.model3.LabeledValueViewData
import app.user.viewdata.UserProfileViewData
import com.allator.probuild.R
import compose2.Avatar
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformLabeledValue

/**
 * columnCount must be positive, because chunked throws for a size of zero or less.
 */
@Composable
fun UserProfilePreviewContent(
    contentPadding: PaddingValues,
    viewData: UserProfileViewData,
    onAvatarSelected: (FileViewData?) -> Unit,
    onTimesheetsSelected: (String, String) -> Unit,
    onLocationSelected: (Coordinate?) -> Unit,
    onCallSelected: (String) -> Unit,
    onMessageSelected: () -> Unit,
    onResendInviteSelected: () -> Unit,
    columnCount: Int = 2,
) {
    // Padding is applied before verticalScroll, so contentPadding surrounds the scrolling viewport
    // rather than scrolling with the content.
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PlatformSpacer(2)

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // portrait.file may be null, which is why onAvatarSelected takes a nullable
            // FileViewData.
            Avatar(avatar = viewData.portrait, onClick = { onAvatarSelected(viewData.portrait.file) })

            Text(text = viewData.name, fontSize = 26.sp)

            // Each action label in viewData.actions is optional, and listOfNotNull drops the
            // absent ones. The remaining buttons keep this fixed order: call, message, timesheets,
            // location, resend invite. Each Triple holds the label, its icon and the click
            // handler.
            val actionButtons = listOfNotNull(
                viewData.actions.call?.let {
                    Triple(it, painterResource(R.drawable.call), {
                        // The call button can appear even when there is no phone number. In that
                        // case tapping it does nothing, rather than passing a null number on.
                        val phone = viewData.phoneNumber
                        if (phone != null) onCallSelected(phone)
                    })
                },
                viewData.actions.message?.let {
                    Triple(it, painterResource(R.drawable.message), { onMessageSelected() })
                },
                viewData.actions.timesheets?.let {
                    Triple(it, painterResource(R.drawable.timer_new), {
                        // The from and to strings from viewData are passed through unchanged, in
                        // that order.
                        onTimesheetsSelected(viewData.from, viewData.to)
                    })
                },
                viewData.actions.location?.let {
                    Triple(it, painterResource(R.drawable.location), { onLocationSelected(viewData.currentLocation) })
                },
                viewData.actions.resendInvite?.let {
                    Triple(it, painterResource(R.drawable.resend_invite), { onResendInviteSelected() })
                },
            )

            // When no action labels are present, the whole button section is skipped rather than
            // drawn empty.
            if (actionButtons.isNotEmpty()) {
                // With five actions and columnCount 2, chunked produces rows of 2, 2 and 1. The
                // last row gets one spacer, so its single button stays half the width of the
                // section.
                PlatformSection(Modifier, null) {
                    // Rows of [columnCount] buttons each.
                    actionButtons.chunked(columnCount).forEach { rowActions ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // The label is also used as the icon's content description, so screen
                            // readers announce the same text that is shown.
                            rowActions.forEach { (text, iconPainter, onClick) ->
                                TextButton(
                                    modifier = Modifier.weight(1f),
                                    onClick = onClick,
                                    colors = ButtonDefaults.textButtonColors(
                                        contentColor = ColorPalette2.INSTANCE.primaryBlue.asColor,
                                    ),
                                ) {
                                    Image(
                                        iconPainter,
                                        text,
                                        Modifier.padding(start = 8.dp),
                                        colorFilter = ColorFilter.tint(ColorPalette2.INSTANCE.primaryBlue.asColor),
                                    )
                                    Text(
                                        text = text,
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(start = ThemePaddings.medium),
                                    )
                                }
                            }
                            // Fill a short row with spacers so every button keeps the same width.
                            repeat(columnCount - rowActions.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            }
        }

        PlatformSpacer()

        PlatformSection(Modifier, null) {
            // The call icon and its handler appear only when a phone number exists. Otherwise both
            // icon and onIconClick are null, and the value is shown without an action.
            PlatformLabeledValue(
                value = LabeledValueViewData(viewData.phoneNumberLabel, viewData.phoneNumber),
                icon = if (viewData.phoneNumber != null) Icons.Filled.Call else null,
                onIconClick = viewData.phoneNumber?.let { { onCallSelected(it) } },
            )
            PlatformLabeledValue(value = viewData.role)
        }

        // Adds space at the bottom equal to twice the medium theme padding, so the last section
        // does not sit flush against the end of the scroll area.
        Spacer(Modifier.height(ThemePaddings.medium * 2))
    }
}
