/*
 * Works out how attachment photos are laid out. The first four are featured, and the rest are
 * split into rows whose width depends on the window width class.
 */
package projects.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import app.post.viewdata.PostAttachmentViewData

@Composable
fun rememberPostAttachmentsLayoutState(
    windowSize: WindowSizeClass,
    attachments: PostAttachmentViewData?,
): PostAttachmentsLayoutState {
    // The result stays cached until the width size class or the attachments object changes.
    // Height-only changes to the WindowSizeClass do not recompute it.
    return remember(key1 = windowSize.widthSizeClass, key2 = attachments) {
        val isCompactScreen = windowSize.widthSizeClass == WindowWidthSizeClass.Compact
        // A compact width gives rows of 2; medium or expanded widths give rows of 3.
        val maxPhotosPerRow = if (isCompactScreen) 2 else 3
        // Null attachments give an empty list, so every list in the state is empty and the count
        // is 0.
        val allPhotos = attachments?.photos?.toList() ?: emptyList()
        // The first four photos are featured, the rest are laid out in rows
        val featuredPhotos = allPhotos.take(4)
        val remainingPhotos = allPhotos.drop(4)
        // For example, 9 photos on a compact screen give 4 featured photos and 5 remaining,
        // chunked as [2, 2, 1]; the last row may be shorter. Four or fewer photos give no rows.
        val remainingPhotosByRows = remainingPhotos.chunked(maxPhotosPerRow)

        PostAttachmentsLayoutState(
            isCompactScreen = isCompactScreen,
            maxPhotosPerRow = maxPhotosPerRow,
            featuredPhotos = featuredPhotos,
            allPhotos = allPhotos,
            remainingPhotosByRows = remainingPhotosByRows,
            remainingPhotosCount = remainingPhotos.size,
        )
    }
}
