/*
 * A Surface sets the bar's size, colour and slight shadow, and a Column inside it lays out the
 * caller's ColumnScope content, so the caller's modifier shapes only the outer strip and never the
 * inner column.
 */
package ui.components.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ThemePaddings

/**
 * The scaffold's button bar: a full-width strip of ThemePaddings.bottom height, the room
 * PlatformScaffold leaves above its content, holding the given buttons centred.
 */
@Composable
fun PlatformBottomBar(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The fixed width and height are chained after the caller's modifier, so padding the caller
    // adds falls outside the strip.
    Surface(
        modifier = modifier.fillMaxWidth().height(ThemePaddings.bottom),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp
    ) {
        // Only horizontal padding is added here, and Arrangement.Center keeps stacked buttons in
        // the middle of the fixed height.
        Column(
            modifier = Modifier.padding(horizontal = ThemePaddings.padding),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}
