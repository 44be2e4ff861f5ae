/*
 * Builds a bound screen whose model is a PhoneNumberChangeViewModel, whose input is a
 * PhoneNumberActions wrapper and whose view is an InstanceViewBinder around a UserDetailMapper.
 * The screen definition receives three lambdas. The model lambda captures options.label and
 * appUser from the constructor. The other two use only what the definition passes in: the live
 * instance and event observer set of a LiveEntry go to PhoneNumberActions, and the observable
 * localized state goes to the mapper.
 */
package app.invite.presenter

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.phonechange.PhoneNumberChangeViewModel
import app.presentation.mapper.UserDetailMapper
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Binds the phone-number change screen of one user (options.label is the user key) to the signed-in app user.
 * Its actions go through PhoneNumberActions.
 */
class PhoneNumberChangeAddFactory(
    dependencyProvider: DependencyProvider,
    appInstance: Store?,
    appUser: AppUser,
    options: Labeled
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        store = appInstance,
        createModel = { createPresenter(options.label, appUser, it) },
        createInput = { createResult(it) },
        createViewProvider = { wrapView(it) },
    )
) {
    // The builders live in the companion because the lambdas sit inside the superclass constructor
    // call, where instance members of this class cannot yet be used.
    companion object {
        /**
         * Every dependency except appUser and the user key comes from the scope's service
         * provider, and the view model is bound to the scope's lifecycle.
         */
        private fun createPresenter(
            eventKey: String,
            appUser: AppUser,
            componentScope: ScreenDefinition.Definition2.ComponentScope
        ) = componentScope.serviceProvider.let { services ->
            PhoneNumberChangeViewModel(
                lifecycle = componentScope.lifecycle,
                collectionStore = services.clientStore,
                aesCrypto = services.eventHub,
                phoneNumbers = services.teamStore,
                teamResourcesFileStorage = services.listSync,
                environment = services.environmentConfig,
                analytics = services.accountService,
                keyValueStorage = services.reactiveKeyValueStore,
                firebaseAuth = services.authTokenProvider,
                locale = services.syncCoordinator,
                timeZone = services.documentCache,
                savedState = services.documentRegistry,
                appUser = appUser,
                userKey = eventKey
            )
        }

        /**
         * Type arguments are erased, so only the ScopedStateHolder type is checked at runtime; a
         * holder of another state or model type is not caught here.
         */
        @Suppress("UNCHECKED_CAST")
        private fun createResult(
            liveEntry: ScreenDefinition.Definition2.LiveEntry
        ) = PhoneNumberActions(
            liveEntry.liveInstance as ScopedStateHolder<LocalizedState, PhoneNumberChangeViewModel>,
            liveEntry.eventsObserverStore,
        )

        /**
         * The value's element type is assumed to be LocalizedState, with no runtime check.
         */
        @Suppress("UNCHECKED_CAST")
        private fun wrapView(value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(UserDetailMapper(value as ObservableValue<LocalizedState>))
    }
}
