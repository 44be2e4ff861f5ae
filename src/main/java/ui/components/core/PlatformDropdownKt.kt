/*
 * Shows a dropdown as a read-only outlined text field holding the selected option's name, and
 * opens a single-choice list when the field is pressed. Presses reach the field's shared
 * interaction source, which drives an effect that sets the local showList flag and scrolls the
 * field into view. While showList is true, the options are mapped into list items for
 * PlatformListSelection. Choosing an item closes the list, reports its key and clears focus, and
 * dismissing the list closes it and clears focus.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.FocusChain
import app.data2.LocalLayoutMetrics
import app.data2.ThemePaddings
import app.model3.DropdownViewData
import app.model3.ListSelectionItemViewData
import app.model3.ListSelectionViewData

/**
 * Renders a selection dropdown with associated label and error message.
 *
 * @param dropdown           data and configuration
 * @param onSelected         function to invoke when a selection is made from the control
 * @param link               supplies the [FocusRequester] attached to the field
 */
@Composable
fun PlatformDropdown(
    dropdown: DropdownViewData?,
    onSelected: (String) -> Unit,
    link: FocusChain.Link? = null,
) {
    // A null dropdown composes nothing, so no state is remembered and no field or list appears.
    val data = dropdown ?: return

    // The focus manager is read during composition so the list callbacks, which run later, can
    // clear focus from the field after the list closes.
    val focusManager = LocalFocusManager.current

    // while the field is pressed, bring it into view; the effect restarts when the key changes
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // A read-only text field has no click callback, so the same source is passed to the field
    // below and its press state is observed here instead.
    val buttonInteractionSource = remember { MutableInteractionSource() }
    val isButtonPressed by buttonInteractionSource.collectIsPressedAsState()
    val bringIntoViewKey = LocalLayoutMetrics.getLocalMetrics().current
    // Open state lives only in this composable, not in DropdownViewData, so the caller is never
    // told when the list opens.
    var showList by remember { mutableStateOf(false) }
    LaunchedEffect(isButtonPressed, bringIntoViewKey) {
        // Only the pressed edge acts: on release the effect relaunches with false and does
        // nothing, so showList stays true until a list callback resets it.
        if (isButtonPressed) {
            showList = true
            // bringIntoView suspends inside the effect's coroutine, so a change of either key
            // cancels a scroll that is still running.
            bringIntoViewRequester.bringIntoView()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(0.dp, 0.dp, 0.dp, 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider(
            thickness = 1.dp,
            color = ColorPalette2.INSTANCE.transparentOverlay.asColor
        )
        // read-only field: no soft keyboard, no visible selection
        CompositionLocalProvider(
            LocalTextInputService provides null,
            LocalTextSelectionColors provides TextSelectionColors(Color.Transparent, Color.Transparent)
        ) {
            // The value is rebuilt from selectedOption on every recomposition, with an empty
            // string when nothing is selected, so ignoring onValueChange leaves the field showing
            // only what the data says. Supporting text appears whenever error is non-null, but
            // isError needs it non-empty: an error of "" shows an empty line without error
            // colouring. With no link requester, the field falls back to FocusRequester.Default.
            OutlinedTextField(
                value = TextFieldValue(data.selectedOption?.name ?: ""),
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(ThemePaddings.medium, 4.dp)
                    .bringIntoViewRequester(bringIntoViewRequester)
                    .focusRequester(link?.current?.invoke() ?: FocusRequester.Default),
                enabled = !data.disabled,
                readOnly = true,
                label = { Text(data.label) },
                trailingIcon = if (!data.disabled) {
                    { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) }
                } else null,
                supportingText = data.error?.let { error -> { Text(error) } },
                isError = !data.error.isNullOrEmpty(),
                interactionSource = buttonInteractionSource,
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = Color.Transparent,
                    errorCursorColor = Color.Transparent
                )
            )
        }
    }
    // A press of the field opens the list; it stays open until an option is chosen or it is dismissed.
    if (showList) {
        // Items are marked selected by comparing keys, so every option whose key matches the
        // selected option's key shows as selected. onSelected hides the list before passing
        // itemKey to the caller, then clears focus.
        PlatformListSelection(
            listData = ListSelectionViewData(
                title = data.label,
                description = null,
                items = data.options.map { n ->
                    ListSelectionItemViewData(
                        itemKey = n.key,
                        itemName = n.name,
                        itemDescription = n.details,
                        selected = n.key == data.selectedOption?.key,
                        alwaysSelected = false
                    )
                }
            ),
            isMultiSelect = false,
            onSelected = {
                showList = false
                onSelected(it.itemKey)
                focusManager.clearFocus()
            },
            onDismiss = {
                showList = false
                focusManager.clearFocus()
            }
        )
    }
}
