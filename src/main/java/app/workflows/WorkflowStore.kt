package app.workflows

import com.allator.probuild.app.data.documents.PendingWorkflow

/**
 * Where workflows that wait on their files are kept between runs, each under its workflow's
 * database path.
 */
interface WorkflowStore {
    fun loadWorkflows(): Map<String, PendingWorkflow>
}
