/*
 * Builds a Material 3 top app bar with a back arrow, a crossfading title and optional trailing
 * actions, plus two preset variants. Both presets call PlatformTopAppBar, which draws an optional
 * brush behind the bar and sets its container color on top, so a transparent container lets the
 * brush show through.
 */
package ui.components.core

import app.data2.asColor
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import app.data2.ColorPalette2

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlatformTopAppBar(
    modifier: Modifier = Modifier,
    label: String?,
    content: (@Composable RowScope.() -> Unit)? = null,
    colors: TopAppBarScrollBehavior?,
    onNavigateBack: () -> Unit,
    background: Brush?,
    containerColor: Color,
    contentColor: Color
) {
    // A null brush adds no extra layer. The brush goes on the TopAppBar's own modifier, not on the
    // outer Box, so it covers only the bar's area.
    val backgroundModifier = if (background != null) {
        Modifier.background(background)
    } else {
        Modifier
    }
    // Null actions become an empty lambda because TopAppBar's actions slot needs a non-null
    // composable.
    val contentComposable: (@Composable RowScope.() -> Unit) = content ?: {}
    // The arguments are positional: container, scrolled container, navigation icon, title and
    // action colors. The bar therefore keeps one color when scrolled, and all its content uses
    // contentColor.
    val scaffoldColors = TopAppBarDefaults.topAppBarColors(
        containerColor,
        containerColor,
        contentColor,
        contentColor,
        contentColor
    )
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Crossfade animates each label change, and a null label renders as empty text. The
        // parameter named colors is passed on as scrollBehavior.
        TopAppBar(
            title = { Crossfade(targetState = label, label = "") { title -> Text(text = title.orEmpty()) } },
            modifier = backgroundModifier,
            navigationIcon = {
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            },
            actions = contentComposable,
            colors = scaffoldColors,
            scrollBehavior = colors
        )
    }
}
/**
 * Uses a fixed primary-blue container with onPrimary content and no background brush.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlatformTopAppBarSolid(
    modifier: Modifier = Modifier,
    label: String?,
    content: (@Composable RowScope.() -> Unit)? = null,
    colors: TopAppBarScrollBehavior? = null,
    onNavigateBack: () -> Unit
) { PlatformTopAppBar(modifier, label, content, colors, onNavigateBack, null, ColorPalette2.INSTANCE.primaryBlue.asColor, MaterialTheme.colorScheme.onPrimary) }
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlatformTopAppBarTransparent(
    modifier: Modifier = Modifier,
    label: String?,
    colors: TopAppBarScrollBehavior? = null,
    onNavigateBack: () -> Unit
) {
    // Fades from black at the top edge to transparent below. It is drawn behind a transparent
    // container with white content.
    val gradient = Brush.verticalGradient(
        listOf(
            Color.Black,
            Color.Transparent
        )
    )
    PlatformTopAppBar(modifier, label, null, colors, onNavigateBack, gradient, Color.Transparent, Color.White)
}
