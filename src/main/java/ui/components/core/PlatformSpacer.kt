package ui.components.core

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.data2.ThemePaddings

/**
 * Empty space of the theme padding times weight. With a padding of 16.dp, weight 3 gives 48.dp.
 */
@Composable
fun PlatformSpacer(weight: Int = 1) {
    Spacer(Modifier.size(ThemePaddings.padding * weight))
}
