/*
 * Draws one photo tile of a post: the cropped image, an optional delete indicator and any caller
 * overlay, all in a padded, white-backed clickable box. Tapping the tile reports the photo
 * together with the full photo list, so the receiver gets the selection within its set. The delete
 * indicator reports only the attachment key.
 */
package ui.components.list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import compose2.IconIndicator
import app.photo.PostPhotoSelection
import ui.components.core.PlatformImage
import app.data2.ColorPalette2
import app.data2.asColor
import app.post.viewdata.PostAttachmentPhotoViewData

@Composable
fun PostListItemPhotoBox(
    modifier: Modifier = Modifier,
    photo: PostAttachmentPhotoViewData,
    allPhotos: List<PostAttachmentPhotoViewData>,
    onPostPhotoOpen: (PostPhotoSelection) -> Unit,
    onPostPhotoDelete: (String) -> Unit,
    content: (@Composable BoxScope.() -> Unit)?,
) {
    // Nothing is shown for a photo without a file.
    val file = photo.file ?: return
    // Keyed on photo and allPhotos, so a change to either rebuilds the action and the selection
    // carries the new values.
    val openPhotoAction: () -> Unit = remember(photo, allPhotos) {
        {
            onPostPhotoOpen(
                PostPhotoSelection(
                    selectedPhoto = photo,
                    allPhotos = allPhotos
                )
            )
        }
    }
    Box(
        modifier = modifier
            .padding(2.dp)
            .background(ColorPalette2.INSTANCE.backgroundWhite.asColor)
            .clickable(onClick = openPhotoAction),
    ) {
        PlatformImage(file, ContentScale.Crop, "")
        // The indicator appears in the top-end corner only when the view data marks the delete
        // button visible.
        if (photo.isDeleteButtonVisible) {
            IconIndicator(
                modifier = Modifier.align(Alignment.TopEnd).padding(4.dp),
                size = 42.dp,
                imageVector = Icons.Default.Delete,
                contentDescription = null,
                onClick = {
                    onPostPhotoDelete(photo.attachmentKey)
                }
            )
        }
        // Invoked last, so caller content draws above both the image and the delete indicator,
        // following Box drawing order.
        content?.invoke(this)
    }
}
