/*
 * Builds the screen for creating a post in a project from a PostViewModel3 model, a
 * PostActionsController input and a ProjectMapper view, all passed as Definition2 factories to
 * BoundScreen. Unlike AppUserModule, it also hands the definition an optional Store. It uses
 * options in two places: the project key goes to the model and five capability flags go to the
 * view mapper. The model gets the scope's events observer store, while the controller gets the
 * live entry's store typed for PostCreateListener.
 */
package app.actions

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewProvider
import app.instance.view.InstanceViewBinder
import app.mapper.ProjectMapper
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.posts.PostViewModel3
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

class PostCreateModule(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: PreviewOptionsBase
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        createModel = { createPresenter(dependencyProvider, options, appUser, it) },
        createInput = { createRouter(it) },
        createViewProvider = { value -> wrapView(options, value) }
    )
) {
    companion object {
        /**
         * Mixes two sources: dataApi is read from the constructor's dependencyProvider, while
         * every other service is read from the scope's serviceProvider. projectKey is the only
         * value taken from options.
         */
        private fun createPresenter(dependencyProvider: DependencyProvider,
                                    options: PreviewOptionsBase,
                                    appUser: AppUser,
                                    scope: ComponentScope
        ): PostViewModel3 = PostViewModel3(
            lifecycle = scope.lifecycle,
            dataApi = dependencyProvider.syncStore,
            aesCrypto = scope.serviceProvider.eventHub,
            fileStorage  = scope.serviceProvider.fileSyncRepository,
            collectionStore = scope.serviceProvider.clientStore,
            connectivity = scope.serviceProvider.connectivityMonitor,
            phoneNumbers = scope.serviceProvider.teamStore,
            analytics = scope.serviceProvider.accountService,
            savedState = scope.serviceProvider.documentRegistry,
            keyValueStorage = scope.serviceProvider.reactiveKeyValueStore,
            permissions = scope.serviceProvider.teamSettings,
            locale = scope.serviceProvider.syncCoordinator,
            timeZone = scope.serviceProvider.documentCache,
            teamResourcesFileStorage = scope.serviceProvider.listSync,
            eventsObserverStore = scope.eventsObserverStore,
            appUser = appUser,
            projectKey = options.projectKey,
        )

        /**
         * The casts assume the entry's live instance holds a PostViewModel3 with LocalizedState
         * and that its observer set takes PostCreateListener. Generic arguments are erased at run
         * time, so a mismatch is not caught here and only surfaces later, when an element is used.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createRouter(entry: LiveEntry) =
            PostActionsController(
                entry.liveInstance as ScopedStateHolder<LocalizedState, PostViewModel3>,
                entry.eventsObserverStore as ObserverSet<PostCreateListener>
            )


        /**
         * The five flags are passed by position in a fixed order, so any change to ProjectMapper's
         * parameter order must be matched in this call.
         */
        @Suppress("UNCHECKED_CAST")
        private fun wrapView(options: PreviewOptionsBase, value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(
                ProjectMapper(
                    options.isShareFilesSupported,
                    options.isTakePhotosSupported,
                    options.isSelectPhotosSupported,
                    options.isCreateEstimateAndInvoiceSupported,
                    options.isSendEmailSupported,
                    value as ObservableValue<LocalizedState>
                )
            )
    }
}
