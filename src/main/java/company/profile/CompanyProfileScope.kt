/*
 * Builds the screen by handing BoundScreen three factories: one for the view model, fed from the
 * scope's service provider, the user and options.isStreamingUi; one that wraps the entry's live
 * instance and events observer store in CompanyProfileActions; and one that puts a
 * ResultFormMapper over the observed LocalizedState inside an InstanceViewBinder. The casts in the
 * last two factories are unchecked, so they hold only while the live instance and the observed
 * value really have those types. The three public methods only forward to members that BoundScreen
 * provides.
 */
package company.profile

import app.attributes.Store
import app.di.DependencyProvider
import app.form.ResultFormMapper
import app.instance.view.InstanceViewBinder
import app.observable.ObservableValue
import app.observe.ScopedStateHolder
import app.teamprofile.viewdata.Navigator
import app.user.AppUser
import app.welvanex.WelvaNexViewModel
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * The business profile's screen: WelvaNexViewModel for the signed-in user's team, edited through
 * CompanyProfileActions and shown as the Navigator view data that ResultFormMapper builds.
 */
class CompanyProfileScope(
    global: DependencyProvider,
    handle: Store?,
    user: AppUser,
    options: ProfileOptions,
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = user,
        dependencyProvider = global,
        store = handle,
        createModel = { scope ->
            WelvaNexViewModel(
                lifecycle = scope.lifecycle,
                analytics = scope.serviceProvider.accountService,
                locale = scope.serviceProvider.syncCoordinator,
                collectionStore = scope.serviceProvider.clientStore,
                phoneNumbers = scope.serviceProvider.teamStore,
                teamResourcesFileStorage = scope.serviceProvider.listSync,
                aesCrypto = scope.serviceProvider.eventHub,
                permissions = scope.serviceProvider.teamSettings,
                savedState = scope.serviceProvider.documentRegistry,
                appUser = user,
                isInvoice = options.isStreamingUi,
            )
        },
        createInput = { entry ->
            @Suppress("UNCHECKED_CAST")
            CompanyProfileActions(entry.liveInstance as ScopedStateHolder<LocalizedState, WelvaNexViewModel>, entry.eventsObserverStore)
        },
        createViewProvider = {
            @Suppress("UNCHECKED_CAST")
            InstanceViewBinder(ResultFormMapper(it as ObservableValue<LocalizedState>))
        },
    )
) {
    // Returns the inherited viewData untyped, so callers must cast it themselves.
    fun actions(): Any? = viewData

    // The callback goes to the inherited subscribe, and the function that subscribe returns is
    // passed on unchanged.
    fun attach(callback: ProfileCallback): () -> Unit = subscribe(callback)

    // Each view data value is cast to Navigator before onChanged sees it, so a value of any other
    // type throws ClassCastException.
    fun observeNavigation(onChanged: (Navigator) -> Unit): () -> Unit =
        observeViewData { onChanged(it as Navigator) }
}
