/*
 * Holds one reusable lazy-list item lambda that adds a thin full-width strip between list entries.
 */
package projects.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsProjectListScreen {
    /**
     * It fills the row width but is only 2 dp high, so it acts as a separator.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.fillMaxWidth().height(2.dp)
        )
    }
}
