package app.document.edit

import app.di.DependencyProvider
import app.user.AppUser
import app.document.mapping.ModelResultMapper
import app.documents.SurveyDocument
import app.files.LiveFileStorage
import app.instance.view.BillingClient
import app.observable.ObservableValue
import element.state.ElementValueStore
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Opens the user's team document whose key is the options label, and maps it to its payment list.
 */
class DefaultAppUserProvider(
  dependencyProvider: DependencyProvider,
  appUser: AppUser,
  options: PresenterLabelSource,
) : BoundScreen(
  ScreenDefinition.Definition2(
    appUser = appUser,
    dependencyProvider = dependencyProvider,
    createModel = { createWithAppUser(appUser, options, dependencyProvider, it) },
    createInput = { DefaultAppUserProvider.createSettings(it) },
    createViewProvider = { DefaultAppUserProvider.createDefaultHandler(it) },
  ),
) {
  companion object {
    /**
     * No project, client, definition or restore state is set: the document is the stored one of
     * the key, and the file storage shares the document's team key.
     */
    private fun createWithAppUser(appUser: AppUser, options: PresenterLabelSource, dependencyProvider: DependencyProvider, componentScope: ScreenDefinition.Definition2.ComponentScope): SurveyDocument {
      val services = componentScope.serviceProvider
      return SurveyDocument(
        creatorKey = null,
        projectKey = null,
        teamKey = appUser.teamKey,
        preview = true,
        elementValueDependencyGraph = ElementValueStore(),
        documentDefinitionKey = null,
        repeatAnswerKey = options.label,
        repeatable = false,
        aesCrypto = services.eventHub,
        dataApi = dependencyProvider.syncStore,
        collectionStore = services.clientStore,
        liveFileStorage = LiveFileStorage(services.fileSyncRepository, services.documentRegistry, appUser.teamKey),
        keyValueStorage = services.reactiveKeyValueStore,
        analytics = services.accountService,
        savedState = services.documentRegistry,
        resultSource = services.teamSettings,
        locale = services.syncCoordinator,
        timeZone = services.documentCache,
        lifecycle = componentScope.lifecycle,
        documentState = null,
      )
    }

    /**
     * The payment list sends no commands to its document, so the screen has no view data of its
     * own (SettingsBinding, another version's empty settings, is named nowhere).
     */
    private fun createSettings(liveEntry: ScreenDefinition.Definition2.LiveEntry): Any? {
      return null
    }

    /**
     * The handler is the same mapper type whatever the observed value.
     */
    private fun createDefaultHandler(observable: ObservableValue<*>): BillingClient {
      return ModelResultMapper()
    }
  }
}
