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
        synchronized(pending) {
            pending.putAll(workflowStorage.loadWorkflows())
        }
    }

    override fun getCleanup(): Function0<*>? = null

    /**
     * Sends a workflow that waits on no files (the payroll export): its eventSentAt is set to now,
     * which is what the server takes as the signal to run it, as the document writer does.
     */
    fun finishWorkflow(user: User, workflowPath: String) {
        DatabasePath("$workflowPath/eventSentAt").ref().setValue(DateTimeUtils.nowIso8601())
    }
}
