package ui.components.list

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The post's message under its header (PostListItemContent); a post without one draws nothing.
 * PostListItemContent passes isSelectable as the inverse of its isCompact flag: only then can the
 * text be selected and copied.
 */
@Composable
fun PostListItemMessage(message: String?, isSelectable: Boolean) {
    if (message != null) {
        val text = @Composable {
            Text(
                text = message,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).padding(bottom = 8.dp),
            )
        }
        if (isSelectable) SelectionContainer { text() } else text()
    }
}
