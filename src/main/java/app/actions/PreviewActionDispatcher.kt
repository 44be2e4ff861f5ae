/*
 * Turns string-keyed screen calls into actions queued on a ScopedStateHolder, each run later
 * against a ProjectListViewModel; every method only calls addAction. Archiving takes two steps
 * through the model's pendingArchiveProjectKey: handleAction with an archive key stores the key,
 * then refreshState archives it and clearLiveState discards it. The other calls map straight to
 * the model's filter, query and reload methods.
 */
package app.actions

import app.observe.ScopedStateHolder
import app.posts.ProjectListViewModel
import app.posts.ProjectState
import app.posts.ProjectStatus
import app.projects.ProjectAction

class PreviewActionDispatcher(
    private val liveInstance: ScopedStateHolder<Any, ProjectListViewModel>
) {

    /**
     * Cancels a pending archive: the stored key is dropped and nothing is archived.
     */
    fun clearLiveState() {
        liveInstance.addAction { _, presenter: ProjectListViewModel ->
            presenter.pendingArchiveProjectKey = null
        }
    }

    fun refreshState() {
        liveInstance.addAction { _, presenter: ProjectListViewModel ->
            // Archive the pending project, if any, then clear it.
            presenter.pendingArchiveProjectKey?.let {
                presenter.archiveProject(it)
            }
            // Cleared even after archiving, so a second refreshState does not archive the same
            // project again.
            presenter.pendingArchiveProjectKey = null
        }
    }

    fun setState(stateIdentifier: String) {
        liveInstance.addAction { _, presenter: ProjectListViewModel ->
            val status = ProjectState.findByName(stateIdentifier)
            presenter.setStatus(status)
        }
    }

    fun setStatus(statusIdentifier: String) {
        liveInstance.addAction { _, postListViewModel: ProjectListViewModel ->
            val status = ProjectStatus.findByName(statusIdentifier)
            postListViewModel.toggleStatusFilter(status)
        }
    }

    fun setPreviewKey(previewKey: String?) {
        liveInstance.addAction { _, presenter: ProjectListViewModel ->
            presenter.setQuery(previewKey)
        }
    }

    fun dismiss() {
        liveInstance.addAction { _, presenter: ProjectListViewModel ->
            presenter.resetFilters()
        }
    }

    fun refresh() {
        liveInstance.addAction { _, presenter: ProjectListViewModel ->
            presenter.reloadPages()
        }
    }

    fun handleAction(actionKey: String, projectKey: String) {
        liveInstance.addAction { _, state: ProjectListViewModel ->
            when (ProjectAction.fromKey(actionKey) ?: throw IllegalStateException("Invalid action $actionKey")) {
                ProjectAction.ARCHIVE -> {
                    // Only recorded here; the project is archived by a later refreshState unless
                    // clearLiveState runs first.
                    state.pendingArchiveProjectKey = projectKey
                }

                ProjectAction.UNARCHIVE ->
                    state.unarchiveProject(projectKey)
            }
        }
    }
}
