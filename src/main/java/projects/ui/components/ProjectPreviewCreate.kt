/*
 * Draws a composer prompt row: a 48.dp avatar, the prompt text, optional take-photo and
 * select-photo action icons, and a more-options menu button. Nothing is drawn when data is null.
 * Selections go through onActionSelected, and the menu button goes through onMoreOptionsSelected,
 * so this composable holds no state of its own.
 */
package projects.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.post.viewdata.ProjectPreviewCreateViewData
import compose2.Avatar
import ui.components.core.PlatformActionIcon
import ui.components.core.PlatformSection

@Composable
fun ProjectPreviewCreate(
    data: ProjectPreviewCreateViewData?,
    onActionSelected: (String?) -> Unit,
    onMoreOptionsSelected: () -> Unit
) {
    if (data != null) {
        PlatformSection(Modifier, null) {
            // A tap on the row passes null instead of an action key. onActionSelected must therefore
            // accept null as well as the action keys passed by the icons below.
            Row(
                modifier = Modifier
                    .clickable { onActionSelected(null) },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Avatar(data.avatar, size = 48.dp)
                Text(
                    text = data.writeSomething,
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 8.dp)
                )
                // takePhotos and selectPhotos each add an icon only when non-null, in that order;
                // both share onActionSelected, so the callback must tell them apart by what it
                // receives.
                data.actions.takePhotos?.let {
                    PlatformActionIcon(Modifier, it, Color.DarkGray, onActionSelected)
                }
                data.actions.selectPhotos?.let {
                    PlatformActionIcon(Modifier, it, Color.DarkGray, onActionSelected)
                }
                // The icon's contentDescription reuses addMoreContentButtonText, which gives the
                // menu button its accessibility label.
                IconButton(onClick = { onMoreOptionsSelected() }) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = data.actions.addMoreContentButtonText,
                        tint = Color.DarkGray
                    )
                }
            }
        }
    }

}
