/*
 * Tracks the device time zone reported by PlatformTimeZoneApi and rebroadcasts it to
 * lifecycle-bound observers. The lifecycle passed to the constructor controls the platform
 * subscription: the nested observer subscribes on resume and cancels on pause or stop, so
 * callbacks arrive only while that lifecycle is resumed. Each callback goes through the listener,
 * which replaces a null zone with "America/Toronto", and then through applyTimeZone, which
 * publishes a value only when it differs from the last one published.
 */
package timezone.sync

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.observable.LifecycleObservable
import app.observable.ValueObserver
import app.platform.PlatformTimeZoneApi
import app.platform.PlatformTimeZoneCallback

/* ----------------------------------------------------------------------------
 * PlatformTimeZoneSync
 * ------------------------------------------------------------------------- */

class PlatformTimeZoneSync(
    platformTimeZoneApi: PlatformTimeZoneApi,
    private val lifecycle: Lifecycle,
) {

    /* ----------------------------------------------------------------------------
     * State
     * ------------------------------------------------------------------------- */

    private val observers = LifecycleObservable<String>()
    /**
     * Single listener instance, so every resume registers the same callback object with the
     * platform API.
     */
    private val platformTimeZoneListener = PlatformTimeZoneListener()
    /**
     * Registered with the constructor lifecycle in init; it owns the platform subscription handle.
     */
    private val lifecycleObserver = PlatformTimeZoneObserver(
        api = platformTimeZoneApi,
    )
    /**
     * Last published zone; stays null until the first callback, so the first received zone is
     * always published.
     */
    private var currentTimeZone: String? = null

    /* ----------------------------------------------------------------------------
     * Construction
     * ------------------------------------------------------------------------- */

    init {
        // The subscription starts only when this lifecycle reaches resume, not at construction.
        lifecycle.addObserver(lifecycleObserver)
    }

    /* ----------------------------------------------------------------------------
     * Public API
     * ------------------------------------------------------------------------- */

    fun observe(
        lifecycle: Lifecycle,
        observer: ValueObserver<String>,
    ): () -> Unit = observers.observe(lifecycle, observer)

    /* ----------------------------------------------------------------------------
     * Helpers
     * ------------------------------------------------------------------------- */

    private fun applyTimeZone(timeZone: String?) {
        // Skips repeats. For example, if "Europe/Paris" arrives twice in a row, only the first
        // call reaches observers.
        if (currentTimeZone != timeZone && timeZone != null) {
            currentTimeZone = timeZone
            observers.setValue(timeZone)
        }
    }

    /* ----------------------------------------------------------------------------
     * Nested PlatformTimeZoneCallback
     * ------------------------------------------------------------------------- */

    private inner class PlatformTimeZoneListener : PlatformTimeZoneCallback {

        override fun onPlatformTimeZoneReceived(timeZone: String?) {
            // A null platform zone becomes "America/Toronto" before deduplication.
            applyTimeZone(timeZone ?: "America/Toronto")
        }

    }

    /* ----------------------------------------------------------------------------
     * Nested PlatformTimeZoneObserver
     * ------------------------------------------------------------------------- */

    private inner class PlatformTimeZoneObserver(
        private val api: PlatformTimeZoneApi,
    ) : LifecycleObserver {

        /**
         * Cancel handle returned by observePlatformTimeZone; null while not subscribed.
         */
        private var unsubscribe: (() -> Unit)? = null

        override fun onResume() {
            unsubscribe = api.observePlatformTimeZone(platformTimeZoneListener)
        }

        /**
         * Pause and stop both cancel and clear the handle, so a stop after a pause finds null and
         * does nothing.
         */
        override fun onPause() {
            unsubscribe?.invoke()
            unsubscribe = null
        }

        override fun onStop() {
            unsubscribe?.invoke()
            unsubscribe = null
        }
    }

}
