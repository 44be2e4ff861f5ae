/*
 * Wraps caller content in an elevated card under an optional uppercase label. The outer column
 * adds small fixed margins and stacks the label above the card. The content lambda runs inside a
 * full-width, top-aligned column within that card.
 */
package ui.components.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ThemePaddings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment

@Composable
fun PlatformSection(
    modifier: Modifier,
    title: String?,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(
            start = 2.dp, top = 12.dp, end = 2.dp, bottom = 4.dp
        )
    ) {
        // A null title draws no label, so the card then sits directly under the outer column's 12
        // dp top padding.
        if (
            title != null
        ) {
            Text(

                text = title.uppercase(),
                style = MaterialTheme.typography.labelSmall,

                // Title lines up with the card content, offset by the theme padding
                modifier = Modifier.padding(start = ThemePaddings.defaultPadding() + 2.dp, top = 12.dp, bottom = 2.dp),
            )
        }

        ElevatedCard {
            // Content runs in this ColumnScope, so callers can use weight and align modifiers on
            // their children.
            Column(
                modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {
                content()
            }
        }
    }
}
