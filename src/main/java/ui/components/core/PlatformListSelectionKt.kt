/*
 * Shows a list of selectable rows in a modal dialog, under a header with a title, an optional
 * description and a divider. The lazy list's scroll state decides which row the dialog opens on
 * and drives the header's animated shadow. A tapped row goes straight to onSelected, and the
 * caller keeps the selection state that comes back in listData. In multi-select mode a Done button
 * closes the dialog through onDismiss.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.data2.ColorPalette2
import com.allator.probuild.R
import app.data2.ThemePaddings
import app.model3.ListSelectionItemViewData
import app.model3.ListSelectionViewData

@Composable
fun PlatformListSelection(
    listData: ListSelectionViewData?,
    isMultiSelect: Boolean,
    onSelected: (item: ListSelectionItemViewData) -> Unit,
    onDismiss: () -> Unit,
    dismissOnSelect: Boolean = true
) {

    // With no data nothing is composed, so no dialog appears and onDismiss is never called.
    if (listData == null) return

    // A back press or a tap outside closes the dialog only when dismissOnSelect is true. With
    // false those requests are ignored, and in multi-select mode only the Done button reaches
    // onDismiss.
    Dialog(
        onDismissRequest = { if (dismissOnSelect) onDismiss() }
    ) {

        //Scroll state relevant to shadows
        val scrollState = rememberLazyListState(
            initialFirstVisibleItemIndex = listData.items.indexOfFirst { it.selected }.coerceAtLeast(0)
        )

        // The header only casts a shadow once the list has been scrolled away from the top
        val shadowElevation by remember {
            // derivedStateOf makes readers recompose only when the result flips between zero and
            // the theme elevation, not on every scrolled pixel.
            derivedStateOf {
                if (scrollState.firstVisibleItemIndex == 0 && scrollState.firstVisibleItemScrollOffset == 0) 0.dp
                else ThemePaddings.elevation
            }
        }

        // Eases the shadow in and out rather than jumping between the two values.
        val animatedShadowElevation by animateDpAsState(shadowElevation, label = "")

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            shape = RoundedCornerShape(12.dp)
        ) {

            Column {

                Surface(shadowElevation = animatedShadowElevation) {
                    Column {

                        Text(
                            text = listData.title,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 24.dp)
                        )

                        // When the description is null its row is skipped, so the divider sits
                        // 12dp under the title.
                        if (listData.description != null) Text(
                            text = listData.description,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(start = 24.dp, top = 8.dp, end = 24.dp)
                        )

                        Divider(
                            modifier = Modifier.padding(top = 12.dp),
                            color = ColorPalette2.INSTANCE.surfaceLight.asColor.copy(alpha = .5F)
                        )
                    }
                }

                // The list opens on the first selected row, for example index 1 for rows [a, b
                // selected, c]. With nothing selected, indexOfFirst gives -1, which is clamped to
                // 0. weight(1f, false) keeps a short list at its own height and shrinks a long one
                // so the header and Done button stay visible.
                LazyColumn(
                    state = scrollState,
                    modifier = Modifier.fillMaxWidth().weight(1f, false)
                ) {

                    // Keys come from itemKey and must be unique, since Compose rejects duplicate
                    // keys in a lazy list.
                    items(listData.items, key = { it.itemKey }) { item ->
                        PlatformListSelectionItem(
                            item = item,
                            multiSelect = isMultiSelect,
                            onSelected = { onSelected(item) }
                        )
                    }

                }

                if (isMultiSelect) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp, vertical = 8.dp)
                    ) {
                        // Calls onDismiss whatever dismissOnSelect is set to.
                        PlatformTextButton(
                            text = stringResource(R.string.done),
                            onClick = onDismiss,
                            modifier = Modifier.align(Alignment.CenterEnd)
                        )
                    }
                }
            }
        }

    }

}
