/*
 * Shows the focus target's current menu as a modal bottom sheet, tied to the palette holder's
 * prompt state by a per-composition UUID. The first effect registers or unregisters the prompt and
 * shows or hides the sheet as the menu appears or goes away. The second effect watches the prompt
 * status: when it turns true, it hides the prompt and calls resume() on the menu data. The third
 * effect keeps a copy of the last menu so the sheet can finish hiding. Choosing an action calls
 * resumeWith(action), and dismissing the sheet calls resume().
 */
package dialogs

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.data2.FocusTargetHolder
import app.data2.LocalPaletteHolder
import app.data2.ThemePaddings
import app.model3.MenuViewData
import components.ActionItem
import ui.components.core.PlatformSpacer
import java.util.UUID

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetMenu() {
  val promptNavigator = LocalPaletteHolder.getLocalPalette().current
  val dialogSource = FocusTargetHolder.getFocusTarget().current
  // Passing true skips the half-expanded state, so show() opens the sheet fully.
  val sheetState = rememberModalBottomSheetState(true)
  val promptId = remember { UUID.randomUUID().toString() }

  // Keeps the last shown menu so the sheet can finish hiding after the menu is cleared
  val copyState = remember { mutableStateOf<MenuViewData?>(null) }
  val menu = dialogSource.getMenuData()?.getMenu()
  // This is keyed on menu, so it is rebuilt whenever the menu changes, and while menu is null it
  // falls back to the saved copy.
  val displayedMenu = remember(menu) { derivedStateOf { menu ?: copyState.value } }


  LaunchedEffect(
    promptId,
    menu
  ) {
    promptNavigator.updatePrompt(promptId, menu != null)
    if (menu == null) {
      sheetState.hide()
    } else {
      sheetState.show()
    }
  }
  val promptOpen = promptNavigator.getStatus(promptId).value
  LaunchedEffect(promptId, promptOpen) {
    if (promptOpen) {
      promptNavigator.hide(promptId)
      dialogSource.getMenuData()?.resume()
    }
  }

  // The copy is cleared only after currentValue reaches Hidden. When the menu becomes null, hide()
  // plays its animation over the old content, and only then does the sheet leave composition.
  LaunchedEffect(menu, copyState.value, sheetState.currentValue) {
    if (menu != null) {
      copyState.value = menu
    } else if (copyState.value != null && sheetState.currentValue == SheetValue.Hidden) {
      copyState.value = null
    }
  }


  displayedMenu.value?.let { menu ->
    ModalBottomSheet(
      onDismissRequest = {
        dialogSource.getMenuData()?.resume()
      },
      sheetState = sheetState
    ) {
      Text(
        text = menu.title,
        modifier = Modifier.padding(ThemePaddings.sheetTitle).align(Alignment.CenterHorizontally),
        style = MaterialTheme.typography.titleLarge
      )
      menu.actions.forEach { action ->
        ActionItem(
          action = action,
          onClick = {
            dialogSource.getMenuData()?.resumeWith(action)
          }
        )
      }
      PlatformSpacer()

    }
  }
}
