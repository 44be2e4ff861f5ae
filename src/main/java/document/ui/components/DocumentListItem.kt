/*
 * Draws one document row as a column: a title and subtitle line, optional top and bottom labels,
 * then a row with up to two chips beside a footer text. Every input is nullable. Null title,
 * subtitle and footer render as empty text, so their slots and spacing stay in place. Null labels
 * and chips are left out entirely. A tap passes documentId to the caller's callback, and a row
 * without an id cannot be tapped.
 */
package document.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.data2.ColorPalette2
import app.data2.asColor
import app.model3.TextWithFallbackData
import ui.components.core.PlatformChip
import ui.components.core.PlatformTextWithFallback

/**
 * The callback takes a non-null String, so callers never need to handle a missing id.
 */
@Composable
fun DocumentListItem(
    documentId: String?,
    title: String?,
    subtitle: String?,
    topLabel: TextWithFallbackData?,
    bottomLabel: TextWithFallbackData?,
    firstChip: String?,
    secondChip: String?,
    footer: String?,
    onDocumentItemSelected: (String) -> Unit,
) {
    // clickable comes before padding, so the 12dp inset is inside the touch area. Clicks are
    // disabled when documentId is null, and the let guard keeps null out of
    // onDocumentItemSelected.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clickable(enabled = documentId != null) { documentId?.let(onDocumentItemSelected) }
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title has weight(1f), so it gets whatever width the subtitle leaves. The subtitle
        // stays at the trailing edge, and a long title wraps instead of pushing the subtitle out.
        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // First row
            Text(
                text = title ?: "",
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                style = MaterialTheme.typography.titleMedium,
            )
            // A null subtitle still takes up its 8dp start padding as empty text.
            Text(
                text = subtitle ?: "",
                modifier = Modifier.padding(start = 8.dp),
                fontSize = 14.sp,
            )
        }

        // Top label
        topLabel?.let { topLabel ->
            PlatformTextWithFallback(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .padding(vertical = 8.dp),
                viewData = topLabel
            )
        }

        // Bottom label
        bottomLabel?.let { bottomLabel ->
            PlatformTextWithFallback(
                modifier = Modifier.padding(horizontal = 4.dp),
                viewData = bottomLabel
            )
        }

        // Second row
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The FlowRow's weight takes the width the footer does not need. Chips that don't fit
            // on one line wrap onto the next line inside it.
            FlowRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
            ) {
                // Both chips share the hintGray text colour. Their border uses the same colour as
                // the container, so no separate outline shows.
                firstChip?.let { text ->
                    PlatformChip(
                        modifier = Modifier.padding(4.dp),
                        text = text,
                        color = ColorPalette2.INSTANCE.hintGray.asColor,
                        containerColor = ColorPalette2.INSTANCE.chipBackground.asColor,
                        borderColor = ColorPalette2.INSTANCE.chipBackground.asColor
                    )
                }
                // This chip is independent of the first one. When firstChip is null, it moves to
                // the start of the flow row.
                secondChip?.let { text ->
                    PlatformChip(
                        modifier = Modifier.padding(4.dp),
                        text = text,
                        color = ColorPalette2.INSTANCE.hintGray.asColor,
                        containerColor = ColorPalette2.INSTANCE.chipBackground.asColor,
                        borderColor = ColorPalette2.INSTANCE.chipBackground.asColor
                    )
                }
            }

            // The row centres the footer vertically against the chip area, so it stays in the
            // middle when the chips wrap onto several lines.
            Text(
                text = footer ?: "",
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .padding(bottom = 8.dp),
                fontSize = 18.sp,
            )
        }
    }
}
