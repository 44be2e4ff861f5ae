/*
 * Caps composable content at a given width in dp. When more room is available, it centers a box of
 * that width and places the content inside it. When the room is at most that width, the content is
 * laid out directly in the full-width box.
 */
package ui.components.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PlatformMaxWidthBox(maxWidth: Float, content: @Composable (BoxScope.() -> Unit)) {
    // Supplies the incoming maxWidth constraint; the parameter of the same name shadows it, hence
    // the labelled access below.
    BoxWithConstraints {
        Box(Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart) {
            // Limit the content width only when more space than maxWidth is available
            if (this@BoxWithConstraints.maxWidth > maxWidth.dp) {
                // E.g. maxWidth 600 with 900dp available gives a 600dp box centered with 150dp on
                // each side.
                Box (
                    modifier = Modifier.width(maxWidth.dp).align(Alignment.TopCenter),
                    contentAlignment = Alignment.TopStart,
                ) { content() }
            } else
                content()
        }
    }
}
