package ui.components.core

import D.RoundedCornerShape
import T.ButtonDefaults
import T.Icon
import T.OutlinedButton
import T.Text
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.data2.ColorPalette
import app.data2.ThemePaddings
import c1.dp
import r0.Color
import s.BorderStroke
import w0.Painter
import x.Spacer

@Composable
fun PlatformOutlineButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
    color: Color? = null,
    leadingIcon: Painter? = null,
    trailingIcon: Painter? = null
) {
    val colors = ColorPalette

    // A caller-given color tints both border and content; without one, they take two different
    // palette colors.
    val borderColor = color ?: colors.surfaceLight
    val contentColor = color ?: colors.primaryBlue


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
        leadingIcon?.let {
            // Icons have no description, so the text alone labels the button.
            Icon(
                painter = it,
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize)
            )
            Spacer(Modifier.size(ButtonDefaults.IconSpacing))
        }
        // The label is always shown uppercased, whatever case is passed.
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
