/*
 * Merges two sources into one LocaleData stream: the team info document, which the data store
 * delivers for the lifecycle, and the platform's language tag. Each callback stores its values in
 * the nullable fields below and calls publishIfReady, which hands observers a fresh LocaleData
 * once all four are set. Observers join through observe, scoped to their own lifecycle.
 */
package app.locale

import app.crypto.AesCrypto
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.observable.LifecycleObservable
import app.observable.ValueObserver
import app.platform.LocaleListener
import app.platform.PlatformLocaleApi
import teams.info.TeamInfoData

/**
 * Follows the team's locale settings (team info document) and the platform locale, like
 * TeamTimeZoneSync does for time zones. Missing team values fall back to the defaults of the
 * time zone fallback's region (en-CA, CAD, CA).
 */
class LocaleSyncer(
    teamKey: String,
    collectionStore: DataStore,
    aesCrypto: AesCrypto,
    platformLocaleApi: PlatformLocaleApi,
    lifecycle: Lifecycle,
) {
    private val observers = LifecycleObservable<LocaleData>()

    private val teamLocaleListener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            // Null data still counts as an answer: all three team fields take their defaults, so
            // the team side is ready.
            val docData = doc.data as TeamInfoData?
            teamLocale = docData?.locale ?: "en-CA"
            teamCurrency = docData?.currency ?: "CAD"
            teamCountryCode = docData?.countryCode ?: "CA"
            publishIfReady()
        }
    }
    private val platformLocaleListener = LocaleListener { languageTag ->
        platformLocale = languageTag
        publishIfReady()
    }
    private val lifecycleObserver = PlatformLocaleObserver(platformLocaleApi)

    /**
     * These fields stay above init so that their null initializers run before the document is
     * observed; declared below it, they would erase values set by a callback made during init.
     */
    private var teamLocale: String? = null
    private var teamCurrency: String? = null
    private var teamCountryCode: String? = null
    private var platformLocale: String? = null

    init {
        collectionStore.observeDocument(
            lifecycle = lifecycle,
            collectionRef = DbPath.TeamInfo(
                teamKey = teamKey,
                aesCrypto = aesCrypto,
            ),
            collectionDocObserver = teamLocaleListener,
        )
        lifecycle.addObserver(lifecycleObserver)
    }

    // The returned function ends this observation.
    fun observe(
        lifecycle: Lifecycle,
        observer: ValueObserver<LocaleData>,
    ): () -> Unit = observers.observe(lifecycle, observer)

    /**
     * It waits for both sides. For example, a tag "fr-CA" arriving first stops at teamLocale. A
     * document then bringing only currency "EUR" publishes ("en-CA", "EUR", "CA", "fr-CA"). After
     * that, every callback publishes again, with no comparison to the last value.
     */
    private fun publishIfReady() {
        val teamLocale = this.teamLocale ?: return
        val teamCurrency = this.teamCurrency ?: return
        val teamCountryCode = this.teamCountryCode ?: return
        val platformLocale = this.platformLocale ?: return
        observers.setValue(
            newState = LocaleData(
                teamLocale = teamLocale,
                teamCurrency = teamCurrency,
                teamCountryCode = teamCountryCode,
                platformLocale = platformLocale,
            )
        )
    }

    // The platform locale is observed only while the lifecycle is started.
    private inner class PlatformLocaleObserver(
        private val api: PlatformLocaleApi,
    ) : LifecycleObserver {
        private var unsubscribe: (() -> Unit)? = null

        override fun onStart() {
            unsubscribe = api.observeLocale(platformLocaleListener)
        }

        /**
         * Clearing the handle lets a second onStop pass without calling it twice.
         */
        override fun onStop() {
            unsubscribe?.invoke()
            unsubscribe = null
        }
    }
}
