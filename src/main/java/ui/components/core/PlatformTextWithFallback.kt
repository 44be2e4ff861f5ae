/*
 * Renders a Text from a TextWithFallbackData, cut to maxLines with an ellipsis. It prefers the
 * text, then the fallback, then an empty string.
 */
package ui.components.core

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import app.model3.TextWithFallbackData

/**
 * [Text] that shows the text of [viewData], or else its fallback in another font style.
 */
@Composable
fun PlatformTextWithFallback(
    modifier: Modifier = Modifier,
    viewData: TextWithFallbackData,
    style: TextStyle? = null,
    fontSize: TextUnit = TextUnit.Unspecified,
    color: Color = Color.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
) {
    // A null style means the ambient LocalTextStyle is used. An explicit fontSize or color still
    // overrides it.
    val resolvedStyle = style ?: LocalTextStyle.current
    val s = viewData.text ?: viewData.fallback ?: ""
    Text(
        text = s,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = when (viewData.text) {
            // The italic choice depends only on text. A fallback is shown italic, and so is the
            // empty string when both values are null. A present text is shown normal.
            null -> FontStyle.Italic
            else -> FontStyle.Normal
        },
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        style = resolvedStyle,
    )
}
