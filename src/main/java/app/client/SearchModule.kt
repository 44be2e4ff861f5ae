/*
 * Binds the client list screen by giving BoundScreen a Definition2 with three factories. These
 * build the ClientListViewModel from the component scope's services, a SearchDispatcher over the
 * live entry, and a view binder that maps the observable value through ListingMapper using the
 * SearchOptions. The factories are companion functions because the superclass constructor argument
 * is evaluated before the instance exists, so instance members could not be used there.
 */
package app.client

import app.clientlist.ClientListViewModel
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.localized.mapping.ListingMapper
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import localize.LocalizedState
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

internal class SearchModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: SearchOptions
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { scope -> createCollectionScope(appUser, scope) },
        createInput = { entry -> createSearchDispatcher(entry) },
        createViewProvider = { value -> createSearchSession(options, value) }
    )
) {
    companion object {
        private fun createCollectionScope(
            appUser: AppUser,
            scope: ScreenDefinition.Definition2.ComponentScope
        ): ClientListViewModel {
            // Each view-model parameter is filled from a service with a different name, for
            // example permissions from teamSettings. Any change must keep these pairings.
            return ClientListViewModel(
                lifecycle = scope.lifecycle,
                analytics = scope.serviceProvider.accountService,
                aesCrypto = scope.serviceProvider.eventHub,
                permissions = scope.serviceProvider.teamSettings,
                savedState = scope.serviceProvider.documentRegistry,
                collectionStore = scope.serviceProvider.clientStore,
                appUser = appUser
            )
        }

        /**
         * Because of type erasure, this generic cast is not checked at runtime. A holder with
         * other type arguments would only fail later, when an action uses its scope or view model.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createSearchDispatcher(
            entry: ScreenDefinition.Definition2.LiveEntry
        ): SearchDispatcher {
            return SearchDispatcher(
                entry.liveInstance as ScopedStateHolder<LocalizedState, ClientListViewModel>,
                entry.eventsObserverStore
            )
        }

        /**
         * The options' useAltText and preferTitle go to the mapper under the same names.
         */
        private fun createSearchSession(
            options: SearchOptions,
            value: ObservableValue<*>,
        ) = InstanceViewBinder(
            ListingMapper(
                value,
                useAltText = options.useAltText,
                preferTitle = options.preferTitle
            ))
    }
}

/**
 * How the client list shows its clients: useAltText for picking a client (ExportViewModel passes
 * isSelecting), preferTitle to sort by last name.
 */
internal data class SearchOptions(val useAltText: Boolean, val preferTitle: Boolean)
