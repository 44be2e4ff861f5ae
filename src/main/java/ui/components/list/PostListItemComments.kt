/*
 * Draws the comment controls under a post in a list. The first part is a tappable row that shows
 * the comment count text in red, with a now-typing badge beside it when there is one. Below it is
 * a full-width tappable area holding a divider and the create-comment label. Each callback is only
 * passed on as a click handler, and nothing is drawn when item is null.
 */
package ui.components.list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.asColor
import app.post.viewdata.PostListItemViewData
import androidx.compose.material3.Text
import androidx.compose.material3.HorizontalDivider

@Composable
fun PostListItemComments(
    item: PostListItemViewData?,
    onPostPreviewViewCommentsSelected: () -> Unit,
    onPostPreviewCreateCommentsSelected: () -> Unit
) {
    // A null item draws nothing, so neither callback can fire.
    if (item != null) {
        // The view-comments row appears only when commentCount is non-null (no comments gives null).
        item.commentCount
            ?.let { buttonText ->
                Row(
                    modifier = with(Modifier) {
                        // clickable comes before fillMaxWidth, so taps anywhere across the
                        // full-width row open the comments, not only taps on the text.
                        clickable(
                            onClick = onPostPreviewViewCommentsSelected,
                        )
                            .fillMaxWidth()
                    },
                    verticalAlignment = Alignment.Top
                ) {

                    Text(
                        text = buttonText,
                        color = ColorPalette2.INSTANCE.errorRed.asColor,
                        modifier = with(Modifier) {
                            padding(12.dp)
                        }
                    )
                    // The badge is drawn only when nowTypingText is non-null. It centres itself
                    // vertically even though the row aligns its children to the top.
                    item.nowTypingText?.let { nowTyping ->
                        Text(
                            text = nowTyping,
                            color = Color.White,
                            modifier = Modifier
                                .background(ColorPalette2.INSTANCE.primaryDark.asColor, RoundedCornerShape(12.dp))
                                .padding(8.dp, 2.dp)
                                .align(Alignment.CenterVertically)
                        )
                    }
                }
            }
        // This create-comment area is drawn for every non-null item, whether or not the count row
        // above it appears.
        Box(
            modifier = with(Modifier) {
                clickable(
                    onClick = onPostPreviewCreateCommentsSelected,
                )
                    .fillMaxWidth()
            }
        ) {
            // Box stacks its children, so the divider sits along the top edge and the label is
            // centred over the same area.
            HorizontalDivider(
                color = ColorPalette2.INSTANCE.surfaceLight.asColor.copy(alpha = 0.6f)
            )
            Text(
                text = item.commentButtonText,
                modifier = Modifier.padding(12.dp).align(Alignment.Center)
            )
        }
    }
}
