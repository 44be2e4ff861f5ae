/*
 * Builds the screen for editing a project's member list from a ProjectMemberListEditor model, a
 * UserPersistenceController input and a RoleMapper view, supplied as Definition2 factories to
 * BoundScreen. The options carry the project key and whether the project is new, and both go only
 * to the editor. The controller reaches the editor only through the entry's live instance. The
 * router property hands that controller to callers, so they can queue member changes and saves.
 */
package app.actions

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.mapper.RoleMapper
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.posts.ProjectMemberListEditor
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

class ProjectMemberListEditModule (
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: ProjectMemberListEditPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { createPresenter(options, appUser, it) },
        createInput = { createRouter(it) },
        createViewProvider = { value -> wrapView(value) }
    )
) {
    /** The screen's actions (the viewData that the definition builds once). */
    val router: UserPersistenceController get() = viewData as UserPersistenceController

    companion object {
        /**
         * Apart from appUser, only projectKey and isNewProject come from outside the scope. Every
         * service is read from scope.serviceProvider.
         */
        private fun createPresenter(options: ProjectMemberListEditPresenterOptions,
                                    appUser: AppUser,
                                    scope: ComponentScope
        ): ProjectMemberListEditor = ProjectMemberListEditor(
            lifecycle = scope.lifecycle,
            aesCrypto = scope.serviceProvider.eventHub,
            phoneNumbers = scope.serviceProvider.teamStore,
            teamResourcesFileStorage = scope.serviceProvider.listSync,
            analytics = scope.serviceProvider.accountService,
            permissions = scope.serviceProvider.teamSettings,
            locale = scope.serviceProvider.syncCoordinator,
            collectionStore = scope.serviceProvider.clientStore,
            savedState = scope.serviceProvider.documentRegistry,
            appUser = appUser,
            projectKey = options.projectKey,
            isNewProject = options.isNewProject
        )

        /**
         * The controller queues edits and saves on entry.liveInstance and reports save outcomes to
         * entry.eventsObserverStore. Both must come from this entry so the results reach observers
         * of this screen.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createRouter(entry: LiveEntry) =
            UserPersistenceController(
                entry.liveInstance as ScopedStateHolder<LocalizedState, ProjectMemberListEditor>,
                entry.eventsObserverStore as ObserverSet<ProjectNavigationCallbacks>
            )

        /**
         * The unchecked cast assumes the definition's observable carries LocalizedState, which is
         * also the state type the controller's holder is cast to in createRouter.
         */
        @Suppress("UNCHECKED_CAST")
        private fun wrapView(value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(RoleMapper(value as ObservableValue<LocalizedState>))
    }
}
