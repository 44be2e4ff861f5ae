/*
 * Assembles a screen from five factory lambdas, each invoked once during initialisation in
 * declaration order, so each can be handed only values created above it. The input factory
 * receives the screen's ObserverRegistry as lifecycle; the view provider and model receive that
 * registry and the input's result, and the model also the event ObserverSet. Both are combined
 * into a ScopedStateHolder that feeds the viewData factory and an InstanceViewBinding, paired with
 * a view provider made from its localizedContextModel.result. subscribe registers with the event
 * set, observeViewData with the binding. The private constructor limits subclasses to nested ones
 * such as Definition2, which supplies UserTeamComponent-based factories.
 */
package screen.binding

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewProvider
import app.instance.view.InstanceViewBinding
import app.lifecycle.Lifecycle
import app.lifecycle.ObserverRegistry
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.ScopedStateHolder
import app.team2.UserTeamComponent
import app.user.AppUser
import localize.LocalizedPresenter
import localize.Localizer

/**
 * Wires together the services, model, input and view binding of a screen.
 *
 * Events can be subscribed to with [subscribe] and view data changes with [observeViewData].
 */
abstract class ScreenDefinition private constructor(
    input: (lifecycle: Lifecycle) -> Any?,
    viewProvider: (lifecycle: Lifecycle, serviceProvider: Any?) -> ResultSource,
    model: (lifecycle: Lifecycle, serviceProvider: Any?, eventsObserverStore: ObserverSet<Any?>) -> Observable,
    viewData: (liveInstance: ScopedStateHolder<Any, Observable>, eventObserverStore: ObserverSet<Any?>) -> Any?,
    viewBinding: (result: ObservableValue<*>) -> InstanceViewProvider,
) {
    // ************************************************************************************
    // Keep track of subscriptions to events
    // ************************************************************************************
    private val eventObserverStore = ObserverSet<Any?>()

    // ************************************************************************************
    // Handle screen lifecycle
    // ************************************************************************************
    private val stateHolder = ObserverRegistry()

    // ************************************************************************************
    // Services created for this screen's lifecycle
    // ************************************************************************************
    private val input = input(stateHolder)

    // ************************************************************************************
    // Combines the lifecycle, the view provider and the model
    // ************************************************************************************
    private val liveInstance = ScopedStateHolder<Any, Observable>(
        stateHolder,
        viewProvider(stateHolder, this.input),
        model(stateHolder, this.input, eventObserverStore),
    )

    // ************************************************************************************
    // Created once for this screen
    // ************************************************************************************
    val viewData = viewData(liveInstance, eventObserverStore)

    // ************************************************************************************
    // Binds the live instance to the view provider built from its result
    // ************************************************************************************
    private val viewDataBinding = InstanceViewBinding(
        liveInstance,
        viewBinding(liveInstance.localizedContextModel.result),
    )

    // ************************************************************************************
    /**
     * Entry point for external callers to subscribe to this screen events.
     */
    // ************************************************************************************
    fun subscribe(
        eventsObserver: Any?,
    ): () -> Unit = eventObserverStore.addCallback(eventsObserver)

    // ************************************************************************************
    /**
     * Observes state changes for the UI layer.
     */
    // ************************************************************************************
    fun observeViewData(
        changeObserver: (state: Any?) -> Unit,
    ): () -> Unit = viewDataBinding.addObserver(changeObserver)

    // ************************************************************************************
    // ************************************************************************************
    // ************************************************************************************
    class Definition2(
        appUser: AppUser,
        dependencyProvider: DependencyProvider,
        store: Store? = null,
        createModel: (componentScope: ComponentScope) -> Observable,
        createInput: (entry: LiveEntry) -> Any?,
        createViewProvider: (result: ObservableValue<*>) -> InstanceViewProvider,
    ) : ScreenDefinition(
        input = { lifecycle -> UserTeamComponent(appUser, dependencyProvider, lifecycle, store) },
        viewProvider = { lifecycle, serviceProvider ->
            val services = serviceProvider as UserTeamComponent
            LocalizedPresenter(
                Localizer(
                    lifecycle,
                    services.syncCoordinator,
                    services.documentCache,
                )
            )
        },
        model = { lifecycle, serviceProvider, eventsObserverStore ->
            createModel(
                ComponentScope(
                    lifecycle,
                    appUser,
                    dependencyProvider,
                    eventsObserverStore,
                    serviceProvider as UserTeamComponent,
                )
            )
        },
        viewData = { liveInstance, eventObserverStore -> createInput(LiveEntry(liveInstance, eventObserverStore)) },
        viewBinding = createViewProvider,
    ) {

        // Carries everything Definition2's createModel receives; it is built once during
        // initialisation, after the LocalizedPresenter exists but before viewData or the view
        // binding do. lifecycle is the screen's ObserverRegistry, the same one handed to the
        // UserTeamComponent and the Localizer. eventsObserverStore is the set that subscribe adds
        // callbacks to. serviceProvider is the UserTeamComponent made by the input lambda, which
        // only ever builds that type, so the cast holds, and it is the same instance whose
        // syncCoordinator and documentCache the Localizer uses. The model createModel returns
        // becomes the model part of the ScopedStateHolder.
        class ComponentScope(
            val lifecycle: Lifecycle,
            val appUser: AppUser,
            val dependencyProvider: DependencyProvider,
            val eventsObserverStore: ObserverSet<Any?>,
            val serviceProvider: UserTeamComponent,
        )

        // Carries what Definition2's createInput receives; whatever createInput returns becomes
        // the screen's public viewData, which BoundScreen exposes. It is built once during
        // construction, after the ScopedStateHolder exists but before viewDataBinding is created.
        // liveInstance is that holder, combining the screen's ObserverRegistry, the
        // LocalizedPresenter and the model from createModel. eventsObserverStore is the same
        // ObserverSet passed to the model through ComponentScope and filled by subscribe.
        class LiveEntry(
            val liveInstance: ScopedStateHolder<Any, Observable>,
            val eventsObserverStore: ObserverSet<Any?>,
        )
    }
}
