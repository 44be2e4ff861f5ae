/*
 * Draws a text label on a bordered Surface, with an optional leading and trailing icon. The
 * content lambda is built once and passed to one of two Surface calls, so the layout is the same
 * whether or not the chip reacts to taps. Only the presence of onClick picks the branch. The text,
 * the icons and the border all use color unless borderColor overrides it.
 */
package ui.components.core

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Chip drawn on a [Surface]; it is clickable only when [onClick] is set.
 */
@Composable
fun PlatformChip(
    modifier: Modifier = Modifier,
    text: String,
    shape: Shape = CircleShape,
    color: Color,
    fontSize: TextUnit = 14.sp,
    padding: PaddingValues = PaddingValues(),
    containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    borderColor: Color = color,
    leadingIcon: Painter? = null,
    trailingIcon: Painter? = null,
    onClick: (() -> Unit)? = null,
) {
    // The lambda is shared by both Surface branches. Its fixed 8dp by 2dp inset is applied before
    // the caller's padding, so the two add together.
    val insideContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 2.dp)
                .padding(padding),
            Arrangement.Start,
            Alignment.CenterVertically,
        ) {
            // Icons carry no content description and are tinted with the text color. The 6dp gap
            // sits on the side that faces the text.
            if (leadingIcon != null) {
                Icon(
                    painter = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 6.dp),
                    tint = color,
                )
            }
            // A weight with fill = false lets the text shrink to leave room for the icons when
            // width is limited, but it does not stretch into spare width.
            Text(
                text = text,
                modifier = Modifier.weight(1f, fill = false),
                color = color,
                fontSize = fontSize,
            )
            if (trailingIcon != null) {
                Icon(
                    painter = trailingIcon,
                    contentDescription = null,
                    modifier = Modifier.padding(start = 6.dp),
                    tint = color,
                )
            }
        }
    }

    val border = BorderStroke(1.dp, borderColor)
    // The clickable Surface overload is used only when a handler exists. It keeps Material's
    // minimum touch target, which can make the chip larger than its content.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            color = containerColor,
            border = border,
            content = insideContent,
        )
    } else {
        // No minimum interactive size for a chip that can't be clicked.
        CompositionLocalProvider(
            LocalMinimumInteractiveComponentSize provides Dp.Unspecified,
        ) {
            Surface(
                modifier = modifier,
                shape = shape,
                color = containerColor,
                border = border,
                content = insideContent,
            )
        }
    }
}
