package app.invite.presenter

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.observable.ObservableValue
import app.phonechange.TeamUserPresenter
import app.presentation.mapper.ContactStateMapper
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope
import screen.binding.ScreenDefinition.Definition2.LiveEntry
import app.instance.view.InstanceViewBinder

class TimesheetComponent(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: Named
) : BoundScreen(
    definition = ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createLiveInstance = { scope -> createTeamUserPresenter(options, appUser, scope) },
        createScreenInteractor = { liveInstance -> createActiveTimesheetBinder(liveInstance) },
        viewBinder = { observable -> createViewBinder(observable) }
    )
) {
    companion object {
        private fun createTeamUserPresenter(
            options: Named,
            appUser: AppUser,
            serviceScope: ComponentScope
        ): TeamUserPresenter {
            // Apart from appUser and options.name, every dependency is taken from serviceScope.
            return TeamUserPresenter(
                lifecycle = serviceScope.lifecycle,
                analytics = serviceScope.serviceProvider.analytics,
                dataStore = serviceScope.serviceProvider.dataStore,
                phoneNumbers = serviceScope.serviceProvider.phoneNumbers,
                crypto = serviceScope.serviceProvider.crypto,
                teamResources = serviceScope.serviceProvider.teamResources,
                localeSyncer = serviceScope.serviceProvider.localeSyncer,
                eventsObserverStore = serviceScope.eventsObserverStore,
                permissions = serviceScope.serviceProvider.permissions,
                savedState = serviceScope.serviceProvider.savedState,
                appUser = appUser,
                name = options.name
            )
        }

        /**
         * The binder gets the entry's event observer store, which receives chat view data whenever
         * the presenter yields chat metadata.
         */
        private fun createActiveTimesheetBinder(entry: LiveEntry): ActiveTimesheetBinder {
            return ActiveTimesheetBinder(
                entry.liveInstance,
                entry.eventObserverStore
            )
        }

        /**
         * Presenter state reaches the view only through ContactStateMapper wrapped in
         * InstanceViewBinder.
         */
        private fun createViewBinder(observable: ObservableValue): BillingClient {
            return InstanceViewBinder(ContactStateMapper(observable))
        }
    }
}
