/*
 * Draws a Material3 button with 6dp rounded corners, colors given by the caller, an uppercase
 * label and an optional leading icon tinted to match the label. The second composable calls the
 * first with fixed colors and no icon, so only its text and click handler can be set.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.ThemePaddings

@Composable
fun PlatformButton(
    modifier: Modifier = Modifier,
    text: String,
    icon: ImageVector? = null,
    containerColor: Color = ColorPalette2.INSTANCE.primaryBlue.asColor,
    contentColor: Color = Color.White,
    onClick: () -> Unit
) {
    // The caller's modifier comes first and the minimum width is chained after it, so the minimum
    // only applies when nothing earlier has already set a minimum width.
    Button(
        onClick = onClick,
        modifier = modifier.defaultMinSize(minWidth = ThemePaddings.paddingSmall),
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor
        ),
    ) {
        // When icon is null, neither the icon nor the spacer is added, so the label sits alone.
        if (icon != null) {
            // The content description is null because the label already names the action, and the
            // tint uses contentColor so the icon matches the text.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize),
                tint = contentColor
            )
            Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
        }
        // The label is uppercased whatever case the caller passes.
        Text(
            text = text.uppercase()
        )
    }
}

@Composable
fun PlatformRedButton(
    text: String,
    onClick: () -> Unit
) {
    // This uses the default modifier and no icon, with the palette's textSecondary as the fill.
    PlatformButton(
        text = text,
        onClick = onClick,
        containerColor = ColorPalette2.INSTANCE.textSecondary.asColor,
        contentColor = Color.White
    )
}
