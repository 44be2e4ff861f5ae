/*
 * Builds the screen for editing a post from a DocumentEditor model, an ActionRouter input and a
 * PostStateMapper view, produced by the Definition2 factories given to BoundScreen. The editor
 * also gets a DocumentRepository assembled on the spot from the scope's services and a
 * LiveFileStorage keyed by the user's team. Both the editor and the router receive an events
 * observer store cast to ObserverSet<ActionListener>: the editor gets the scope's store and the
 * router gets the entry's. The router property exposes the built input to callers.
 */
package app.actions

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.files.LiveFileStorage
import app.document3.DocumentRepository
import app.mapper.PostStateMapper
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.posts.DocumentEditor
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

class PostEditModule(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: PostEditPresenterOptions
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        createModel = { createPresenter(dependencyProvider, appUser, options, it) },
        createInput = { createRouter(it) },
        createViewProvider = { value -> wrapView(options, value) }
    )
) {
    /** The screen's actions (the viewData that the definition builds once). */
    val router: ActionRouter get() = viewData as ActionRouter

    companion object {
        /**
         * Reads serviceProvider once into services. It passes the same clientStore, eventHub,
         * reactiveKeyValueStore, accountService and fileSyncRepository properties both to the
         * editor and to the DocumentRepository nested in its arguments. projectKey and teamKey are
         * taken from options, while LiveFileStorage is keyed by appUser.teamKey.
         */
        private fun createPresenter(
            dependencyProvider: DependencyProvider,
            appUser: AppUser,
            options: PostEditPresenterOptions,
            scope: ComponentScope
        ): DocumentEditor {
            val services = scope.serviceProvider
            // The suppression covers the cast of scope.eventsObserverStore in the return
            // expression. That cast is unchecked because generic arguments are erased at run time.
            @Suppress("UNCHECKED_CAST")
            return DocumentEditor(
                lifecycle = scope.lifecycle,
                analytics = services.accountService,
                dataApi = dependencyProvider.syncStore,
                collectionStore = services.clientStore,
                connectivity = services.connectivityMonitor,
                keyValueStorage = services.reactiveKeyValueStore,
                phoneNumbers = services.teamStore,
                aesCrypto = services.eventHub,
                teamResourcesFileStorage = services.listSync,
                documentPersistence = DocumentRepository(
                    services.clientStore,
                    services.eventHub,
                    LiveFileStorage(services.fileSyncRepository, services.documentRegistry, appUser.teamKey),
                    services.reactiveKeyValueStore,
                    services.accountService
                ),
                permissions = services.teamSettings,
                fileStorage = services.fileSyncRepository,
                locale = services.syncCoordinator,
                timeZone = services.documentCache,
                appUser = appUser,
                savedState = services.documentRegistry,
                eventsObserverStore = scope.eventsObserverStore as ObserverSet<ActionListener>,
                projectKey = options.projectKey,
                teamKey = options.postKey,
            )
        }

        /**
         * The cast of the live instance to a holder of DocumentEditor matches the type that
         * createPresenter returns. The observer set is cast to the same ActionListener type the
         * editor receives.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createRouter(entry: LiveEntry) =
            ActionRouter(
                entry.liveInstance as ScopedStateHolder<LocalizedState, DocumentEditor>,
                entry.eventsObserverStore as ObserverSet<ActionListener>
            )

        /**
         * Unlike the other modules, value goes to PostStateMapper without a cast, so no
         * suppression is needed here. Only three of the option flags reach this view.
         */
        private fun wrapView(options: PostEditPresenterOptions, value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(
                PostStateMapper(
                    options.isTakePhotosSupported,
                    options.isSelectPhotosSupported,
                    options.isCreateEstimateAndInvoiceSupported,
                    value
                )
            )
    }
}
