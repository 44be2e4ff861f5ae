/*
 * Draws a bold, full-width section title over the theme background colour. The background is
 * applied before the padding, so it fills the 24dp top, 8dp bottom and 30dp horizontal padding as
 * well as the text itself.
 */
package app.invite.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun UserListSectionHeader(text: String) {
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colors.background)
            .padding(top = 24.dp)
            .padding(bottom = 8.dp)
            .padding(horizontal = 30.dp),
        text = text,
        fontWeight = FontWeight.Bold,
    )
}
