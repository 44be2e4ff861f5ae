package app.database

import app.database2.DatabasePath
import app.injection.ConnectionLifecycle
import app.workflows.WorkflowStore
import com.allator.probuild.app.data.documents.PendingWorkflow
import com.allator.probuild.app.model.users.User
import com.allator.probuild.app.util.DateTimeUtils
import com.allator.probuild.barestorage.BareStorageManager

/**
 * Keeps the workflows that wait on their files' uploads. It starts with the app (AppInitializer2)
 * by loading the workflows still pending from the last run; it holds nothing while in the
 * foreground, so it has no cleanup.
 */
class PendingWorkflowManager(
    private val users: UserSessionManager,
    private val bareStorage: BareStorageManager,
    private val workflowStorage: WorkflowStore,
) : ConnectionLifecycle {

    private val pending = LinkedHashMap<String, PendingWorkflow>()

    override fun initialize() {
        val loaded = workflowStorage.loadWorkflows()
        synchronized(pending) {
            pending.putAll(loaded)
        }
        for ((workflowPath, workflow) in loaded) {
            val uploading = workflow.filePaths.orEmpty()
                .filter { bareStorage.getFileReference(it).isUploading }.toMutableSet()
            if (uploading.isEmpty()) {
                val done = synchronized(pending) { pending.remove(workflowPath) != null }
                if (done) sendWorkflow(workflowPath)
            } else {
                sendAfterUploads(workflowPath, uploading)
            }
        }
    }

    /**
     * Strikes each file off uploading as the storage manager reports its upload, and sends the
     * workflow once none is left while it is still pending.
     */
    private fun sendAfterUploads(workflowPath: String, uploading: MutableSet<String>) {
        for (path in uploading.toList()) {
            bareStorage.registerObserver(path, object : BareStorageManager.PathObserver(path) {
                override fun onFileDeleted(filePath: String) {}
                override fun close() {}
                override fun onFileUploaded(filePath: String, tag: String?) {
                    val done = synchronized(pending) {
                        uploading.remove(filePath)
                        uploading.isEmpty() && pending.remove(workflowPath) != null
                    }
                    if (done) sendWorkflow(workflowPath)
                }
            })
        }
    }

    private fun sendWorkflow(workflowPath: String) {
        DatabasePath("$workflowPath/eventSentAt").ref().setValue(DateTimeUtils.nowIso8601())
    }

    override fun getCleanup(): Function0<*>? = null

    /**
     * Sends a workflow once the files it depends on are uploaded (a document sent to its client):
     * with none still uploading it is sent at once; otherwise it is kept in pending, and each file's
     * upload, reported by the storage manager, strikes its path off until none is left.
     */
    fun startWorkflow(user: User, workflowPath: String, filePaths: Set<String>) {
        val uploading = filePaths.filter { bareStorage.getFileReference(it).isUploading }.toMutableSet()
        if (uploading.isEmpty()) {
            finishWorkflow(user, workflowPath)
            return
        }
        synchronized(pending) {
            pending[workflowPath] = PendingWorkflow().apply {
                this.filePaths = uploading
                userKey = user.userKey
            }
        }
        sendAfterUploads(workflowPath, uploading)
    }

    /**
     * Sends a workflow that waits on no files (the payroll export): its eventSentAt is set to now,
     * which is what the server takes as the signal to run it, as the document writer does.
     */
    fun finishWorkflow(user: User, workflowPath: String) {
        sendWorkflow(workflowPath)
    }
}
