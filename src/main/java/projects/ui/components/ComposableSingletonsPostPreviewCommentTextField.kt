/*
 * Holds two composable lambdas as object properties, so each lambda is created once and reused
 * wherever it is passed. One draws an add-photo icon over a faint gray circle, and the other draws
 * a send icon tinted with the palette's primary blue.
 */
package projects.ui.components

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import app.data2.ColorPalette2
import app.data2.asColor

object ComposableSingletonsPostPreviewCommentTextField {
    val previewTextFieldContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.AddAPhoto,
            contentDescription = null,
            modifier = Modifier.drawBehind {
                // The radius is half the shorter side, so the circle fits inside the icon bounds;
                // a 24×24 icon gets a radius of 12. The circle is centered by default, and alpha
                // 0.2 keeps it a pale backdrop.
                drawCircle(color = Color.Gray.copy(alpha = 0.2f), radius = size.minDimension / 2)
            },
        )
    }

    val previewTextFieldIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = null,
            tint = ColorPalette2.INSTANCE.primaryBlue.asColor,
        )
    }
}
