package app.timesheet

import app.observable.ObserverSet
import app.observe.Observable
import app.observe.ScopedStateHolder

/**
 * Holds the live instance and the event observer store of a screen.
 */
class LiveSessionHolder(
    private val liveInstance: ScopedStateHolder<Any, Observable>,
    private val eventObserverStore: ObserverSet<Any?>
)
