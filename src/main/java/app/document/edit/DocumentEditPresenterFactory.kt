package app.document.edit

import app.di.DependencyProvider
import app.document.mapping.ResultPresenter
import app.documents.DocumentPreviewPresenter
import app.instance.view.InstanceViewBinder
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Builds the screen from three factories. The DocumentPreviewPresenter gets only the document's
 * key, takes syncStore from dependencyProvider and its other services from serviceProvider. The
 * screen takes no commands. The binder is an InstanceViewBinder wrapping the lambda argument in a
 * ResultPresenter.
 */
class DocumentEditPresenterFactory(
  dependencyProvider: DependencyProvider,
  appUser: AppUser,
  documentKey: String
) : BoundScreen(
  ScreenDefinition.Definition2(
    appUser = appUser,
    dependencyProvider = dependencyProvider,
    createModel = { scope ->
      DocumentPreviewPresenter(
        appUser = appUser,
        documentKey = documentKey,
        aesCrypto = scope.serviceProvider.eventHub,
        dataApi = dependencyProvider.syncStore,
        collectionStore = scope.serviceProvider.clientStore,
        fileStorage = scope.serviceProvider.fileSyncRepository,
        savedState = scope.serviceProvider.documentRegistry,
        keyValueStorage = scope.serviceProvider.reactiveKeyValueStore,
        analytics = scope.serviceProvider.accountService,
        permissions = scope.serviceProvider.teamSettings,
        phoneNumbers = scope.serviceProvider.teamStore,
        teamResourcesFileStorage = scope.serviceProvider.listSync,
        environment = scope.serviceProvider.environmentConfig,
        locale = scope.serviceProvider.syncCoordinator,
        timeZone = scope.serviceProvider.documentCache,
        lifecycle = scope.lifecycle,
      )
    },
    createInput = { null },
    createViewProvider = {
      InstanceViewBinder(ResultPresenter(it))
    }
  )
)
