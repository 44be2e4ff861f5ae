/*
 * Draws a text button with its label upper-cased and tinted with the shared palette's teal accent,
 * passing the caller's modifier and click action straight to TextButton.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.data2.ColorPalette2

@Composable
fun PlatformTextButton(modifier: Modifier = Modifier, text: String, onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.textButtonColors(
            contentColor = ColorPalette2.INSTANCE.accentTeal.asColor
        ),
        content = {
            Text(text.uppercase())
        }
    )
}
