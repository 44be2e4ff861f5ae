/*
 * Lays out a post's featured photos either as one centered row or as a grid with secondary photos,
 * and reports each featured photo key as visible once for each distinct set of keys.
 * PostListItemPhotosGrid picks a layout from the layout state and hands off to PhotosRow,
 * PhotosGridCompact or PhotosGridMedium, and the grids reuse PhotosColumn and PhotosRow for their
 * secondary photos. Every cell is a PostListItemPhotoBox that gets its own photo, the full
 * allPhotos list and the unchanged open and delete callbacks. The optional photoContent goes only
 * to the last photo of a secondary row or column, never to a hero photo.
 */
package ui.components.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import projects.ui.components.PostAttachmentsLayoutState

import app.photo.PostPhotoSelection
import app.post.viewdata.PostAttachmentPhotoViewData

/**
 * Stacks photos vertically as full-width squares, so the column is as tall as its width times the
 * photo count; an empty list emits nothing, not even photoContent.
 */
@Composable
private fun PhotosColumn(
    modifier: Modifier = Modifier,
    photos: List<PostAttachmentPhotoViewData>,
    allPhotos: List<PostAttachmentPhotoViewData>,
    onPhotoDelete: (String) -> Unit,
    onPhotoOpen: (PostPhotoSelection) -> Unit,
    photoContent: (@Composable BoxScope.() -> Unit)?,
) {
    if (photos.isNotEmpty()) {
        Column(
            modifier = modifier,
        ) {
            photos.forEachIndexed { index, photo ->
                PostListItemPhotoBox(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f),
                    photo = photo,
                    allPhotos = allPhotos,
                    onPostPhotoOpen = onPhotoOpen,
                    onPostPhotoDelete = onPhotoDelete,
                    // Only the last photo gets the extra content
                    content = if (index == photos.lastIndex) photoContent else null,
                )
            }
        }
    }
}

/**
 * Shows the first photo as a hero, with the rest beside it for a portrait hero or below it for a
 * landscape one. first() throws on an empty list, so callers must pass at least one photo; the
 * public entry point calls this only after it checks that featuredPhotos is non-empty.
 */
@Composable
private fun PhotosGridCompact(
    photos: List<PostAttachmentPhotoViewData>,
    allPhotos: List<PostAttachmentPhotoViewData>,
    onPhotoOpen: (PostPhotoSelection) -> Unit,
    onPhotoDelete: (String) -> Unit,
    photoContent: (@Composable BoxScope.() -> Unit)?,
) {
    val heroPhoto = photos.first()
    // The remember key is compared with equals, so the dropped sublist is rebuilt only when photos
    // no longer equals the previous list.
    val additionalPhotos = remember(photos) { photos.drop(1) }
    if (heroPhoto.isPortrait) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            // The hero photo's weight and shape follow the number of photos stacked beside it
            val heroWeight = additionalPhotos.size - 1f
            // Worked example: with 4 photos heroWeight is 2, so the hero takes 2/3 of width W at
            // ratio 2/3 and is W tall; the column gets W/3, and its three squares of side W/3 also
            // total W. With 3 photos the hero is W/2 wide at ratio 1/2, beside two squares of side
            // W/2.
            PostListItemPhotoBox(
                modifier = Modifier
                    .weight(heroWeight)
                    .aspectRatio(heroWeight / (heroWeight + 1)),
                photo = heroPhoto,
                allPhotos = allPhotos,
                onPostPhotoOpen = onPhotoOpen,
                onPostPhotoDelete = onPhotoDelete,
                content = null,
            )
            PhotosColumn(
                modifier = Modifier.weight(1f),
                photos = additionalPhotos,
                allPhotos = allPhotos,
                onPhotoOpen = onPhotoOpen,
                onPhotoDelete = onPhotoDelete,
                photoContent = photoContent,
            )
        }
    } else {
        // A landscape hero spans the width at 3:2, and the remaining photos follow beneath it in
        // one row.
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            PostListItemPhotoBox(
                modifier = Modifier
                    .aspectRatio(1.5f),
                photo = heroPhoto,
                allPhotos = allPhotos,
                onPostPhotoOpen = onPhotoOpen,
                onPostPhotoDelete = onPhotoDelete,
                content = null,
            )
            // Passing false keeps each remaining photo at its own ratio of 1 or 1.5, even when all
            // of them are portrait.
            PhotosRow(
                isMobileFullWidth = false,
                photos = additionalPhotos,
                allPhotos = allPhotos,
                onPhotoOpen = onPhotoOpen,
                onPhotoDelete = onPhotoDelete,
                photoContent = photoContent,
            )
        }
    }
}

/**
 * Places the first two photos side by side and stacks any others in a column on the right, so that
 * all parts share one height.
 */
@Composable
private fun PhotosGridMedium(
    photos: List<PostAttachmentPhotoViewData>,
    allPhotos: List<PostAttachmentPhotoViewData>,
    onPhotoDelete: (String) -> Unit,
    onPhotoOpen: (PostPhotoSelection) -> Unit,
    photoContent: (@Composable BoxScope.() -> Unit)?,
) {
    val firstTwo = remember(photos) { photos.take(2) }
    val remaining = remember(photos) { photos.drop(2) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
    ) {
        // The weight equals the aspect ratio, so a photo is k times its ratio wide and k tall;
        // both photos end at height k. For example, a portrait and a landscape photo split their
        // width 1 : 1.5.
        firstTwo.forEach { photo ->
            val ratio = if (photo.isPortrait) 1f else 1.5f
            PostListItemPhotoBox(
                modifier = Modifier
                    .aspectRatio(ratio)
                    .weight(ratio),
                photo = photo,
                allPhotos = allPhotos,
                onPostPhotoOpen = onPhotoOpen,
                onPostPhotoDelete = onPhotoDelete,
                content = null,
            )
        }
        if (remaining.isNotEmpty()) {
            // A weight of 1/n makes the column k/n wide, so its n squares of side k/n stack to
            // height k and match the two photos; with 2 remaining photos the weight is 0.5.
            PhotosColumn(
                modifier = Modifier
                    .weight(1f / remaining.size),
                photos = remaining,
                allPhotos = allPhotos,
                onPhotoOpen = onPhotoOpen,
                onPhotoDelete = onPhotoDelete,
                photoContent = photoContent,
            )
        }
    }
}

/**
 * Lines photos up in a centered row, each capped at 600 dp wide and 500 dp tall; an empty list
 * emits nothing.
 */
@Composable
private fun PhotosRow(
    modifier: Modifier = Modifier,
    isMobileFullWidth: Boolean,
    photos: List<PostAttachmentPhotoViewData>,
    allPhotos: List<PostAttachmentPhotoViewData>,
    onPhotoDelete: (String) -> Unit,
    onPhotoOpen: (PostPhotoSelection) -> Unit,
    photoContent: (@Composable BoxScope.() -> Unit)?,
) {
    if (photos.isNotEmpty()) {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            // True only for two or more photos that are all portrait, so a single portrait photo
            // keeps ratio 1.
            val allPortrait = remember(photos) { photos.size > 1 && photos.all { it.isPortrait } }
            photos.forEachIndexed { index, photo ->
                val ratio = if (photo.isPortrait) 1f else 1.5f
                // fill = false lets a box take less than its weighted share when the size caps
                // shrink it, and Arrangement.Center then centers the row's leftover space.
                PostListItemPhotoBox(
                    modifier = Modifier
                        .widthIn(max = 600.dp)
                        .heightIn(max = 500.dp)
                        .weight(ratio, fill = false)
                        // Several portrait photos across the full width are shown taller than square
                        .aspectRatio(if (allPortrait && isMobileFullWidth) 2 / 3f else ratio),
                    photo = photo,
                    allPhotos = allPhotos,
                    onPostPhotoOpen = onPhotoOpen,
                    onPostPhotoDelete = onPhotoDelete,
                    content = if (index == photos.lastIndex) photoContent else null,
                )
            }
        }
    }
}

/**
 * Emits nothing when there are no featured photos. Only featuredPhotos are laid out, while
 * allPhotos is passed through to every box.
 */
@Composable
fun PostListItemPhotosGrid(
    attachmentsLayout: PostAttachmentsLayoutState,
    onPostPhotoVisible: (String) -> Unit,
    onPostPhotoDelete: (String) -> Unit,
    onPostPhotoOpen: (PostPhotoSelection) -> Unit,
    photoContent: (@Composable BoxScope.() -> Unit)?,
) {
    if (attachmentsLayout.featuredPhotos.isNotEmpty()) {
        // Exactly two photos, neither portrait; this case goes to a grid layout even when
        // maxPhotosPerRow would allow a single row.
        val isTwoLandscapePhotos = attachmentsLayout.featuredPhotos.size == 2 &&
                attachmentsLayout.featuredPhotos.none { it.isPortrait }
        val photosIds = remember(attachmentsLayout.featuredPhotos) {
            attachmentsLayout.featuredPhotos.map { it.attachmentKey }
        }
        // The effect restarts only when photosIds differs from the previous list by ordered
        // equality, so each key is reported once per distinct set of keys, not on every
        // recomposition; a reordering counts as a change.
        LaunchedEffect(photosIds) {
            photosIds.forEach(onPostPhotoVisible)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A single row fits when there are few photos, unless they are exactly two landscape ones
            if (attachmentsLayout.featuredPhotos.size <= attachmentsLayout.maxPhotosPerRow && !isTwoLandscapePhotos) {
                // photoContent is null on this path, so the extra content never shows when all
                // photos fit in one row. For example, with maxPhotosPerRow 3, one portrait and one
                // landscape photo land here, while two landscape photos fall through to a grid.
                PhotosRow(
                    isMobileFullWidth = true,
                    photos = attachmentsLayout.featuredPhotos,
                    allPhotos = attachmentsLayout.allPhotos,
                    onPhotoDelete = onPostPhotoDelete,
                    onPhotoOpen = onPostPhotoOpen,
                    photoContent = null,
                )
            } else if (attachmentsLayout.isCompactScreen) {
                // On a compact screen, two landscape photos become a 3:2 hero with the second
                // photo in a one-photo row below it.
                PhotosGridCompact(
                    photos = attachmentsLayout.featuredPhotos,
                    allPhotos = attachmentsLayout.allPhotos,
                    onPhotoOpen = onPostPhotoOpen,
                    onPhotoDelete = onPostPhotoDelete,
                    photoContent = photoContent,
                )
            } else {
                // On larger screens, the first two photos sit side by side at equal height and any
                // others stack in a column on the right.
                PhotosGridMedium(
                    photos = attachmentsLayout.featuredPhotos,
                    allPhotos = attachmentsLayout.allPhotos,
                    onPhotoDelete = onPostPhotoDelete,
                    onPhotoOpen = onPostPhotoOpen,
                    photoContent = photoContent,
                )
            }
        }
    }
}
