/*
 * Ties a data model to results from a context source and passes both to lifecycle-bound observers
 * and queued actions. onStart opens a conflated channel with a main-thread loop that runs
 * notifications, then subscribes to the result source and to the data. Each new result or data
 * change goes through flushPending, which runs queued actions and posts an observer notification.
 * onStop drops both subscriptions and cancels the scope and channel, so work queued later waits
 * for the next onStart.
 */
package app.observe

import app.lifecycle.LifecycleObserver
import app.lifecycle.ObserverRegistry
import app.observable.ResultSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * C is the type of the localized context result, T the type of the data; actions get both.
 */
public class ScopedStateHolder<C : Any, T : Observable>(
    private val lifecycle: ObserverRegistry,
    public val localizedContextModel: ResultSource,
    public val data: T,
) : LifecycleObserver {
    private var scope: CoroutineScope? = null
    /**
     * Conflated, so notifications posted faster than the loop consumes them collapse into the
     * latest one; each reads data only when it runs.
     */
    private var eventChannel: Channel<() -> Unit>? = null
    private var resultSubscription: (() -> Unit)? = null
    private var dataSubscription: (() -> Unit)? = null
    /**
     * Latest value from the result source; onStop does not clear it, so actions can run as soon as
     * a later start finds the data ready.
     */
    private var pendingValue: Any? = null
    private val initialObservers = mutableListOf<StateObserver>()
    private val observers = mutableListOf<StateObserver>()
    private val actions = mutableListOf<suspend (C, T) -> Unit>()
    private val pendingUpdates = mutableListOf<suspend (T) -> Unit>()

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Called on each new result, each data change and at the end of onStart; actions run in their
     * own coroutine, while observer notification goes through the channel loop.
     */
    private fun flushPending() {
        if (hasPending()) {
            scope?.launch {
                flushActions()
            }
        }

        if (isReady() && lifecycle.isEnabled) {
            eventChannel?.trySend {
                notifyObservers()
            }?.getOrThrow()
        }
    }

    private fun notifyObservers() {
        initialObservers.forEach { it.onStateChanged(data) }
        observers.forEach { it.onStateChanged(data) }
    }

    /**
     * The lifecycle stays enabled only while at least one observer is registered, and notification
     * requires it enabled.
     */
    private fun removeObserver(observer: StateObserver) {
        observers.remove(observer)
        lifecycle.setEnabled(observers.isNotEmpty())
    }

    private fun onResult(value: Any) {
        pendingValue = value
        flushPending()
    }

    // Runs the given action on a snapshot of the queue, which is emptied first
    private suspend fun <T : Any> processQueue(
        list: MutableList<T>,
        action: suspend (T) -> Unit,
    ) {
        if (list.isEmpty()) {
            return
        }
        // Copying and clearing before running means work queued during a run waits for a later
        // flush instead of changing the list being iterated.
        val actions = mutableListOf<T>().also { it.addAll(list) }
        list.clear()
        actions.forEach {
            action(it)
        }
    }

    private suspend fun flushActions() {
        processQueue(pendingUpdates) { it(data) }

        val value = pendingValue
        // Actions need a stored result and data that reports one; until then they stay queued,
        // while pendingUpdates run regardless.
        if (!isReady() || value == null) {
            return
        }

        @Suppress("UNCHECKED_CAST")
        processQueue(actions) { it(value as C, data) }
    }

    private fun notifyObserver(observer: StateObserver) {
        if (isReady() && lifecycle.isEnabled) {
            observer.onStateChanged(data)
        }
    }

    private fun hasPending() = pendingUpdates.isNotEmpty() || actions.isNotEmpty()

    private fun isReady(): Boolean = pendingValue != null && data.hasResult()

    /**
     * A new observer gets the current data at once when ready and later changes through the
     * channel; the returned function unregisters it.
     */
    public fun addObserver(observer: StateObserver): (() -> Unit) {
        observers.add(observer)
        lifecycle.setEnabled(observers.isNotEmpty())
        notifyObserver(observer)
        return {
            removeObserver(observer)
        }
    }

    public fun addAction(action: suspend (C, T) -> Unit) {
        actions.add(action)
        // Before onCreate the scope is null, so the action stays queued until the flush at the end
        // of onStart.
        scope?.launch {
            flushActions()
        }
    }

    override fun onCreate() {}

    override fun onStart() {
        eventChannel = Channel<() -> Unit>(Channel.CONFLATED)
        scope = CoroutineScope(Dispatchers.Main)
        scope?.launch {
            // Runs queued notifications until the channel is closed
            val channel = eventChannel ?: return@launch
            // Runs until onStop cancels the channel or the scope.
            while (!channel.isClosedForReceive) {
                val action = channel.receive()
                action()
            }
        }

        // Each emitted result is stored and triggers a flush.
        resultSubscription = localizedContextModel.result.observe { onResult(it) }

        dataSubscription = data.observe(object : Observer {
            override fun onChanged() {
                flushPending()
            }
        })

        // Runs actions added while the scope was null and sends the first notification if the
        // state is already ready.
        flushPending()
    }

    override fun onStop() {
        resultSubscription?.invoke()
        resultSubscription = null

        dataSubscription?.invoke()
        dataSubscription = null

        // Cancelling the scope ends the channel loop and any action coroutine still running.
        scope?.cancel()
        scope = null

        eventChannel?.cancel()
        eventChannel = null
    }
}
