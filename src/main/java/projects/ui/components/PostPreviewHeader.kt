/*
 * Lays out a post's header as a row: a 48dp avatar, then a weighted box that stacks the name, the
 * visibility chip and the date, with the overflow menu overlaid in its top-end corner. The avatar
 * and the name report the author's id through one remembered lambda. Menu actions go straight to
 * the caller.
 */
package projects.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.shape.RoundedCornerShape
import app.data2.ColorPalette2
import app.data2.asColor
import app.model3.FileViewData
import app.model3.MenuViewData
import app.post.viewdata.PostHeaderViewData
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose2.Avatar
import ui.components.core.PlatformChip
import ui.components.core.PlatformOverflowMenu

/**
 * Header composable for a Post Preview.
 * Displays the user's avatar, name, visibility chip and post creation date.
 * Also provides a post overflow menu at the top end.
 */
@Composable
fun PostPreviewHeader(
    postHeader: PostHeaderViewData?,
    overflowMenu: MenuViewData,
    onPostUserSelected: (userId: String) -> Unit,
    onPostMenuActionSelected: (action: String) -> Unit,
){
    // A null header renders nothing at all, including the overflow menu.
    if(postHeader!=null){
        // Re-created only when the post author or the callback changes
        val onUserSelected: () -> Unit = remember(postHeader.createdBy.userId, onPostUserSelected) {
            {
                onPostUserSelected(postHeader.createdBy.userId)
            }
        }
        // Top alignment applies to the text box; only the avatar overrides it.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ){

            // Centred vertically on its own while the rest of the row keeps top alignment.
            // Tapping the avatar reports the author's id, just like tapping the name.
            Avatar(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                avatar = postHeader.createdBy.avatar,
                onClick = onUserSelected,
                size = 48.dp,
            )

            // weight(1f) gives the box all the width left after the avatar, so the text column and
            // the menu share that space and the menu ends up at the row's far end.
            Box(
                modifier = Modifier
                    .weight(1f)

            ){
                // The column is placed first and the menu after it inside the same Box, so the
                // menu is drawn over the column rather than beside it.
                Column{
                    // The name fills the width, so its 44dp end padding keeps the text and its
                    // click area out from under the overflow menu. The 8dp top padding lowers the
                    // name relative to the menu's top edge.
                    Text(
                        text = postHeader.createdBy.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                top = 8.dp,
                                end = 44.dp,
                            )
                            .clickable(
                                enabled = true,
                                onClick = onUserSelected,
                            )
                            ,
                    )

                    // Shows the visibility string on the palette's light surface colour with 6dp
                    // rounded corners. The 12dp end padding separates it from the box edge.
                    PlatformChip(
                        modifier = Modifier
                            .padding(
                                top = 4.dp,
                                end = 12.dp,
                            ),
                        text = postHeader.visibility,
                        shape = RoundedCornerShape(
                            size = 6.dp,
                        ),
                        color = ColorPalette2.INSTANCE.surfaceLight.asColor,
                    )

                    // A null formatted date becomes an empty string, so the Text is still composed
                    // and keeps its 4dp vertical padding.
                    Text(
                        text = postHeader.createdAtFormatted ?: "",
                        modifier = Modifier
                            .padding(
                                vertical = 4.dp,
                            )
                            ,
                        style = MaterialTheme.typography.bodySmall,
                    )

                }

                // Selected actions are passed to the caller unchanged as their action strings, and
                // nothing here filters them.
                PlatformOverflowMenu(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        ,
                    viewData = overflowMenu,
                    onActionSelected = onPostMenuActionSelected,
                )

            }

        }

    }

}
