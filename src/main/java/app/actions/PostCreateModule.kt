package app.actions

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.mapper.ProjectMapper
import app.observable.ObservableValue
import app.posts.PostViewModel3
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.WithAppUser.ComponentScope
import screen.binding.ScreenDefinition.WithAppUser.LiveEntry

/**
 * Post creation screen for one project. The options supply projectKey and five display flags.
 */
class PostCreateModule(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: PreviewOptionsBase
) : BoundScreen<PostViewModel3, PostActionsController, ObservableValue, BillingClient>(
    ScreenDefinition.WithAppUser(
        params = appUser,
        dependencyProvider = dependencyProvider,
        persistentScope = store,
        createPresenter = { createPresenter(dependencyProvider, options, appUser, this) },
        createRouter = { createRouter(this) },
        makeView = { value -> wrapView(options, value) }
    )
) {
    companion object {
        /**
         * As in post editing, syncStore comes from dependencyProvider rather than the scope, so
         * dependencyProvider is passed in.
         */
        private fun createPresenter(dependencyProvider: DependencyProvider,
                                    options: PreviewOptionsBase,
                                    appUser: AppUser,
                                    scope: ComponentScope
        ): PostViewModel3 = PostViewModel3(
            lifecycle = scope.lifecycle,
            syncStore = dependencyProvider.syncStore,
            aesCrypto = scope.serviceProvider.aesCrypto,
            fileSync  = scope.serviceProvider.fileSync,
            dataStore = scope.serviceProvider.dataStore,
            connectivity = scope.serviceProvider.connectivity,
            phoneNumbers = scope.serviceProvider.phoneNumbers,
            analytics = scope.serviceProvider.analytics,
            savedState = scope.serviceProvider.savedState,
            keyValueStore = scope.serviceProvider.keyValueStore,
            permissions = scope.serviceProvider.permissions,
            localeSyncer = scope.serviceProvider.localeSyncer,
            teamTimeZone = scope.serviceProvider.teamTimeZone,
            teamResources = scope.serviceProvider.teamResources,
            eventObservers = scope.eventsObserverStore,
            appUser = appUser,
            projectKey = options.projectKey,
        )

        /**
         * The controller works on this entry's liveInstance and event observer store.
         */
        private fun createRouter(entry: LiveEntry) =
            PostActionsController(
                entry.liveInstance,
                entry.eventObserverStore
            )


        /**
         * The show flags are read from options once, when the view is built. ProjectMapper takes
         * five booleans by position (contacts, links, files, owner, admin), so reordering them
         * silently changes what is shown.
         */
        private fun wrapView(options: PreviewOptionsBase, value: ObservableValue) =
            InstanceViewBinder(
                ProjectMapper(
                    options.showContacts,
                    options.showLinks,
                    options.showFiles,
                    options.showOwner,
                    options.showAdmin,
                    value
                )
            )
    }
}
