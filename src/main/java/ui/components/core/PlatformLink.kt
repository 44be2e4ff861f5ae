package ui.components.core

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.data2.ColorPalette2
import app.data2.asColor

/**
 * A text-only action (the project edit form's archive, unarchive and delete). Nothing shows while
 * text is null; a primary link is bold.
 */
@Composable
fun PlatformLink(
    text: String?,
    isPrimary: Boolean,
    tone: Color = ColorPalette2.INSTANCE.primaryBlue.asColor,
    onClick: () -> Unit
) {
    if (text == null) return
    TextButton(onClick = onClick) {
        Text(text = text, color = tone, fontWeight = if (isPrimary) FontWeight.Bold else FontWeight.Normal)
    }
}
