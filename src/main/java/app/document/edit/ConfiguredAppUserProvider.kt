package app.document.edit

import app.di.DependencyProvider
import app.user.AppUser
import app.attributes.Store
import app.core.JsonConfig
import app.document.mapping.FormMapper
import app.documents.SurveyDocument
import app.files.LiveFileStorage
import app.instance.view.BillingClient
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.state2.DocumentRestoreState
import element.state.ElementValueStore
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Like the default provider, but takes an optional store and reads project, definition, document
 * key and restore state from the options.
 */
class ConfiguredAppUserProvider(
  dependencyProvider: DependencyProvider,
  store: Store?,
  appUser: AppUser,
  options: DocumentEditPresenterOptions,
) : BoundScreen(
  ScreenDefinition.Definition2(
    appUser = appUser,
    dependencyProvider = dependencyProvider,
    store = store,
    createModel = { createConfiguredUser(options, appUser, dependencyProvider, it) },
    createInput = { ConfiguredAppUserProvider.createSessionState(it) },
    createViewProvider = { ConfiguredAppUserProvider.createDefaultHandler(it) },
  ),
) {
  /** The editing commands, made once by the screen definition as its view data. */
  val actions: FormActions
    get() = viewData as FormActions

  companion object {
    /**
     * A non-null restore state is parsed from JSON with the DocumentRestoreState serializer. Null
     * means nothing is restored. A document key opens that stored document; without one a new
     * document of the definition is made. The document edits with files (preview), so it can be
     * saved.
     */
    private fun createConfiguredUser(options: DocumentEditPresenterOptions, appUser: AppUser, dependencyProvider: DependencyProvider, componentScope: ScreenDefinition.Definition2.ComponentScope): SurveyDocument {
      val services = componentScope.serviceProvider
      return SurveyDocument(
        // The first two are the new document's creator and its project (DocumentInfo's createdBy
        // and project key); a stored document keeps its own.
        creatorKey = if (options.documentKey == null) appUser.userKey else null,
        projectKey = if (options.documentKey == null) options.projectKey else null,
        teamKey = appUser.teamKey,
        preview = true,
        elementValueDependencyGraph = ElementValueStore(),
        documentDefinitionKey = options.documentDefinitionKey,
        repeatAnswerKey = options.documentKey,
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
        documentState = options.restoreStateJson?.let { JsonConfig.decode(DocumentRestoreState.serializer(), it) },
      )
    }

    /**
     * Session state wraps the entry's live instance and event observer store.
     */
    @Suppress("UNCHECKED_CAST")
    private fun createSessionState(liveEntry: ScreenDefinition.Definition2.LiveEntry): FormActions {
      return FormActions(
        liveEntry.liveInstance as ScopedStateHolder<LocalizedState, SurveyDocument>,
        liveEntry.eventsObserverStore as app.observable.ObserverSet<DocumentViewCallbacks>,
      )
    }

    /**
     * The handler is the same mapper type whatever the observed value.
     */
    private fun createDefaultHandler(observable: ObservableValue<*>): BillingClient {
      return FormMapper()
    }
  }
}
