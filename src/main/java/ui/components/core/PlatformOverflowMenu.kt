/*
 * Draws a three-dot icon button that opens a modal menu through a `ModalMenuHost` and reports the
 * chosen action's key. A tap stores `viewData` into `menuData`, and a `LaunchedEffect` keyed on
 * that state suspends on `showMenu` until the menu returns. Afterwards the effect resets
 * `menuData` to null, so the next tap changes the key again and reopens the menu.
 */
package ui.components.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.data2.FocusTargetHolder
import app.data2.ModalMenuHost
import app.model3.MenuViewData

@Composable
fun PlatformOverflowMenu(
    modifier: Modifier = Modifier,
    viewData: MenuViewData,
    onActionSelected: (String) -> Unit,
    iconColor: Color = Color.Gray
) {
    val modalMenuHost: ModalMenuHost = FocusTargetHolder.getFocusTarget().current
    var menuData by remember { mutableStateOf<MenuViewData?>(null) }
    // A null result from `showMenu` skips the callback, but the reset to null still runs.
    LaunchedEffect(key1 = menuData) {
        menuData?.let { menu ->
            modalMenuHost.showMenu(menu)?.let { action ->
                onActionSelected(action.actionKey)
            }
            // Without this reset, a second tap would set the same `viewData`, leave the key
            // unchanged and not reopen the menu.
            menuData = null
        }
    }
    IconButton(
        modifier = modifier,
        onClick = remember(viewData) {
            { menuData = viewData }
        }
    ) {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = viewData.title,
            tint = iconColor
        )
    }
}
