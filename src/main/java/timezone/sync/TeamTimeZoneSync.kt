/*
 * Combines a team's configured time zone, read from the team info document in the DataStore, with
 * the device time zone from PlatformTimeZoneApi, and emits both together as TimeZoneData. The
 * document observation is tied to the constructor lifecycle through observeDocument, while the
 * platform subscription is active only between resume and pause or stop. Each source stores its
 * latest value in its own field and then calls publishIfReady. That method emits only once both
 * fields are non-null, and after that it emits again on every update from either source.
 */
package timezone.sync

import app.crypto.AesCrypto
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.welvanex.TimeZoneInfo
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.observable.LifecycleObservable
import app.observable.ValueObserver
import app.platform.PlatformTimeZoneApi
import app.platform.PlatformTimeZoneCallback
import teams.info.TeamInfoData

/* ----------------------------------------------------------------------------
 * TeamTimeZoneSync
 * ------------------------------------------------------------------------- */

class TeamTimeZoneSync(
    teamKey: String,
    collectionStore: DataStore,
    aesCrypto: AesCrypto,
    platformTimeZoneApi: PlatformTimeZoneApi,
    lifecycle: Lifecycle,
) {

    /* ----------------------------------------------------------------------------
     * State
     * ------------------------------------------------------------------------- */

    private val observers = LifecycleObservable<TimeZoneData>()
    /**
     * Receives each attached version of the team info document and updates teamTimeZone from its
     * timezone field.
     */
    private val teamTimeZoneListener = object : Subscriber {

        override fun onAttach(doc: CollectionDoc) {
            // The document's data is cast to TeamInfoData, and a null result is carried through to
            // the fallback below.
            val docData = doc.data as TeamInfoData?
            val data = TimeZoneInfo.fromIdentifier(docData?.timezone)
            // If the document has no data, or its timezone does not resolve through
            // TimeZoneInfo.fromIdentifier, this falls back to "America/Toronto". So teamTimeZone is never
            // null after the first attach.
            val timeZone = data?.id ?: "America/Toronto"
            teamTimeZone = timeZone
            publishIfReady()
        }

    }
    /**
     * Platform-side callback; it writes platformTimeZone and then tries to publish.
     */
    private val platformTimeZoneListener = TeamPlatformTimeZoneListener()
    /**
     * Added to the constructor lifecycle in init; it controls when the platform callback is
     * registered.
     */
    private val lifecycleObserver = TeamTimeZoneObserver(
        api = platformTimeZoneApi,
    )
    /**
     * Latest device zone, or null until the first platform callback after a resume.
     */
    private var platformTimeZone: String? = null
    /**
     * Latest team zone, or null until the document first attaches.
     */
    private var teamTimeZone: String? = null

    /* ----------------------------------------------------------------------------
     * Construction
     * ------------------------------------------------------------------------- */

    init {
        // Observe the team's time zone
        collectionStore.observeDocument(
            lifecycle = lifecycle,
            collectionRef = DbPath.TeamInfo(
                teamKey = teamKey,
                aesCrypto = aesCrypto,
            ),
            collectionDocObserver = teamTimeZoneListener,
        )
        // The document observation is set up before the platform observer is added, but either
        // source may report first.
        lifecycle.addObserver(lifecycleObserver)
    }

    /* ----------------------------------------------------------------------------
     * Public API
     * ------------------------------------------------------------------------- */

    fun observeTimeZoneData(
        lifecycle: Lifecycle,
        observer: ValueObserver<TimeZoneData>,
    ): () -> Unit {
        return observers.observe(lifecycle, observer)
    }

    /* ----------------------------------------------------------------------------
     * Helpers
     * ------------------------------------------------------------------------- */

    private fun publishIfReady() {
        // Both fields must be set before anything is emitted. For example, if the platform reports
        // "Europe/Paris" first, the method returns here or at the next line. When the team
        // document later resolves "Asia/Tokyo", TimeZoneData("Asia/Tokyo", "Europe/Paris") is
        // emitted.
        val platformTimeZone = this.platformTimeZone ?: return
        val teamTimeZone = this.teamTimeZone ?: return
        // No comparison with the previous value happens here, so each document attach or platform
        // callback produces an emission once both values are known.
        observers.setValue(
            newState = TimeZoneData(
                teamTimeZone = teamTimeZone,
                platformTimeZone = platformTimeZone,
            )
        )
    }

    /* ----------------------------------------------------------------------------
     * Nested class TeamPlatformTimeZoneListener
     * ------------------------------------------------------------------------- */

    private inner class TeamPlatformTimeZoneListener : PlatformTimeZoneCallback {

        override fun onPlatformTimeZoneReceived(timeZone: String?) {
            // A null device zone falls back to "America/Toronto", the same default the team side
            // uses.
            platformTimeZone = timeZone ?: "America/Toronto"
            publishIfReady()
        }

    }

    /* ----------------------------------------------------------------------------
     * Nested TeamTimeZoneObserver
     * ------------------------------------------------------------------------- */

    private inner class TeamTimeZoneObserver(
        private val api: PlatformTimeZoneApi,
    ) : LifecycleObserver {

        /**
         * Handle for cancelling the platform subscription; null while not subscribed.
         */
        private var unsubscribe: (() -> Unit)? = null

        /**
         * Each resume subscribes the shared platformTimeZoneListener again.
         */
        override fun onResume() {
            unsubscribe = api.observePlatformTimeZone(platformTimeZoneListener)
        }

        /**
         * Pause and stop both cancel and clear the handle, so the second of the two finds null and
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
