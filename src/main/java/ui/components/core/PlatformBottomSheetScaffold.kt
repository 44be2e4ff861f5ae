/*
 * Builds a screen whose visible body is a standard bottom sheet, with a transparent top bar and an
 * optional overlay composed after it. The caller's sheetState feeds the scaffold state and is read
 * again by the back logic and the overlay's visibility, so all three follow one sheet. System back
 * and the top bar's back action share one handler: the first press raises an unexpanded sheet, and
 * a press on an expanded sheet clears the stack and navigates back.
 */
package ui.components.core

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.data2.LocalPaletteHolder
import kotlinx.coroutines.launch
import dialogs.BottomSheetMenu

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlatformBottomSheetScaffold(
    sheetState: SheetState = rememberStandardBottomSheetState(),
    title: String?,
    isLoading: Boolean,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    sheetTonalElevation: Dp = BottomSheetDefaults.Elevation,
    sheetShadowElevation: Dp = BottomSheetDefaults.Elevation,
    overlay: (@Composable () -> Unit)? = null,
    color: Color = MaterialTheme.colorScheme.background,
    content: @Composable (PaddingValues) -> Unit
) {
    // The navigator is used only by the back handler, to clear the stack and go back.
    val navigator = LocalPaletteHolder.getLocalPalette().current
    val scaffoldState = rememberBottomSheetScaffoldState(sheetState, snackbarHostState)
    // The scope is needed because expand() suspends and cannot run inside the plain back lambda.
    val scope = rememberCoroutineScope()

    // Acts on the sheet while it is not expanded, otherwise navigates back
    val onBack = remember {
        {
            // For example, a sheet that is PartiallyExpanded or Hidden is expanded by one press,
            // and only the next press leaves the screen.
            if (sheetState.currentValue != SheetValue.Expanded) {
                scope.launch {
                    sheetState.expand()
                }
            } else {
                navigator.clearAndNavigateBack()
            }
        }
    }

    // With no drag handle, top bar or body, the sheet content is everything this scaffold shows.
    BottomSheetScaffold(
        sheetContent = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopCenter
            ) {
                Crossfade(
                    targetState = isLoading,
                    label = ""
                ) { loading ->
                    if (loading) {
                        // Content gets zero padding, so it must handle its own insets.
                        content(PaddingValues())
                    } else {
                        PlatformLoader(true)
                    }
                }
            }
        },
        scaffoldState = scaffoldState,
        sheetContainerColor = color,
        sheetTonalElevation = sheetTonalElevation,
        sheetShadowElevation = sheetShadowElevation,
        sheetDragHandle = null,
        topBar = null,
        content = {}
    )

    // Reusing onBack makes the top bar's back arrow act like the system back key.
    PlatformTopAppBarTransparent(
        label = title,
        onNavigateBack = remember { { onBack() } }
    )

    // The overlay is composed only when supplied, inset by 16dp in the bottom-end corner.
    if (overlay != null) {
        Box(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            contentAlignment = Alignment.BottomEnd
        ) {
            // Shown while the sheet is expanded or moving towards expanded
            AnimatedVisibility(
                visible = sheetState.currentValue == SheetValue.Expanded ||
                    sheetState.targetValue == SheetValue.Expanded
            ) {
                overlay()
            }
        }
    }

    BottomSheetMenu()

    // While composed, this intercepts system back presses.
    BackHandler(onBack = remember { { onBack() } })
}
