/*
 * Draws a Material 3 outlined button with an uppercased label, optional leading and trailing
 * icons, and one optional tint shared by border and content. With no tint, the border and content
 * colors come from the ColorPalette2 singleton. Content is laid out left to right as leading icon,
 * spacer, label, spacer, trailing icon, and each spacer appears only with its icon.
 */
package ui.components.core

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.data2.ColorPalette2
import app.data2.ThemePaddings
import app.data2.asColor
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.foundation.layout.Spacer

@Composable
fun PlatformOutlineButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
    color: Color? = null,
    leadingIcon: Painter? = null,
    trailingIcon: Painter? = null
) {
    val colors = ColorPalette2.INSTANCE

    // A given color tints both the 1dp border and the label and icons; otherwise the border uses
    // surfaceLight and the content uses primaryBlue.
    val borderColor = color ?: colors.surfaceLight.asColor
    val contentColor = color ?: colors.primaryBlue.asColor


    // With a trailing icon, padding becomes 24dp start, 16dp end and 12dp top and bottom; without
    // one, the Material default padding is used.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.defaultMinSize(minWidth = ThemePaddings.buttonMinWidth),
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = contentColor),
        border = BorderStroke(1.dp, borderColor),
        contentPadding = if(trailingIcon != null)
            PaddingValues(
                start = 24.dp,
                top = 12.dp,
                end = 16.dp,
                bottom = 12.dp,
            ) else
            ButtonDefaults.ContentPadding

    ) {
        // The spacer sits inside the let, so no icon gap is left before the label when leadingIcon
        // is null.
        leadingIcon?.let {
            Icon(
                painter = it,
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize)
            )
            Spacer(Modifier.size(ButtonDefaults.IconSpacing))
        }
        // The label is always uppercased, so "save" shows as "SAVE".
        Text(text.uppercase())
        trailingIcon?.let {
            Spacer(Modifier.size(ButtonDefaults.IconSpacing))
            Icon(
                painter = it,
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize)
            )
        }
    }
}
