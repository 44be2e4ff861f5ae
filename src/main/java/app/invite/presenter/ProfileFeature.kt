/*
 * Wires the profile-edit screen into a BoundScreen by giving a Definition2 three factories. One
 * builds the UserProfileEditViewModel from a ComponentScope. One builds the ProfilePresenter from
 * a LiveEntry. One turns an observed value into the view provider. The same appUser goes both to
 * the definition and into the view model, and options is captured only by the model factory.
 */
package app.invite.presenter

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.phonechange.UserProfileEditViewModel
import app.presentation.mapper.ResultStateMapper
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry

/**
 * store may be null; it is forwarded to the definition unchanged.
 */
class ProfileFeature(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: Titled
) : BoundScreen(
    definition = ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        createModel = {
            createStore(
                options = options,
                appUser = appUser,
                it
            )
        },
        createInput = { createPresenter(it) },
        createViewProvider = ::createSource
    )
) {
    companion object {
        /**
         * Every collaborator comes from the scope's serviceProvider. The edited user's key is taken
         * from options.title, so the title must hold that key.
         */
        private fun createStore(
            options: Titled,
            appUser: AppUser,
            componentScope: ComponentScope
        ) = UserProfileEditViewModel(
            lifecycle = componentScope.lifecycle,
            analytics = componentScope.serviceProvider.accountService,
            collectionStore = componentScope.serviceProvider.clientStore,
            phoneNumbers = componentScope.serviceProvider.teamStore,
            aesCrypto = componentScope.serviceProvider.eventHub,
            teamResourcesFileStorage = componentScope.serviceProvider.listSync,
            locale = componentScope.serviceProvider.syncCoordinator,
            permissions = componentScope.serviceProvider.teamSettings,
            savedState = componentScope.serviceProvider.documentRegistry,
            eventObservers = componentScope.eventsObserverStore,
            appUser = appUser,
            userKey = options.title
        )

        /**
         * Generic types cannot be checked at runtime, so this cast relies on the live instance
         * holding LocalizedState together with the view model built by createStore.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createPresenter(
            liveEntry: LiveEntry
        ) = ProfilePresenter(
            liveEntry.liveInstance as ScopedStateHolder<LocalizedState, UserProfileEditViewModel>,
            liveEntry.eventsObserverStore
        )

        /**
         * Any observed value type is accepted; it is wrapped in a ResultStateMapper and then bound
         * by InstanceViewBinder as the screen's view provider.
         */
        private fun createSource(
            state: ObservableValue<*>
        ): InstanceViewProvider = InstanceViewBinder(ResultStateMapper(state))
    }
}
