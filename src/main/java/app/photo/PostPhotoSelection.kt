/*
 * Pairs one selected post attachment photo with a list of all photos.
 */
package app.photo

import app.post.viewdata.PostAttachmentPhotoViewData

data class PostPhotoSelection(
    val selectedPhoto: PostAttachmentPhotoViewData,
    val allPhotos: List<PostAttachmentPhotoViewData>
)
