/*
 * Holds one shared composable lambda that takes padding and draws nothing.
 */
package ui.components.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

private object BottomSheetScaffoldSingletons {
    val bottomSheetContent: @Composable (PaddingValues) -> Unit = {}
}
