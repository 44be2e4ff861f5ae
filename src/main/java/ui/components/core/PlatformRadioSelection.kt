/*
 * Draws a vertical list of radio choices, one row per entry in viewData, and passes the key of a
 * tapped row to onSelected. No selection state is held here: each row shows it.isSelected as
 * given, so the caller must supply an updated list for the mark to move. The rows sit in a
 * selectable group, so accessibility services treat them as one set of options.
 */
package ui.components.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import radio.RadioSelectionViewData

/**
 * Draws nothing when viewData is empty, and rows with the same key each report that same key.
 */
@Composable
fun PlatformRadioSelection(
    viewData: List<RadioSelectionViewData>,
    onSelected: (key: String) -> Unit
) {
    Column(modifier = Modifier.selectableGroup(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        viewData.forEach {
            // Because selectable comes before padding, the whole row reacts to taps, including its
            // 16 dp side and 12 dp vertical padding. heightIn keeps each row at least 64 dp tall
            // even when its text is short.
            Row(
                Modifier
                    .heightIn(min = 64.dp)
                    .fillMaxWidth()
                    .selectable(
                        selected = it.isSelected,
                        onClick = {
                            onSelected(it.key)
                        },
                        role = Role.RadioButton
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole row handles the click, so the button itself has none
                RadioButton(
                    selected = it.isSelected,
                    onClick = null,
                )
                Column(
                    modifier = Modifier.padding(start = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The name is cut off with an ellipsis after three lines, and it is shown in
                    // italics only when name.isItalic is set.
                    Text(
                        text = it.name.text,
                        fontStyle = if (it.name.isItalic) { FontStyle.Italic } else FontStyle.Normal,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                    )
                    // The description is drawn at a smaller 12 sp and limited to two lines, and it
                    // is drawn for every entry.
                    Text(
                        text = it.description.text,
                        fontSize = 12.sp,
                        fontStyle = if (it.description.isItalic) { FontStyle.Italic } else FontStyle.Normal,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            }
        }
    }
}
