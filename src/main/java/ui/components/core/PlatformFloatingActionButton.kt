package ui.components.core

import app.data2.asColor
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.data2.ColorPalette2

/**
 * Extended floating action button with a text label. While disabled it is drawn in the surface
 * colour and a press does nothing.
 */
@Composable
fun platformFloatingActionButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    ExtendedFloatingActionButton(
        onClick = { if (enabled) onClick() },
        containerColor = if (enabled) ColorPalette2.INSTANCE.primaryBlue.asColor else ColorPalette2.INSTANCE.surfaceLight.asColor,
        contentColor = Color.White
    ) {
        Text(text = text)
    }
}
