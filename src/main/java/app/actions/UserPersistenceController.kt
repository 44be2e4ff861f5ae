/*
 * Turns screen requests into actions queued on the holder of a ProjectMemberListEditor. After a
 * save, it tells the registered ProjectNavigationCallbacks observers where to go. Neither method
 * touches the editor directly: both hand a lambda to addAction, which supplies the editor.
 */
package app.actions

import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.posts.ProjectMemberListEditor
import localize.LocalizedState

class UserPersistenceController(
    private val liveInstance: ScopedStateHolder<LocalizedState, ProjectMemberListEditor>,
    private val eventObservers: ObserverSet<ProjectNavigationCallbacks>
) {
    /**
     * A newly saved project sends observers to editor.projectKey, while saving an existing one
     * sends them back.
     */
    fun reportSaveResult() {
        liveInstance.addAction { _, editor ->
            when(editor.save()) {
                ProjectMemberListEditor.SaveState.SAVED_NEW -> {
                    eventObservers.forEachCallback { observer ->
                        observer.onNavigateToProject(editor.projectKey)
                    }
                }
                ProjectMemberListEditor.SaveState.SAVED_EXISTING -> {
                    eventObservers.forEachCallback { observer ->
                        observer.onNavigateBack()
                    }
                }
                // Nothing is reported while saving or after a failed save.
                ProjectMemberListEditor.SaveState.SAVING -> {}
                ProjectMemberListEditor.SaveState.SAVE_FAILED -> {}
            }
        }
    }

    /**
     * The key is passed unchanged to toggleMember inside the queued action.
     */
    fun saveUserKey(userKey: String) {
        liveInstance.addAction { _, editor ->
            editor.toggleMember(userKey)
        }
    }
}
