package app.timesheet

import app.di.DependencyProvider
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.mapping.ItemListMapper
import app.posts.PostAttachmentsPresenter
import app.posts.ProjectSession
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Presenter for the timesheet user list, optionally scoped to a project.
 *
 * A project session is created only when a project key is given.
 */
class ProjectListPresenter(
    dependencyProvider: DependencyProvider,
    user: AppUser,
    options: ProjectListPresenterOptions
) : BoundScreen<ProjectListPresenterOptions, ProjectListPresenterEvent, ProjectListPresenterAction, ProjectListPresenterResult, PostAttachmentsPresenter, InstanceViewData, BillingClient, LiveSessionHolder>(
    definition = ScreenDefinition.Definition2(
        options = user,
        dependencyProvider = dependencyProvider,
        createPresenter = { componentScope ->
            val internalFileRepository = componentScope.serviceProvider.fileSyncRepository
            val aesCrypto = componentScope.serviceProvider.aesCrypto
            val internalDataStore = componentScope.serviceProvider.dataStore
            val internalPhoneNumberFacade = componentScope.serviceProvider.phoneNumberFacade
            val internalSyncProvider = componentScope.serviceProvider.teamTimeZoneSync
            val internalEventTracker = componentScope.serviceProvider.analyticsTracker
            val internalPermissionManager = componentScope.serviceProvider.permissionsManager
            val internalViewCompositionStore = componentScope.serviceProvider.savedStateRegistry
            val pData = options.projectKey
            val internalProjectSession = pData?.let { projectKey ->
                ProjectSession(
                    lifecycle = componentScope.lifecycle,
                    dataStore = internalDataStore,
                    savedStateRegistry = internalViewCompositionStore,
                    user = user,
                    projectKey = projectKey,
                )
            }
            PostAttachmentsPresenter(
                lifecycle = componentScope.lifecycle,
                aesCrypto = aesCrypto,
                fileSyncRepository = internalFileRepository,
                dataStore = internalDataStore,
                permissionsManager = internalPermissionManager,
                phoneNumberFacade = internalPhoneNumberFacade,
                teamTimeZoneSync = internalSyncProvider,
                analyticsTracker = internalEventTracker,
                savedStateRegistry = internalViewCompositionStore,
                useTimesheetMapper = true,
                projectSession = internalProjectSession,
                user =user,
            )
        },
        createLiveHolder = { liveEntry ->
            LiveSessionHolder(
                liveInstance = liveEntry.liveInstance,
                eventObserverStore = liveEntry.eventObserverStore,
            )
        },
        createViewModel = { it ->
            InstanceViewBinder(mapper = ItemListMapper(it))
        },
    ),
)
