/*
 * Draws the attachments of a post as a column of outlined cards, one per item. Each card can show
 * a deleted-document notice and a document summary handed to DocumentListItem, both optional, with
 * a delete action on the right when the item allows it. The function keeps no state: it only reads
 * the list and forwards taps to the two callbacks, passing the attachment key to the delete
 * callback and handing the open callback to DocumentListItem.
 */
package ui.components.list

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.data2.ColorPalette2
import app.data2.asColor
import app.post.viewdata.PostAttachmentDocumentViewData
import document.ui.components.DocumentListItem
import ui.components.core.PlatformRowAction

@Composable
fun PostListItemDocuments(
    list: List<PostAttachmentDocumentViewData>?,
    onPostDocumentDelete: (String) -> Unit,
    onPostDocumentOpen: (String) -> Unit,
) {
    // A null or empty list emits nothing, so no padding or space is taken for posts without
    // attachments.
    if (!list.isNullOrEmpty()) {
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each card adds 8dp top padding, so with the column's 8dp bottom padding a single
            // item gets 8dp above and below.
            list.forEach { documentDataItem ->
                OutlinedCard(
                    colors = CardDefaults.outlinedCardColors(
                        containerColor = ColorPalette2.INSTANCE.backgroundWhite.asColor.copy(alpha = 0.5f)
                    ),
                    border = BorderStroke(1.dp, ColorPalette2.INSTANCE.surfaceLight.asColor),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                ) {
                    // Min intrinsic height makes the row as tall as its tallest child needs, which
                    // lets the delete action's fillMaxHeight stretch to match the text column
                    // instead of filling unbounded space.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.height(IntrinsicSize.Min)
                    ) {
                        // Weight 1 gives the text column all the width left after the delete
                        // action, if that action is shown.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier.weight(1f)
                        ) {
                            // Deleted text and summary are independent, so an item may show both,
                            // one, or neither, in which case the card is drawn empty.
                            documentDataItem.documentDeletedText?.let {
                                Text(
                                    text = it,
                                    modifier = Modifier.padding(12.dp).align(Alignment.CenterHorizontally)
                                )
                            }
                            // Top and bottom labels are always null here, while title, subtitle,
                            // chips and footer all come from the summary.
                            documentDataItem.summary?.let { summary ->
                                DocumentListItem(
                                    documentId = summary.documentKey,
                                    title = summary.name,
                                    subtitle = summary.createdAtFormatted,
                                    topLabel = null,
                                    bottomLabel = null,
                                    firstChip = summary.sendStatus,
                                    secondChip = summary.paymentStatus,
                                    footer = summary.total,
                                    onDocumentItemSelected = onPostDocumentOpen
                                )
                            }
                        }

                        // The delete action receives the item's attachmentKey, not the summary's
                        // documentKey, so the delete callback gets a different key from the one
                        // passed as documentId.
                        if (documentDataItem.isDeleteButtonVisible) {
                            PlatformRowAction(
                                onClick = { onPostDocumentDelete(documentDataItem.attachmentKey) },
                                color = ColorPalette2.INSTANCE.primaryBlue.asColor,
                                height = 44.dp,
                                modifier = Modifier.fillMaxHeight()
                            ) {
                                // The content description gives screen readers a label for this
                                // icon-only button.
                                Icon(
                                    imageVector = Icons.Outlined.Delete,
                                    contentDescription = "Remove attachment"
                                )
                            }
                        }
                    }
                }
            }
        }
    }

}
