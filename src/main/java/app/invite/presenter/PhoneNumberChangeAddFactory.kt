package app.invite.presenter

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.phonechange.PhoneNumberChangeViewModel
import app.presentation.mapper.UserDetailMapper
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Binds the phone-number change screen to one app user. The key passed to the view model comes
 * from the options' label.
 */
class PhoneNumberChangeAddFactory(
    dependencyProvider: DependencyProvider,
    appInstance: Store?,
    appUser: AppUser,
    options: Labeled
) : BoundScreen<ObservableValue, PhoneNumberChangeViewModel, PhoneNumberActions>(
    ScreenDefinition.WithAppUser<ObservableValue, PhoneNumberChangeViewModel, PhoneNumberActions>(
        id = appUser,
        dependencies = dependencyProvider,
        instance = appInstance,
        presenterProvider = { createPresenter(options.label, appUser, this) },
        eventsProvider = { createResult(this) },
        viewProvider = { InstanceViewBinder(UserDetailMapper(it)) }
    )
) {
    companion object {
        /**
         * Every service comes from the component scope's service provider, and the view model
         * shares the scope's lifecycle. The options label becomes userKey here.
         */
        private fun createPresenter(
            eventKey: String,
            appUser: AppUser,
            componentScope: ScreenDefinition.WithAppUser.ComponentScope
        ) = PhoneNumberChangeViewModel(
            lifecycle = componentScope.lifecycle,
            dataStore = componentScope.serviceProvider.dataStore,
            cryptoClient = componentScope.serviceProvider.aesCrypto,
            phoneNumberFacade = componentScope.serviceProvider.phoneNumberFacade,
            teamResources = componentScope.serviceProvider.teamResourceManager,
            appEnv = componentScope.serviceProvider.environmentConfig,
            analyticsClient = componentScope.serviceProvider.analytics,
            keyValueStore = componentScope.serviceProvider.keyValueStore,
            authTokenProvider = componentScope.serviceProvider.authTokenProvider,
            localeSyncer = componentScope.serviceProvider.localeSyncer,
            teamTimeZoneSync = componentScope.serviceProvider.teamTimeZoneSync,
            savedState = componentScope.serviceProvider.savedStateRegistry,
            id = appUser,
            userKey = eventKey
        )

        /**
         * The actions use the live instance and observer store of the same entry, so they act on
         * the view model this screen created.
         */
        private fun createResult(
            liveEntry: ScreenDefinition.WithAppUser.LiveEntry<PhoneNumberChangeViewModel>
        ) = PhoneNumberActions(liveEntry.liveInstance, liveEntry.eventObserverStore)
    }
}
