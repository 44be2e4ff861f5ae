package ui.components.list

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import ui.components.core.PlatformRowAction
import compose2.CircularProgressFileIcon
import app.data2.ColorPalette2
import app.data2.asColor
import app.post.viewdata.PostAttachmentFileViewData

/**
 * Renders one outlined card per attachment, with open, share, save-copy and delete routed to the
 * caller's callbacks; the card itself holds only each card's menu-open flag.
 */
@Composable
fun PostListItemFiles(
    files: List<PostAttachmentFileViewData>?,
    canDelete: Boolean,
    onPostFileDelete: (String) -> Unit,
    onPostFileOpen: (PostAttachmentFileViewData) -> Unit,
    onPostFileShare: (PostAttachmentFileViewData) -> Unit,
    onPostFileSaveCopy: (PostAttachmentFileViewData) -> Unit,
) {
    // A null or empty list returns before the Column, so no padding or empty space is emitted for
    // posts without files.
    if (files.isNullOrEmpty()) return
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .padding(bottom = 8.dp)
    ) {
        // The remembered menuOpen is created inside the loop, so each card gets its own flag, tied
        // to its position in the iteration; opening one card's menu leaves the others closed.
        files.forEach { file ->
            var menuOpen: Boolean by remember { mutableStateOf(false) }
            // Tapping anywhere on the card opens the file; the overflow and delete actions inside
            // handle their own clicks instead.
            OutlinedCard(
                onClick = { onPostFileOpen(file) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                border = BorderStroke(1.dp, ColorPalette2.INSTANCE.surfaceLight.asColor),
            ) {
                // IntrinsicSize.Min sizes the row to its tallest child, which gives the
                // fillMaxHeight action buttons a bounded height so they stretch to match the text
                // column.
                Row(
                    modifier = Modifier
                        .height(IntrinsicSize.Min)
                ) {
                    // The progress ring shows only when isDownloading is exactly true; any null in
                    // the file or progress chain gives false, and progress itself may be passed as
                    // null.
                    CircularProgressFileIcon(
                        modifier = Modifier
                            .padding(12.dp)
                            .align(Alignment.CenterVertically),
                        fileExtension = file.extension,
                        showProgress = (file.file?.progress?.isDownloading == true),
                        progress = file.file?.progress?.progress?.toFloat(),
                        progressIcon = rememberVectorPainter(Icons.Filled.InsertDriveFile),
                    )
                    // weight(1f) gives the name and size column all width left after the icon and
                    // action buttons, so a long name cannot push the actions out of the row.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(vertical = 12.dp)
                            .padding(end = 12.dp)
                    ) {
                        // Name and size are shown as supplied by the view data, with no formatting
                        // here.
                        Text(
                            text = file.name,
                            modifier = Modifier.padding(bottom = 6.dp),
                            color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                        )
                        Text(
                            text = file.size,
                            color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                        )
                    }

                    // Overflow action: toggles the share / save-copy menu
                        PlatformRowAction(
                            modifier = Modifier.fillMaxHeight(),
                            color = Color.White.copy(alpha = 0.2f),
                            onClick = { menuOpen = !menuOpen },
                        ) {
                            // The empty contentDescription leaves the icon without a spoken label.
                            Image(
                                imageVector = Icons.Filled.MoreVert,
                                contentDescription = "",
                                colorFilter = ColorFilter.tint(Color.LightGray),
                            )
                            // Declared inside the action's content so the menu is anchored to the
                            // overflow button; tapping outside or pressing back sets the flag to
                            // false.
                            DropdownMenu(
                                expanded = menuOpen,
                                onDismissRequest = { menuOpen = false }
                            ) {
                                // Each item closes the menu before calling its callback, so the
                                // menu is already dismissed when the callback runs.
                                DropdownMenuItem(
                                    text = { Text(file.actionShareText) },
                                    onClick = { menuOpen = false; onPostFileShare(file) },
                                )
                                DropdownMenuItem(
                                    text = { Text(file.actionSaveCopyText) },
                                    onClick = { menuOpen = false; onPostFileSaveCopy(file) },
                                )
                            }
                        }
                    // Visibility comes from the file's own isDeleteButtonVisible flag; the
                    // canDelete parameter is not read here.
                    if (file.isDeleteButtonVisible) {
                        // Only the attachmentKey string is passed on delete, unlike the other
                        // callbacks, which receive the whole view data object.
                        PlatformRowAction(
                            modifier = Modifier.fillMaxHeight(),
                            height = 44.dp,
                            color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                            onClick = { onPostFileDelete(file.attachmentKey) },
                        ) {
                            // Tinted white to stand out against this action's primaryBlue
                            // background.
                            Image(
                                imageVector = Icons.Filled.Delete,
                                contentDescription = "",
                                colorFilter = ColorFilter.tint(Color.White),
                            )
                        }
                    }
                }
            }
        }
    }
}
