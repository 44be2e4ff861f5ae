package app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A button over a list that scrolls it to a place (the post detail's "jump to comments"); shown
 * only while visible is true, with its text.
 */
@Composable
fun ScrollToOverlayButton(
    modifier: Modifier = Modifier,
    visible: Boolean,
    text: String?,
    onClick: () -> Unit
) {
    AnimatedVisibility(visible = visible && text != null, modifier = modifier) {
        Button(onClick = onClick, modifier = Modifier.padding(8.dp)) {
            Text(text = text ?: "")
        }
    }
}
