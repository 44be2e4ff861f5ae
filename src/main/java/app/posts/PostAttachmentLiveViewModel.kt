/*
 * Exposes a post attachment file as a PostAttachmentFileResult that is rebuilt whenever the
 * attachment data or the file loader changes. An AttachmentsState watches the attachment's storage
 * reference at the current generation and notifies through the listener. Setting data to a
 * different value moves the loader to the new generation. Publishing needs a loaded summary plus
 * the file's name, size and extension.
 */
package app.posts

import app.files.FileReference
import app.files.LiveFileStorage
import app.model2.PostAttachmentData
import app.observable.ObservableValue
import app.observe.Observer
import app.util.bridge.toSnapshot

class PostAttachmentLiveViewModel(
    teamKey: String,
    projectKey: String,
    postKey: String,
    attachmentKey: String,
    initialData: PostAttachmentData,
    liveFileStorage: LiveFileStorage
) : PostHandler(attachmentKey) {

    // region changes
    private val listener = object : Observer {
        override fun onChanged() {
            publishState()
        }
    }
    // endregion

    private val loader =
        AttachmentsState(
            liveFileStorage,
            FileReference.PostAttachments(
                teamKey,
                projectKey,
                postKey,
                key
            ),
            initialData.generation
        )

    override var data: PostAttachmentData = initialData
        set(newVal) {
            if (field != newVal) {
                field = newVal
                // Switches the loader to the new generation so the summary follows the current
                // file version.
                loader.setFileKey(data.generation)
                publishState()
            }
        }

    val state = ObservableValue<PostAttachmentFileResult>(null)

    /**
     * Sets the generation before observing, then publishes once in case the summary is already
     * available.
     */
    init {
        loader.setFileKey(initialData.generation)
        loader.observe(listener)
        publishState()
    }

    // region accessors
    val fileSummary get() = loader.summary
    val fileSource get() = loader.createWriter()
    val fileName get() = data.fileMetadata?.name
    /**
     * "report.pdf" gives "pdf", "a.b.c" gives "c", and a name without a dot gives an empty string.
     */
    val fileExtension get() = data.fileMetadata?.name?.substringAfterLast(".", "")
    val fileSize get() = data.fileMetadata?.sizeInBytes
    val version get() = data.generation
    // endregion

    // region init
    override suspend fun fetchData() = true
    override fun observe(observer: Observer) =
        state.observe {
            observer.onChanged()
        }
    // endregion

    // region methods
    fun setSaved(isSaved: Boolean) {
        loader.setObserving(isSaved)
    }

    override fun hasResult() = state.value != null

    private fun publishState() {
        // Without a summary, or if the name, size or extension is missing, the previous state is
        // kept rather than a partial one being published.
        if (loader.summary == null) {
            return
        }
        state.setValue(
            PostAttachmentFileResult(
                key,
                fileName ?: return,
                fileSize ?: return,
                fileExtension ?: return,
                fileSummary?.toSnapshot(),
                version
            ))
    }
    // endregion
}
