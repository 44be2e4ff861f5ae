/*
 * Fills a box with a colour, makes the whole box respond to taps, and places the content in an
 * inner box of a fixed height, pinned to the end edge and centred vertically.
 */
package ui.components.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun PlatformRowAction(
    modifier: Modifier = Modifier,
    height: Dp = Dp(40f),
    color: Color,
    onClick: () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier
            .background(color)
            .clickable(onClick = onClick)
    ) {
        // The padding is a fifth of the height on every side, so the default 40 dp height leaves 8
        // dp above and below, giving the content 24 dp of height.
        Box(
            modifier = Modifier
                .height(height)
                .padding(height / 5.0f)
                .align(Alignment.CenterEnd),
            content = content
        )
    }
}
