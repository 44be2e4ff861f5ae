package app.actions

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.mapper.ComposeMapper
import app.posts.ProjectEditPresenter
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Builds the project edit screen from the scope's serviceProvider, and dependencyProvider is
 * passed only as the key-value store. projectKey goes through unchanged and may be null.
 * ComposeMapper receives the createActionHandler parameter, which shadows the constructor's
 * observablePreferences.
 */
class ProjectEditPresenterFactory(
    dependencyProvider: DependencyProvider,
    observablePreferences: Store?,
    appUser: AppUser,
    options: ProjectEditPresenterOptions
) : BoundScreen<ProjectEditPresenter, EditPresenter>(
    definition = ScreenDefinition.Definition2(
        loggedInInstance = appUser,
        keyValueStore = dependencyProvider,
        observablePreferences = observablePreferences,
        createPresenter = { scope ->
            ProjectEditPresenter(
                lifecycle = scope.lifecycle,
                coroutinesResponseParser = scope.serviceProvider.dataStore,
                serializationStrategy = scope.serviceProvider.analytics,
                navigationRegistry = scope.serviceProvider.savedStateRegistry,
                loggedInInstance = appUser,
                permissionsManager = scope.serviceProvider.permissionsManager,
                projectKey = options.projectKey,
                eventObserverStore = scope.eventsObserverStore
            )
        },
        createState = { liveEntry -> EditPresenter(liveEntry.liveInstance, liveEntry.eventObserverStore) },
        createActionHandler = { observablePreferences ->
            InstanceViewBinder(
                mapper = ComposeMapper(
                    observablePreferences = observablePreferences
                )
            )
        }
    )
)
