/*
 * Holds one post attachment's data and combines it with the file summary from an AttachmentsState
 * store into an observable PostAttachmentPhotoResult. A new data value and any change the store
 * reports both call publishResult. publishResult does nothing until the store has a summary, so
 * hasResult stays false until then.
 */
package app.posts

import app.files.FileReference
import app.files.FileSummary
import app.files.LiveFileStorage
import app.model2.PostAttachmentData
import app.observable.ObservableValue
import app.observe.Observer
import app.util.bridge.toSnapshot

class AttachmentViewModel(
    teamKey: String,
    projectKey: String,
    postKey: String,
    attachmentKey: String,
    initialData: PostAttachmentData,
    liveFileStorage: LiveFileStorage
) : PostHandler(attachmentKey) {
    /**
     * Assigning an equal value is ignored. A new value moves the store to its generation before
     * publishResult rebuilds the result with the new size fields.
     */
    override var data: PostAttachmentData
        get() = attachmentData
        set(value) {
            if (attachmentData != value) {
                attachmentData = value
                attachmentStore.setFileKey(value.generation)
                publishResult()
            }
        }

    private var attachmentData: PostAttachmentData

    val result = ObservableValue<PostAttachmentPhotoResult>(null)
    /**
     * Built from initialData rather than attachmentData because property initializers run before
     * the init block assigns attachmentData.
     */
    private val attachmentStore = AttachmentsState(
        liveFile = liveFileStorage,
        fileReference = FileReference.PostAttachments(
            teamKey = teamKey,
            projectKey = projectKey,
            postKey = postKey,
            attachmentKey = key
        ),
        fileKey = initialData.generation
    )
    private val attachmentObserver = object : Observer {
        override fun onChanged() {
            publishResult()
        }
    }

    /**
     * attachmentData is assigned first because publishResult reads it. The last call publishes a
     * summary the store already holds without waiting for a change.
     */
    init {
        attachmentData = initialData

        attachmentStore.observe(attachmentObserver)

        publishResult()
    }

    /**
     * Nothing to fetch for an attachment; always reports success.
     */
    override suspend fun fetchData(): Boolean {
        return true
    }
    val attachmentDetails: FileSummary?
        get() = attachmentStore.summary

    override fun hasResult(): Boolean {
        return result.value != null
    }

    override fun observe(observer: Observer): () -> Unit {
        return result.observe {
            observer.onChanged()
        }
    }

    fun setUploading(
        value: Boolean
    ) {
        attachmentStore.setObserving(value)
    }

    fun getFile() = attachmentStore.createWriter()

    private fun publishResult() {
        // With no summary, any earlier result is kept rather than cleared.
        if (attachmentDetails == null) return
        result.setValue(PostAttachmentPhotoResult(
            key = key,
            fileSummary = attachmentDetails?.toSnapshot(),
            width = attachmentSize,
            height = uploadProgress
        ))
    }

    /**
     * Used as the result's height. It is null when the data has no image metadata.
     */
    val uploadProgress: Int?
        get() = attachmentData.imageMetadata?.height
    /**
     * Used as the result's width, and also null without image metadata.
     */
    val attachmentSize: Int?
        get() = attachmentData.imageMetadata?.width
}
