/*
 * Shows an outlined button that opens a modal menu through the current focus target and reports
 * the key of the chosen action. A click sets a saveable flag, and the effect keyed on that flag
 * suspends in showMenu until the menu closes.
 */
package ui.components.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import app.data2.FocusTargetHolder
import app.data2.ModalMenuHost
import app.model3.MenuViewData

@Composable
fun PlatformButtonMenu(
    text: String,
    actions: MenuViewData?,
    onActionSelected: (String) -> Unit
) {
    // The as cast throws ClassCastException if the current target is not a ModalMenuHost.
    val focusTarget = FocusTargetHolder.getFocusTarget().current as ModalMenuHost
    var menuExpanded by rememberSaveable { mutableStateOf(false) }

    // Shows the modal menu once the button was pressed and reports the chosen action
    LaunchedEffect(menuExpanded, actions) {
        // If actions is null, the flag stays true, and the menu opens as soon as actions arrive
        // and restart the effect.
        if (menuExpanded && actions != null) {
            val selectedAction = focusTarget.showMenu(actions)
            // A null result, such as a dismissed menu, reports nothing.
            selectedAction?.let { action ->
                onActionSelected(action.actionKey)
            }
            // Resetting the flag lets the next click change the key and relaunch the effect.
            menuExpanded = false
        }
    }

    PlatformOutlineButton(
        text = text,
        onClick = { menuExpanded = true },
        trailingIcon = rememberVectorPainter(Icons.Default.ArrowDropDown)
    )
}
