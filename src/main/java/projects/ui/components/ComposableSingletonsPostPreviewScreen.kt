/*
 * Holds one reusable lazy-list item lambda that inserts a fixed 20 dp vertical gap.
 */
package projects.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsPostPreviewScreen {
    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.dp))
    }
}
