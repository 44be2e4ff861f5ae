/*
 * Draws one row of a selection list, with a divider above it, or draws nothing when the item is
 * null. In multi-select mode the row is a toggleable element with checkbox role and a trailing
 * Checkbox; otherwise it is a selectable row whose check icon appears when selected. A tap always
 * calls onSelected with the item key, so the caller owns the selection state and must feed the
 * updated item back in.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.model3.ListSelectionItemViewData
import theme.overlayColor

@Composable
fun PlatformListSelectionItem(
    item: ListSelectionItemViewData?,
    multiSelect: Boolean,
    onSelected: (String) -> Unit
) {
    item?.let { entry ->
        Divider(color = ColorPalette2.INSTANCE.textPrimary.asColor)
        // Both branches disable the row for alwaysSelected items, so such rows never fire
        // onSelected.
        val itemModifier = if (multiSelect) {
            // onValueChange ignores the new boolean; the caller must flip selected for the given
            // key.
            Modifier.toggleable(
                value = entry.selected,
                enabled = entry.alwaysSelected.not(),
                role = Role.Checkbox,
                onValueChange = {
                    onSelected(entry.itemKey)
                })
        } else {
            Modifier.selectable(
                selected = entry.selected,
                enabled = entry.alwaysSelected.not(),
                onClick = {
                    onSelected(entry.itemKey)
                })
        }
        // The description is copied to a local so the null check can smart-cast inside the lambda;
        // when it is null, supportingContent is null and the row has no second line.
        val description = entry.itemDescription
        ListItem({
            Text(
                entry.itemName,
                color = if (entry.alwaysSelected) MaterialTheme.colorScheme.overlayColor() else MaterialTheme.colorScheme.onSurface,
            )
        }, itemModifier.fillMaxWidth().padding(4.dp),
            supportingContent = if (description != null) {
                {
                    Text(
                        description,
                        Modifier.padding(
                            vertical = 4.dp),
                        color = if (entry.alwaysSelected) MaterialTheme.colorScheme.overlayColor()
                        else MaterialTheme.colorScheme.onSurface
                    )
                }
            } else null,
            trailingContent = {
                if (multiSelect) {
                    // Passing null as onCheckedChange makes the Checkbox display-only, so taps are
                    // handled once by the row's toggleable modifier.
                    Checkbox(entry.selected, null, enabled = entry.alwaysSelected.not())
                } else {
                    // The check icon animates in and out as selected changes.
                    AnimatedVisibility(entry.selected) {
                        Icon(Icons.Filled.Check, contentDescription = null)
                    }
                }
            },
        )
    }
}
