/*
 * Renders one user row from nullable view data: an avatar, the name and phone number, then an
 * optional checkbox and an optional delete button. The row click and the delete button both report
 * only item.userKey through their callbacks. This composable never changes selection itself. It
 * only shows isSelected as an outline and, in multi-select mode, as a checked box, so the caller
 * must pass back updated data for the row to change.
 */
package app.invite.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.data2.ColorPalette2
import app.data2.asColor
import app.user.viewdata.UserListItemViewData
import compose2.Avatar
import ui.components.core.PlatformButton

@Composable
internal fun UserListItem(
    modifier: Modifier = Modifier,
    item: UserListItemViewData?,
    onUserRowSelected: (String) -> Unit,
    onUserDeleteSelected: (String) -> Unit,
) {
    // A null item emits no UI at all.
    if (item != null) {
        // Modifier order matters here. The 4dp padding and the 8dp horizontal padding come before
        // the clip, so the rounded 12dp click area is inset 12dp from each side. The last 4dp
        // padding then insets the content inside the outline.
        Row(
            modifier = modifier
                .padding(4.dp)
                .padding(horizontal = 8.dp)
                .clip(RoundedCornerShape(12.dp))
                .clickable(enabled = item.isEnabled) {
                    // Only the key is passed on, and clicks are ignored while isEnabled is false.
                    onUserRowSelected(item.userKey)
                }
                .let {
                    // Selected rows get an outline
                    if (item.isSelected) {
                        it.border(
                            2.dp,
                            ColorPalette2.INSTANCE.transparentOverlay.asColor,
                            RoundedCornerShape(8.dp),
                        )
                    } else {
                        it
                    }
                }
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Avatar(
                avatar = item.avatar,
                modifier = Modifier.padding(8.dp),
                size = 56.dp,
            )

            // weight(1f) gives the text all the width left after the 56dp avatar and any trailing
            // controls.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 12.dp),
            ) {
                Text(
                    text = item.name,
                    fontSize = 18.sp,
                    fontStyle = if (item.isNameItalicized) {
                        FontStyle.Italic
                    } else {
                        null
                    },
                )
                Text(
                    modifier = Modifier.padding(top = 4.dp),
                    text = item.phoneNumber,
                    color = ColorPalette2.INSTANCE.linkBlue.asColor,
                )
            }

            if (item.isMultiSelect) {
                // Because onCheckedChange is null, the box only mirrors isSelected, and taps on it
                // fall through to the row click instead.
                Checkbox(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    checked = item.isSelected,
                    enabled = item.isEnabled,
                    onCheckedChange = null,
                )
            }

            // The label text also acts as the visibility flag: with no text, no button is shown.
            item.deleteButtonText?.let {
                PlatformButton(
                    modifier = Modifier.padding(start = 12.dp, end = 4.dp),
                    text = it,
                    contentColor = ColorPalette2.INSTANCE.errorRed.asColor,
                    onClick = { onUserDeleteSelected(item.userKey) },
                )
            }
        }
    }
}
