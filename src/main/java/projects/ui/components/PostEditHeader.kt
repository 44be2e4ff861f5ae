/*
 * Draws the header of a post being edited: the author's avatar and name, with a chip under the
 * name showing the post's visibility. Tapping the avatar or the name reports the author's userId
 * through onPostUserSelected. Tapping the chip calls onPostVisibilitySelected with no argument, so
 * the caller decides how visibility is chosen. A null viewData draws nothing at all.
 */
package projects.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.asColor
import app.post.viewdata.PostHeaderViewData
import compose2.Avatar
import ui.components.core.PlatformChip

@Composable
fun PostEditHeader(
    viewData: PostHeaderViewData?,
    onPostUserSelected: (String) -> Unit,
    onPostVisibilitySelected: () -> Unit
) {
    // Returning early emits no layout, so the header takes no space until view data is available.
    if (viewData == null) {
        return
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Avatar(
            avatar = viewData.createdBy.avatar,
            onClick = { onPostUserSelected(viewData.createdBy.userId) },
            size = 48.dp
        )
        // Weight 1 lets the name column fill whatever width the 48 dp avatar leaves in the row.
        Column(modifier = Modifier.weight(1F).padding(bottom = 8.dp)) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .padding(end = 8.dp)
                    .clickable { onPostUserSelected(viewData.createdBy.userId) },
                text = viewData.createdBy.name
            )
            PlatformChip(
                modifier = Modifier
                    .padding(end = 12.dp),
                text = viewData.visibility,
                shape = RoundedCornerShape(6.dp),
                color = ColorPalette2.INSTANCE.hintGray.asColor,
                trailingIcon = rememberVectorPainter(Icons.Default.ArrowDropDown),
                onClick = onPostVisibilitySelected
            )
        }
    }

}
