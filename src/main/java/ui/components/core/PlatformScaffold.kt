package ui.components.core

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.b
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

@Composable
fun PlatformScaffold(
    title: String?,
    showContent: Boolean,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    navigationIcon: (@Composable ColumnScope.() -> Unit)? = null,
    bottomBar: (@Composable ColumnScope.() -> Unit)? = null,
    snackbar: (@Composable () -> Unit)? = null,
    containerColor: Color = MaterialTheme.colorScheme.a(),
    content: @Composable (PaddingValues) -> Unit
) {
    // The same scroll behavior feeds the nestedScroll modifier and the top bar's scrollBehavior,
    // so scrolling the content reaches the bar.
    val scaffoldState = TopAppBarDefaults.a()
    val promptNavigator = LocalPaletteHolder.current
    val modifier = Modifier.nestedScroll(scaffoldState.nestedScrollConnection)
    Scaffold(
        modifier = modifier,
        topBar = {
            PlatformTopAppBarSolid(
                title = title,
                navigationIcon = navigationIcon,
                scrollBehavior = scaffoldState,
                onBack = {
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
                    // The Scaffold's top inset sets both the content offset and where the bottom
                    // bar is placed, so both stay in step.
                    val d = padding.calculateTopPadding()
                    // leave room for the bottom bar, which is drawn below the top padding
                    val contentPadding = if (bottomBar != null) {
                        // Side padding is dropped and the top grows by ThemePaddings.bottom. For
                        // example, a 64.dp inset with a 56.dp ThemePaddings.bottom gives 120.dp.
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
                        maxWidth = ThemePaddings.maxWidth
                    ) {
                        content.invoke(contentPadding)
                    }
                    // The bar is emitted after the content, so it draws over it inside the
                    // Crossfade box.
                    Column(
                        Modifier,
                        verticalArrangement = Arrangement.g(),
                        horizontalAlignment = Alignment.k()
                    )
                    {
                        if (bottomBar != null) {
                            PlatformBottomBar(Modifier.b(0.dp, d), bottomBar)
                        }
                    }
                } else {
                    // While showContent is false, the loader takes the content's place and
                    // Crossfade animates between the two.
                    showLoader(true)
                }
            }
        }
    )
    BottomSheetMenu()
    // System back does the same as the top bar's onBack, so change both together.
    BackHandler { promptNavigator.markAllVisible() }
}
