package ui.components.core

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.documents2.toDocumentAction
import app.model3.ActionViewData

@Composable
fun PlatformActionIcon(
    modifier: Modifier,
    viewData: ActionViewData,
    tint: Color,
    onActionSelected: (String) -> Unit
) {
    IconButton(onClick = {
        onActionSelected(viewData.actionKey)
    }, modifier) {
        Icon(viewData.toDocumentAction() ?: Icons.Rounded.Add, viewData.actionLabel, tint = tint)
    }
}
