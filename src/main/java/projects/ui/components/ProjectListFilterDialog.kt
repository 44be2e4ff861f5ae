/*
 * Shows a filter dialog for a project list, built from a view-data object and drawn only once that
 * object exists. The dialog has two sections: a single-choice segmented row and a multi-select
 * list. Each tap is passed to the caller as a string key through a callback. The dialog keeps no
 * selection state of its own, so highlights change only when the caller supplies new view data.
 * The confirm button calls onDone, the dismiss button calls onClearFilter, and tapping outside
 * calls onDismiss.
 */
package projects.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.asColor
import app.post.viewdata.ProjectListFilterViewData
import ui.components.core.PlatformButton
import ui.components.core.PlatformListSelectionItem
import ui.components.core.PlatformTextButton

@Composable
fun ProjectListFilterDialog(
    viewData: ProjectListFilterViewData?,
    onStateChange: (String) -> Unit,
    onStatusChange: (String) -> Unit,
    onClearFilter: () -> Unit,
    onDone: () -> Unit,
    onDismiss: () -> Unit
) {
    // A null viewData draws nothing, so callers open and close the dialog by setting or clearing
    // this value.
    if (viewData == null) return

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PlatformButton(
                text = viewData.doneButtonText,
                onClick = onDone
            )
        },
        dismissButton = {
            PlatformTextButton(
                text = viewData.clearButtonText,
                onClick = onClearFilter
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
            ) {
                Column {
                    ListHeading(
                        title = viewData.stateSectionTitle,
                        subtitle = null
                    )

                    SingleChoiceSegmentedButtonRow(
                        modifier = Modifier
                            .fillMaxHeight()
                            .padding(top = 8.dp)
                    ) {
                        // A segment is highlighted when its position equals selectedButtonIndex,
                        // and an index outside the list highlights none. A tap reports the
                        // option's identifier, not its position. itemShape rounds only the outer
                        // ends: with three buttons, index 0 is rounded on the left, index 2 on the
                        // right, and index 1 stays square.
                        viewData.state.buttons.forEachIndexed { index, option ->
                            SegmentedButton(
                                selected = index == viewData.state.selectedButtonIndex,
                                onClick = { onStateChange(option.identifier) },
                                shape = SegmentedButtonDefaults.itemShape(
                                    index = index,
                                    count = viewData.state.buttons.size
                                ),
                                label = { Text(option.display) }
                            )
                        }
                    }

                    // Unlike the state heading, this heading takes its subtitle from the view
                    // data, so it may or may not show one.
                    ListHeading(
                        title = viewData.status.title,
                        subtitle = viewData.status.description
                    )

                    // A row's checked look comes from the item itself, and a tap only reports its
                    // itemKey for the caller to toggle.
                    viewData.status.items.forEach { filter ->
                        PlatformListSelectionItem(
                            item = filter,
                            multiSelect = true,
                            onSelected = { onStatusChange(filter.itemKey) }
                        )
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.surface
    )
}

/**
 * Draws a padded title, an optional smaller subtitle and a divider. A null subtitle skips its Text
 * entirely, so no empty gap is left.
 */
@Composable
private fun ListHeading(
    title: String,
    subtitle: String?
) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
        style = MaterialTheme.typography.titleMedium
    )

    subtitle?.let {
        Text(
            text = it,
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
            style = MaterialTheme.typography.bodySmall
        )
    }

    // The divider uses the palette's light surface colour at half opacity.
    HorizontalDivider(
        modifier = Modifier.padding(top = 12.dp),
        color = ColorPalette2.INSTANCE.surfaceLight.asColor.copy(alpha = 0.5f)
    )
}
