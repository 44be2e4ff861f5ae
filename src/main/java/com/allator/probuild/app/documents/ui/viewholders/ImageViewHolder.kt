/*
 * Shows the most recent file of an element as an image with a cloud progress indicator, and turns
 * taps into KeyValueStore calls. bind keeps the previous ElementViewData and compares the last
 * file's info and progress against it, so the Glide load and the progress update run only when
 * those values change. onClick reads the same stored data. If there is a last file, it passes that
 * file's path; otherwise it asks the callback to clear the element's entry.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.avatar.cache.AvatarLoader
import app.crypto2.StringEncryptor
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData
import com.bumptech.glide.Glide
import com.allator.probuild.R
import com.allator.probuild.app.common.data.toFileReference
import com.allator.probuild.app.ui.widget.CloudProgressView
import images.ImageRequestOptions

class ImageViewHolder private constructor(
        view: View,
        pathProvider: DatabasePaths,
        elementCallback: KeyValueStore,
        private val dataEncryptor: StringEncryptor
) : BaseElementViewHolder(view, pathProvider, elementCallback), View.OnClickListener {

    private val imageView: ImageView = view.findViewById(R.id.image_view)
    private val progressView: CloudProgressView = view.findViewById(R.id.progressView)

    private var viewData: ElementViewData? = null

    init {
        imageView.setOnClickListener(this)
    }

    fun bind(newViewData: ElementViewData, animate: Boolean) {
        val oldViewData = viewData
        viewData = newViewData

        // Only the last entry of files is shown. A null or empty list gives null and falls into
        // the clearing branch.
        val imagePayload = newViewData.files?.lastOrNull()
        if (imagePayload != null) {
            val oldImagePayload = oldViewData?.files?.lastOrNull()
            // Reload the image only when the file changed
            if (imagePayload.info != oldImagePayload?.info) {
                val fileRef = imagePayload.info.toFileReference()
                Glide.with(imageView.context)
                    .load(fileRef)
                    .set(AvatarLoader.ENCRYPTOR_OPTION, dataEncryptor)
                    .set(AvatarLoader.LOCAL_ONLY_OPTION, true)
                    .transition(ImageRequestOptions.defaultTransition())
                    .into(imageView)
            }
            if (imagePayload.progress != oldImagePayload?.progress) {
                val uploading = imagePayload.progress?.isUploading ?: false
                val downloading = imagePayload.progress?.isDownloading ?: false
                val progress = imagePayload.progress?.progress ?: 0.0
                progressView.applyState(uploading, downloading, progress, animate)
            }
        } else {
            // Clearing the Glide target cancels any load still in flight, so an image from an
            // earlier bind cannot arrive after the view was emptied.
            Glide.with(imageView.context).clear(imageView)
            imageView.setImageBitmap(null)
            progressView.applyState(false, false, 0.0,  animate)
        }
    }

    override fun onClick(view: View) {
        viewData?.also {
            val signaturePath = it.files?.lastOrNull()?.info?.path
            if (signaturePath != null) {
                elementCallback.putOption(it.elementKey, signaturePath, true, true)
            } else {
                elementCallback.clearCacheEntry(it.elementKey)
            }
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore,
            dataEncryptor: StringEncryptor
        ): ImageViewHolder {
            return ImageViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cell_image, parent, false),
                pathProvider,
                elementCallback,
                dataEncryptor
            )
        }
    }
}
