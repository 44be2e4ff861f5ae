package app.invite.presenter

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.observable.ObservableState
import app.phonechange.UserProfileEditViewModel
import app.presentation.mapper.ResultStateMapper
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.WithAppUser.ComponentScope
import screen.binding.ScreenDefinition.WithAppUser.LiveEntry

class ProfileFeature(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser,
    options: Titled
) : BoundScreen(
    definition = ScreenDefinition.WithAppUser(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = store,
        storeFactory = {
            createStore(
                options = options,
                appUser = appUser,
                this
            )
        },
        presenterFactory = { createPresenter(this) },
        sourceFactory = ::createSource
    )
) {
    companion object {
        /**
         * Every collaborator comes from the scope's serviceProvider. organizationId is taken from
         * options.title, so the title must hold that id.
         */
        private fun createStore(
            options: Titled,
            appUser: AppUser,
            componentScope: ComponentScope
        ) = UserProfileEditViewModel(
            lifecycle = componentScope.lifecycle,
            permissionsManager = componentScope.serviceProvider.permissionsManager(),
            analyticsTracker = componentScope.serviceProvider.analyticsTracker(),
            dataStore = componentScope.serviceProvider.dataStore(),
            phoneNumberFacade = componentScope.serviceProvider.phoneNumberFacade(),
            aesCrypto = componentScope.serviceProvider.aesCrypto(),
            teamResourceManager = componentScope.serviceProvider.teamResourceManager(),
            localeSyncer = componentScope.serviceProvider.localeSyncer(),
            savedStateRegistry = componentScope.serviceProvider.savedStateRegistry(),
            eventObserverStore = componentScope.eventsObserverStore,
            user = appUser,
            organizationId = options.title
        )

        /**
         * The presenter uses the same live instance and event observer store as the entry, so
         * queued actions and observer callbacks reach this screen.
         */
        private fun createPresenter(
            liveEntry: LiveEntry
        ) = ProfilePresenter(liveEntry.liveInstance, liveEntry.eventObserverStore)

        /**
         * Observable state is passed through ResultStateMapper before it is bound to the view.
         */
        private fun createSource(
            state: ObservableState
        ) = InstanceViewBinder(ResultStateMapper(state))
    }
}
