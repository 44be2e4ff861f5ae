/*
 * Draws a full-width description line in the selectionTint colour, with 8dp above and 12dp below.
 * It uses the same 30dp horizontal inset as UserListSectionHeader, so the two align.
 */
package app.invite.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.asColor

@Composable
internal fun UserListSectionDescription(text: String) {
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .padding(bottom = 12.dp)
            .padding(horizontal = 30.dp),
        text = text,
        color = ColorPalette2.INSTANCE.selectionTint.asColor,
    )
}
