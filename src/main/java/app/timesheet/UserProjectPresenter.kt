package app.timesheet

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.mapping.GroupListMapper
import app.timesheet.state.TimesheetUsersViewModel
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.DefaultHelper
import screen.binding.ScreenDefinition

/**
 * Presenter for a single timesheet user within a project.
 *
 * Simple presenter with GroupListMapper and TimesheetUsersViewModel.
 */
class UserProjectPresenter(
    dependencyProvider: DependencyProvider,
    user: AppUser,
    options: UserProjectPresenterOptions
) : BoundScreen<UserProjectPresenterOptions, UserProjectPresenterEvent, UserProjectPresenterAction, UserProjectPresenterResult, TimesheetUsersViewModel, InstanceViewData, BillingClient, DefaultHelper>(
    definition = ScreenDefinition.Definition2(
        options = user,
        dependencyProvider = dependencyProvider,
        createPresenter = { componentScope ->
            val internalAesCrypto = componentScope.serviceProvider.aesCrypto
            val internalDataStore = componentScope.serviceProvider.dataStore
            val internalPhoneNumberFacade = componentScope.serviceProvider.phoneNumberFacade
            val internalSyncProvider = componentScope.serviceProvider.teamTimeZoneSync
            val internalEventTracker = componentScope.serviceProvider.analyticsTracker
            val internalTeamResourceManager = componentScope.serviceProvider.teamResourceManager
            val internalViewCompositionStore = componentScope.serviceProvider.savedStateRegistry
            val userKey = options.userKey
            val pData = options.projectKey
            TimesheetUsersViewModel(
                lifecycle = componentScope.lifecycle,
                aesCrypto = internalAesCrypto,
                teamTimeZoneSync = internalSyncProvider,
                analyticsTracker = internalEventTracker,
                dataStore = internalDataStore,
                phoneNumberFacade = internalPhoneNumberFacade,
                teamResourceManager = internalTeamResourceManager,
                savedStateRegistry = internalViewCompositionStore,
                internalDateMapping = true,
                includeArchivedFilter = false,
                user =user,
                userKey = userKey,
                projectKey = pData,
            )
        },
        createLiveHolder = { liveEntry ->
            DefaultHelper()
        },
        createViewModel = { it ->
            InstanceViewBinder(mapper = GroupListMapper(it))
        },
    ),
)
