/*
 * Shows one file as an encrypted thumbnail with a cloud progress overlay and reports the file's
 * path when tapped. Unlike the element holders it extends RecyclerView.ViewHolder directly and
 * talks to a FileSelectedListener instead of a key-value callback. bindFile compares the new data
 * with what this holder showed before. Only the parts that changed are redrawn, and the progress
 * view can animate between states.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.allator.probuild.R
import com.allator.probuild.app.common.data.toFileReference
import com.allator.probuild.app.ui.widget.CloudProgressView
import app.crypto2.StringEncryptor
import app.model3.FileViewData
import app.avatar.cache.AvatarLoader.ENCRYPTOR_OPTION
import app.avatar.cache.AvatarLoader.LOCAL_ONLY_OPTION
import images.ImageRequestOptions

class FileViewHolder private constructor(
    view: View,
    private val fileSelectedListener: FileSelectedListener,
    private val dataEncryptor: StringEncryptor
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
    private val progressView: CloudProgressView = view.findViewById(R.id.progress_view)

    private var file: FileViewData? = null

    init {
        view.setOnClickListener(this)
    }

    fun bindFile(newFile: FileViewData, animate: Boolean) {
        // On a holder's first bind previous is null, so the thumbnail always loads. Progress is
        // applied only if the new progress is non-null.
        val previous = file
        file = newFile

        // Reload the thumbnail only when the file info changed
        if (newFile.info != previous?.info) {
            // The encryptor and a local-only flag go to the image loader as request options.
            Glide
                .with(thumbnail.context)
                .load(newFile.info.toFileReference())
                .set(ENCRYPTOR_OPTION, dataEncryptor)
                .set(LOCAL_ONLY_OPTION, true)
                .transition(ImageRequestOptions.defaultTransition())
                .into(thumbnail)
        }
        // Update the upload / download progress when it changed
        if (newFile.progress != previous?.progress) {
            // When progress turns null after being set, these defaults show neither upload nor
            // download at 0.0.
            val uploading = newFile.progress?.isUploading ?: false
            val downloading = newFile.progress?.isDownloading ?: false
            val progress = newFile.progress?.progress ?: 0.0
            progressView.applyState(uploading, downloading, progress, animate)
        }
    }

    override fun onClick(view: View) {
        file?.info?.path?.let { path -> fileSelectedListener.onFileSelected(path) }
    }

    companion object {

        fun create(
            parent: ViewGroup,
            fileSelectedListener: FileSelectedListener,
            dataEncryptor: StringEncryptor
        ): FileViewHolder {
            val view: View = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.layout_file_item, parent, false)

            return FileViewHolder(view, fileSelectedListener, dataEncryptor)
        }

    }

    interface FileSelectedListener {

        fun onFileSelected(path: String)

    }

}
