package app.locale

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.observable.LifecycleObservable
import app.observable.ValueObserver
import app.platform.LocaleListener
import app.platform.PlatformLocaleApi

/**
 * The device locale as the platform reports it, watched only while the lifecycle is started. Like
 * PlatformTimeZoneSync for the time zone: observers hear a language tag only when it changes.
 */
class LocaleSource(
    localizationApi: PlatformLocaleApi,
    private val lifecycle: Lifecycle,
) {
    private val observers = LifecycleObservable<String>()
    private var currentLocale: String? = null

    private val localeListener = LocaleListener { languageTag -> applyLocale(languageTag) }

    private val lifecycleObserver = object : LifecycleObserver {
        private var unsubscribe: (() -> Unit)? = null

        override fun onStart() {
            unsubscribe = localizationApi.observeLocale(localeListener)
        }

        override fun onStop() {
            unsubscribe?.invoke()
            unsubscribe = null
        }
    }

    init {
        lifecycle.addObserver(lifecycleObserver)
    }

    // The returned function ends this observation.
    fun observe(
        lifecycle: Lifecycle,
        observer: ValueObserver<String>,
    ): () -> Unit = observers.observe(lifecycle, observer)

    private fun applyLocale(languageTag: String) {
        if (currentLocale != languageTag) {
            currentLocale = languageTag
            observers.setValue(languageTag)
        }
    }
}
