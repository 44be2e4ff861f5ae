/*
 * Renders a floating action button that opens a menu, either when pressed or on its own when
 * autoOpen is set, and reports the picked action. Openness lives in a saveable Boolean state.
 * Setting it to true restarts the second effect, which suspends on the holder's showMenu, then
 * calls onDismiss and sets the state back to false.
 */
package ui.components.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import app.data2.FocusTargetHolder
import app.model3.ActionViewData
import app.model3.MenuViewData

@Composable
fun PlatformFloatingActionButtonMenu(
    text: String,
    enabled: Boolean,
    menu: MenuViewData?,
    onActionSelected: (ActionViewData) -> Unit,
    autoOpen: Boolean = false,
    onDismiss: () -> Unit = {}
) {
    val holder = FocusTargetHolder.getFocusTarget().current
    val dropDownVisible = rememberSaveable { createVisibleState() }
    // Keyed on autoOpen and menu, so it reruns when either changes; a null menu never opens
    // automatically.
    LaunchedEffect(autoOpen, menu) {
        if (autoOpen && menu != null) {
            setMenuVisible(dropDownVisible, true)
        }
    }
    val isMenuVisible = getMenuVisible(dropDownVisible)
    // While the menu is open, show it and pass the picked action back
    LaunchedEffect(isMenuVisible, menu) {
        // Re-reads the state rather than the captured value, and returns while leaving the state
        // untouched when the menu is null or hidden.
        val target = menu.takeIf { getMenuVisible(dropDownVisible) } ?: return@LaunchedEffect
        holder.showMenu(target)?.also { action ->
            onActionSelected(action)
        }
        // Runs whether or not an action came back, and before the reset, so onDismiss sees the
        // menu as still open.
        onDismiss()
        setMenuVisible(dropDownVisible, false)
    }
    platformFloatingActionButton(text,enabled) {
        openMenu(dropDownVisible)
    }
}

private fun createVisibleState() = mutableStateOf(false)

private fun getMenuVisible(remember: MutableState<Boolean>) = remember.value

private fun setMenuVisible(dropDownVisible: MutableState<Boolean>, value: Boolean) {
    dropDownVisible.value = value
}

private fun openMenu(dropDownVisible: MutableState<Boolean>) {
    setMenuVisible(dropDownVisible, true)
}
