/*
 * Wires the project edit screen into a BoundScreen by handing three builders to the definition.
 * The model is a ProjectEditPresenter built from the scope's lifecycle and services plus
 * options.projectKey. The input is an EditPresenter over the live entry's state holder and
 * observers. The view provider binds a ComposeMapper over the observable value, and presenter then
 * exposes the definition's viewData.
 */
package app.actions

import app.di.DependencyProvider
import app.attributes.Store
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.mapper.ComposeMapper
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.posts.ProjectEditPresenter
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

/**
 * Builds the project edit screen from the scope's serviceProvider; the store keeps the unsaved
 * fields. projectKey goes through unchanged and may be null (a new project).
 */
class ProjectEditPresenterFactory(
    dependencyProvider: DependencyProvider,
    userKey: AppUser,
    stateHandle: Store?,
    options: ProjectEditPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = userKey,
        dependencyProvider = dependencyProvider,
        store = stateHandle,
        createModel = { createPresenter(userKey, options, it) },
        createInput = { createInteractor(it) },
        createViewProvider = { value -> wrapView(value) }
    )
) {
    /** The project edit actions, as the screen calls them. */
    val presenter get() = viewData

    // The builders live in the companion because the superclass constructor call runs before the
    // instance exists, so it cannot reach instance members.
    companion object {
        /**
         * The generic cast is erased at runtime, so it is unchecked here; a mismatch shows up only
         * when the set's callbacks are used.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createPresenter(
            appUser: AppUser,
            options: ProjectEditPresenterOptions,
            scope: ComponentScope
        ): ProjectEditPresenter = ProjectEditPresenter(
            lifecycle = scope.lifecycle,
            collectionStore = scope.serviceProvider.clientStore,
            analytics = scope.serviceProvider.accountService,
            permissions = scope.serviceProvider.teamSettings,
            savedState = scope.serviceProvider.documentRegistry,
            appUser = appUser,
            projectKey = options.projectKey,
            eventsObserverStore = scope.eventsObserverStore as ObserverSet<ProjectEditCallbacks>
        )

        /**
         * The type arguments must match what createPresenter produces for these casts to hold.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createInteractor(entry: LiveEntry) = EditPresenter(
            entry.liveInstance as ScopedStateHolder<LocalizedState, ProjectEditPresenter>,
            entry.eventsObserverStore as ObserverSet<ProjectEditCallbacks>
        )

        private fun wrapView(value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(ComposeMapper(value))
    }
}
