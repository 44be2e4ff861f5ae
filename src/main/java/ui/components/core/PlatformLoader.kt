/*
 * Shows a 48 dp circular progress spinner centered in a padded box that fills either all available
 * space or only the width, depending on fullScreen.
 */
package ui.components.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ThemePaddings

@Composable
fun PlatformLoader(fullScreen: Boolean) {
    // Width-only mode leaves the height to the content: the spinner's 48 dp plus top and bottom
    // padding of twice the theme default.
    val modifier = if (fullScreen) {
        Modifier.fillMaxSize()
    } else {
        Modifier.fillMaxWidth()
    }
    Box(
        modifier = modifier.padding(ThemePaddings.defaultPadding() * 2)
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp).align(Alignment.Center)
        )
    }
}
