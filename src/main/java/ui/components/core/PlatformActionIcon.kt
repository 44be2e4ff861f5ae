package ui.components.core

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.documents2.toDocumentAction
import app.model3.ActionViewData

@Composable
actual fun PlatformActionIcon(
    modifier: Modifier,
    viewData: ActionViewData,
    tint: Color,
    onActionSelected: (String) -> Unit
) {
    IconButton(onClick = {
        onActionSelected(viewData.actionKey)
    }, modifier) {
        Icon(viewData.toDocumentAction() ?: R.b_2.a(M.a_2.d_2.a), viewData.actionLabel, tint = tint)
    }
}
