/*
 * Shows a project's status as a button that opens a selection list, or as a read-only uppercase
 * chip when the status is disabled. A local expanded flag controls the list. Picking an item
 * reports its key through onProjectStatusChanged and closes the list.
 */
package projects.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.documents2.toColorLong
import app.model3.ColorViewData
import app.model3.DropdownViewData
import app.model3.ListSelectionItemViewData
import app.model3.ListSelectionViewData
import ui.components.core.PlatformChip
import ui.components.core.PlatformListSelection
import ui.components.core.PlatformOutlineButton

@Composable
fun ProjectStatusSelector(
    modifier: Modifier = Modifier,
    projectStatus: DropdownViewData,
    color: ColorViewData?,
    onProjectStatusChanged: (String) -> Unit,
) {
    // Falls back to a library default color when the status has none
    val bgColor = remember(color) {
        // The color is remembered per value, so the conversion reruns only when color changes.
        color.let { it?.toColorLong() ?: Color.LightGray }
    }
    // It uses remember rather than rememberSaveable, so it starts closed again after the
    // composable leaves composition or its host is recreated.
    var expanded by remember { mutableStateOf(false) }
    // Only this branch can set expanded. If no option is selected, both branches show empty text.
    if (!projectStatus.disabled) {
        PlatformOutlineButton(
            modifier = modifier,
            text = projectStatus.selectedOption?.name ?: "",
            onClick = { expanded = true },
            color = bgColor,
            trailingIcon = rememberVectorPainter(Icons.Default.ArrowDropDown),
        )
    } else {
        // A disabled status is shown read-only as a chip
        PlatformChip(
            modifier = modifier,
            text = projectStatus.selectedOption?.name?.uppercase() ?: "",
            shape = RoundedCornerShape(6.dp),
            color = Color.White,
            containerColor = bgColor,
            padding = PaddingValues(8.dp)
        )
    }
    // Rechecking disabled keeps the list closed if the status becomes disabled while expanded is
    // still true.
    if (!projectStatus.disabled && expanded) {
        // Each option becomes an item flagged as selected when its key equals the selected
        // option's key. For example, with options A, B and C and B selected, only B is flagged;
        // with no selection, none is.
        val listSelection = ListSelectionViewData(
            projectStatus.label,
            null,
            projectStatus.options.map { option ->
                ListSelectionItemViewData(
                    option.key,
                    option.name,
                    option.details,
                    option.key == projectStatus.selectedOption?.key,
                    false,
                )
            },
        )
        // Selecting and dismissing both reset expanded, so the list closes either way. On
        // selection, the callback runs before the reset.
        PlatformListSelection(
            listSelection,
            false,
            onSelected = { item ->
                onProjectStatusChanged.invoke(item.itemKey)
                expanded = false
            },
            onDismiss = { expanded = false }
        )
    }
}
