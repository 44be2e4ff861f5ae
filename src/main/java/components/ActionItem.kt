package components

import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.documents2.toDocumentAction
import app.model3.ActionViewData

/**
 * One row of an action menu: the action's icon, when its key names one, and its label, drawn in
 * the error colour for destructive actions. A tap on the row calls onClick.
 */
@Composable
fun ActionItem(action: ActionViewData, onClick: () -> Unit) {
    val icon = action.toDocumentAction()
    ListItem(
        headlineContent = {
            Text(
                text = action.actionLabel,
                color = if (action.isDestructive) MaterialTheme.colorScheme.error else Color.Unspecified
            )
        },
        leadingContent = icon?.let { { Icon(it, contentDescription = null) } },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
