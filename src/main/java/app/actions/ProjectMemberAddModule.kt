package app.actions

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.mapper.ListingMapper
import app.observable.ObservableValue
import app.posts.MemberListModel
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.WithAppUser.ComponentScope
import screen.binding.ScreenDefinition.WithAppUser.LiveEntry
import screen.binding.ScreenRouter

/**
 * Screen for adding members to one project. Of the options, only projectKey is used.
 */
class ProjectMemberAddModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: ProjectMemberAddPresenterOptions
): BoundScreen<MemberListModel, ScreenRouter, ObservableValue, BillingClient>(
    ScreenDefinition.WithAppUser(
        params = appUser,
        dependencyProvider = dependencyProvider,
        createPresenter = { createPresenter(options, appUser, this) },
        createRouter = { createRouter(this) },
        makeView = { value -> wrapView(value) }
    )
) {
    companion object {
        /**
         * MemberListModel's parameter is named phoneNumberService, but it receives the same
         * scope.serviceProvider.phoneNumbers as the other presenters.
         */
        private fun createPresenter(options: ProjectMemberAddPresenterOptions,
                                    appUser: AppUser,
                                    scope: ComponentScope
        ): MemberListModel = MemberListModel(
            lifecycle = scope.lifecycle,
            aesCrypto = scope.serviceProvider.aesCrypto,
            phoneNumberService = scope.serviceProvider.phoneNumbers,
            teamResources = scope.serviceProvider.teamResources,
            analytics = scope.serviceProvider.analytics,
            permissions = scope.serviceProvider.permissions,
            localeSyncer = scope.serviceProvider.localeSyncer,
            dataStore = scope.serviceProvider.dataStore,
            savedState = scope.serviceProvider.savedState,
            appUser = appUser,
            projectKey = options.projectKey
        )

        /**
         * A plain ScreenRouter that holds nothing from the entry: no liveInstance and no event
         * observer store.
         */
        private fun createRouter(entry: LiveEntry) =
            ScreenRouter()

        private fun wrapView(value: ObservableValue): BillingClient =
            InstanceViewBinder(ListingMapper(value))
    }
}
