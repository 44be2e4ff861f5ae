/*
 * Lays out an avatar editor: a 96dp avatar with an add indicator over it, then a centered row of
 * optional add and remove buttons. Each button's text both labels it and decides whether it
 * appears. The indicator is always drawn, and it falls back to an empty content description when
 * addButtonText is null. The indicator and the add button both call onAvatarAdd, and tapping the
 * avatar hands the current avatar to onAvatarSelected.
 */
package app.invite.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model3.AvatarViewData
import compose2.Avatar
import compose2.IconIndicator
import ui.components.core.PlatformButton
import ui.components.core.PlatformOutlineButton
import app.data2.ThemePaddings

@Composable
internal fun UserProfileEditAvatar(
    avatar: AvatarViewData,
    addButtonText: String?,
    removeButtonText: String?,
    onAvatarSelected: (AvatarViewData) -> Unit,
    onAvatarAdd: () -> Unit,
    onAvatarRemove: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            contentAlignment = Alignment.Center,
        ) {
            Avatar(
                avatar = avatar,
                size = 96.dp,
                onClick = { onAvatarSelected(avatar) },
            )
            // The Box centers the indicator, and the offset then moves it 12dp right and 12dp down
            // so it sits toward the avatar's lower right.
            IconIndicator(
                modifier = Modifier.offset(12.dp, 12.dp),
                imageVector = Icons.Filled.Add,
                contentDescription = addButtonText.orEmpty(),
                onClick = onAvatarAdd,
            )
        }
        Row(
            modifier = Modifier
                .padding(vertical = ThemePaddings.contentTop)
                .align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.Center,
        ) {
            addButtonText?.let {
                PlatformButton(
                    text = it,
                    onClick = onAvatarAdd,
                )
            }
            removeButtonText?.let {
                // The spacer sits inside the remove branch, so the 8dp gap appears only when the
                // remove button does.
                Spacer(modifier = Modifier.width(8.dp))
                PlatformOutlineButton(
                    text = it,
                    onClick = onAvatarRemove,
                )
            }
        }
    }
}
