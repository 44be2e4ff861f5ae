package app.platform

/**
 * Told the device locale as a language tag.
 */
fun interface LocaleListener {
    fun onLocaleChanged(languageTag: String)
}

/**
 * Platform side of the locale: tells [observer] the locale, and returns a function that stops
 * watching.
 */
abstract class PlatformLocaleApi {
    abstract fun observeLocale(observer: LocaleListener): () -> Unit
}
