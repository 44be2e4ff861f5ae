/*
 * Wraps a Material 3 Scaffold with a pinned top bar, a snackbar host and an optional bottom bar,
 * and crossfades between the caller's content and a loader depending on showContent. The top bar's
 * back action and the system back handler both call markAllVisible on the value read from
 * LocalPaletteHolder. When a bottom bar is given, the content padding is rebuilt so the content
 * starts below that bar, and the bar is drawn offset by the scaffold's top padding. A
 * BottomSheetMenu is composed after the scaffold.
 */
package ui.components.core

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import app.data2.LocalPaletteHolder
import app.data2.ThemePaddings
import dialogs.BottomSheetMenu

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlatformScaffold(
    title: String?,
    showContent: Boolean,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    navigationIcon: (@Composable RowScope.() -> Unit)? = null,
    bottomBar: (@Composable ColumnScope.() -> Unit)? = null,
    snackbar: (@Composable () -> Unit)? = null,
    containerColor: Color = MaterialTheme.colorScheme.background,
    content: @Composable (PaddingValues) -> Unit
) {
    // The same pinned scroll behavior is used twice: its nested scroll connection goes on the
    // scaffold modifier, and the object itself is passed as the top bar's colors argument.
    val scaffoldState = TopAppBarDefaults.pinnedScrollBehavior()
    val promptNavigator = LocalPaletteHolder.getLocalPalette().current
    val modifier = Modifier.nestedScroll(scaffoldState.nestedScrollConnection)
    Scaffold(
        modifier = modifier,
        topBar = {
            PlatformTopAppBarSolid(
                label = title,
                content = navigationIcon,
                colors = scaffoldState,
                onNavigateBack = {
                    promptNavigator.markAllVisible()
                }
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
        floatingActionButton = snackbar ?: {},
        containerColor = containerColor,
        content = { padding ->
            Crossfade(targetState = showContent) { show ->
                if (show) {
                    val d = padding.calculateTopPadding()
                    // leave room for the bottom bar, which is drawn below the top padding
                    val contentPadding = if (bottomBar != null) {
                        // For example, with a scaffold top padding of 64.dp the content's top
                        // padding becomes ThemePaddings.bottom + 64.dp, the horizontal padding is
                        // zero, and the scaffold's bottom padding is kept.
                        PaddingValues(
                            start = 0.dp,
                            top = ThemePaddings.bottom + d,
                            end = 0.dp,
                            bottom = padding.calculateBottomPadding()
                        )
                    } else {
                        padding
                    }
                    PlatformMaxWidthBox(
                        maxWidth = ThemePaddings.maxWidth.value
                    ) {
                        content.invoke(contentPadding)
                    }
                    Column(
                        Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    )
                    {
                        if (bottomBar != null) {
                            // The bar is offset by the top padding so it sits just below the top
                            // app bar rather than under it.
                            PlatformBottomBar(Modifier.offset(0.dp, d), bottomBar)
                        }
                    }
                } else {
                    PlatformLoader(true)
                }
            }
        }
    )
    BottomSheetMenu()
    // System back does the same as the top bar's back action, so both paths call markAllVisible.
    BackHandler { promptNavigator.markAllVisible() }
}
