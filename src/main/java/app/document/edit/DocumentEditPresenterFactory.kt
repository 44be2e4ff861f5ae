package app.document.edit

import app.di.DependencyProvider
import app.document.mapping.ResultPresenter
import app.documents.DocumentPreviewPresenter
import app.instance.view.BillingClient
import app.instance.view.InstanceViewBinder
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenModel

/**
 * Builds the screen from three factories. The DocumentPreviewPresenter gets only
 * options.presenterOptions, takes syncStore from dependencyProvider and its other services from
 * serviceProvider. The view model is a fresh ScreenModel. The binder is an InstanceViewBinder
 * wrapping the lambda argument in a ResultPresenter.
 */
class DocumentEditPresenterFactory(
  dependencyProvider: DependencyProvider,
  appUser: AppUser,
  options: DocumentEditScreenOptions
) : BoundScreen<ScreenModel, BillingClient, DocumentPreviewPresenter, BillingClient>(
  ScreenDefinition.WithAppUser(
    appUser,
    dependencyProvider,
    createPresenter = {
      DocumentPreviewPresenter(
        appUser = appUser,
        documentEditPresenterOptions = options.presenterOptions,
        aesCrypto = serviceProvider.aesCrypto,
        syncStore = dependencyProvider.syncStore,
        dataStore = serviceProvider.dataStore,
        fileSyncRepository = serviceProvider.fileSyncRepository,
        savedStateRegistry = serviceProvider.savedStateRegistry,
        keyValueStorage = serviceProvider.keyValueStorage,
        analytics = serviceProvider.analytics,
        permissions = serviceProvider.permissions,
        phoneNumbers = serviceProvider.phoneNumbers,
        teamResourceManager = serviceProvider.teamResourceManager,
        environment = serviceProvider.environment,
        localeSyncer = serviceProvider.localeSyncer,
        timeZoneSync = serviceProvider.timeZoneSync,
        lifecycle = lifecycle,
      )
    },
    createViewModel = {
      ScreenModel()
    },
    createBinder = {
      InstanceViewBinder(ResultPresenter(it))
    }
  )
)
