/*
 * Provides a set of composition locals around app content, then applies AppTheme fixed to light
 * mode with dynamic color off. A navigator built from the fragment, a size state and a
 * ModalMenuHost are each remembered once and passed down with the image loader through
 * CompositionLocalProvider. toRgb splits a Compose color into ColorViewData's red, green and blue
 * channels.
 */
package app.data2

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.fragment.app.Fragment
import app.model3.ColorViewData
import coil.ImageLoader

@Composable
fun ProbuildTheme(
    fragment: Fragment?,
    imageLoader: ImageLoader?,
    content: @Composable () -> Unit
) {
    val navigator = remember { FragmentPromptNavigator(fragment) }
    val screenDimensions = remember { mutableStateOf(ScreenDimensions()) }
    val layoutMetrics = remember { ModalMenuHost() }

    // onSizeChanged writes the Box's pixel size into state. The provided value is read from that
    // state, so a resize recomposes and passes the new size down. Before the first layout pass the
    // value is ScreenDimensions' default of 0 × 0.
    Box(
        modifier = Modifier.onSizeChanged { newSize ->
            screenDimensions.value = ScreenDimensions(newSize.width, newSize.height)
        }
    ) {
        CompositionLocalProvider(
            LocalPaletteHolder.getLocalPalette() provides navigator,
            provides(FocusLocals.getFocusLocal(), imageLoader),
            LocalLayoutMetrics.getLocalMetrics() provides screenDimensions.value,
            FocusTargetHolder.getFocusTarget() provides layoutMetrics
        ) {

            AppTheme(
                darkTheme = false,
                dynamicColor = false,
                content = content
            )
        }
    }
}

/**
 * Alpha is dropped. For example, 0x80FF8000 gives red 255, green 128 and blue 0.
 */
fun toRgb(color: Color) = color.toArgb().run {
    ColorViewData(
        red = AndroidColor.red(this),
        green = AndroidColor.green(this),
        blue = AndroidColor.blue(this)
    )
}
