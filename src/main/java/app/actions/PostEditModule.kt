package app.actions

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.files.LiveFileQueue
import app.document3.DocumentRepository
import app.mapper.PostStateMapper
import app.observable.ObservableValue
import app.posts.DocumentEditor
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.WithAppUser.ComponentScope
import screen.binding.ScreenDefinition.WithAppUser.LiveEntry

/**
 * Post editing screen. The store may be null and is passed through as persistentScope.
 */
class PostEditModule(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: PostEditPresenterOptions
) : BoundScreen<DocumentEditor, BaseActivity, ObservableValue, BillingClient>(
    ScreenDefinition.WithAppUser(
        params = appUser,
        dependencyProvider = dependencyProvider,
        persistentScope = store,
        createPresenter = { createPresenter(dependencyProvider, appUser, options, this) },
        createRouter = { createRouter(this) },
        makeView = { value -> wrapView(options, value) }
    )
) {
    companion object {
        /**
         * syncStore comes from dependencyProvider, not scope.serviceProvider, which is why
         * dependencyProvider is passed here separately from the scope.
         */
        private fun createPresenter(
            dependencyProvider: DependencyProvider,
            appUser: AppUser,
            options: PostEditPresenterOptions,
            scope: ComponentScope
        ): DocumentEditor = DocumentEditor(
            lifecycle = scope.lifecycle,
            analytics = scope.serviceProvider.analytics,
            syncStore = dependencyProvider.syncStore,
            dataStore = scope.serviceProvider.dataStore,
            connectivity = scope.serviceProvider.connectivity,
            keyValueStore = scope.serviceProvider.keyValueStore,
            phoneNumbers = scope.serviceProvider.phoneNumbers,
            aesCrypto = scope.serviceProvider.aesCrypto,
            teamResources = scope.serviceProvider.teamResources,
            documentRepository = DocumentRepository(
                dataStore = scope.serviceProvider.dataStore,
                aesCrypto = scope.serviceProvider.aesCrypto,
                liveFileQueue =
                    LiveFileQueue(scope.serviceProvider.fileSync,
                        scope.serviceProvider.savedState,
                        appUser.userKey
                    ),
                keyValueStore = scope.serviceProvider.keyValueStore,
                analytics = scope.serviceProvider.analytics
            ),
            permissions = scope.serviceProvider.permissions,
            fileSync = scope.serviceProvider.fileSync,
            localeSyncer = scope.serviceProvider.localeSyncer,
            teamTimeZone = scope.serviceProvider.teamTimeZone,
            appUser = appUser,
            savedState = scope.serviceProvider.savedState,
            eventObservers = scope.eventsObserverStore,
            projectKey = options.projectKey,
            postKey = options.postKey,
        )

        private fun createRouter(entry: LiveEntry) =
            BaseActivity(
                entry.liveInstance,
                entry.eventObserverStore
            )


        /**
         * The three flags are read from options once, when the view is built. PostStateMapper
         * takes them by position, so swapping two arguments silently swaps capabilities.
         */
        private fun wrapView(options: PostEditPresenterOptions, value: ObservableValue) =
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
