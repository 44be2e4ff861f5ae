/*
 * Shows a document row as a card with a thumbnail, a cloud progress indicator, a title and an
 * optional subtitle, and forwards taps on it. create inflates the cell, and bind may then be
 * called repeatedly. Each bind compares the new photo file info and progress with the previously
 * bound ones, so the Glide load and progress update run only on a change. A click reuses the
 * stored data to pass the element, document definition and row keys to the KeyValueStore callback.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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

class DocumentViewHolder private constructor(
        view: View,
        pathProvider: DatabasePaths,
        elementCallback: KeyValueStore,
        private val dataEncryptor: StringEncryptor
) : BaseElementViewHolder(view, pathProvider, elementCallback), View.OnClickListener {

    private val backgroundView: View = view.findViewById(R.id.card_border)
    private val imageView: ImageView = view.findViewById(R.id.image_view)
    private val progressView: CloudProgressView = view.findViewById(R.id.progressView)
    private val titleView: TextView = view.findViewById(R.id.title_view)
    private val subtitleView: TextView = view.findViewById(R.id.subtitle_view)

    /**
     * Data from the last bind call. Anyone may read it, but only bind replaces it, and it stays
     * null until the first bind, so a click before then does nothing.
     */
    var viewData: ElementViewData? = null
        private set

    init {
        view.setOnClickListener(this)
    }

    fun bind(newViewData: ElementViewData, animate: Boolean) {
        // The previous data is captured before it is overwritten so the checks below can diff
        // against it. On the first bind it is null, so both the image and progress checks count as
        // changed.
        val oldViewData = viewData
        viewData = newViewData

        val imagePayload = newViewData.row?.photo?.photoFileData
        if (imagePayload != null) {
            val oldImagePayload = oldViewData?.row?.photo?.photoFileData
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
            // A null progress is treated as idle: for example, progress == null gives
            // applyState(false, false, 0.0, animate).
            if (imagePayload.progress != oldImagePayload?.progress) {
                val uploading = imagePayload.progress?.isUploading ?: false
                val downloading = imagePayload.progress?.isDownloading ?: false
                val progress = imagePayload.progress?.progress ?: 0.0
                progressView.applyState(uploading, downloading, progress, animate)
            }
            imageView.visibility = View.VISIBLE
        } else {
            imageView.setImageBitmap(null)
            progressView.applyState(false, false, 0.0,  animate)
            // INVISIBLE, rather than GONE, keeps the image's space in the layout when there is no
            // photo.
            imageView.visibility = View.INVISIBLE
        }

        // A resource id of 0 removes the background, so the error border shows only while
        // requiredError is true.
        backgroundView.setBackgroundResource(
            if (newViewData.requiredError) R.drawable.error_border else 0)

        titleView.text = newViewData.row?.photo?.photoDescription
        subtitleView.text = newViewData.row?.photo?.photoDescriptionFallback

        // The subtitle is hidden with GONE when there is no fallback text, so it takes no space.
        // The title is always set.
        subtitleView.visibility =
            if (newViewData.row?.photo?.photoDescriptionFallback == null) View.GONE else View.VISIBLE
    }

    override fun onClick(view: View) {
        viewData?.also {
            val documentKey = it.row?.rowDocumentDefinitionKey
            val photoKey = it.row?.rowKey
            // The tap is forwarded only when both the document definition key and the row key
            // exist. Otherwise it is ignored.
            if (documentKey != null && photoKey != null) {
                elementCallback.putTextWithScope(it.elementKey, documentKey, photoKey)
            }
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore,
            dataEncryptor: StringEncryptor
        ): DocumentViewHolder {
            return DocumentViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cell_document, parent, false),
                pathProvider,
                elementCallback,
                dataEncryptor
            )
        }
    }
}
