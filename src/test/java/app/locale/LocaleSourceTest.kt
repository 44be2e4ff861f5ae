/*
 * Checks that LocaleSource forwards platform locale changes to an observer and passes a repeated
 * value on only once. A fake PlatformLocaleApi keeps its listeners in a list, so the test can fire
 * changes itself.
 */
package app.locale

import app.lifecycle.ObserverRegistry
import app.platform.LocaleListener
import app.platform.PlatformLocaleApi
import org.junit.Assert.assertEquals
import org.junit.Test

class LocaleSourceTest {
    private val watching = mutableListOf<LocaleListener>()
    private val api = object : PlatformLocaleApi() {
        override fun observeLocale(observer: LocaleListener): () -> Unit {
            watching += observer
            return { watching -= observer }
        }
    }

    @Test
    fun observersHearEachNewLocale() {
        val screen = ObserverRegistry(enabled = true)
        val heard = mutableListOf<String>()
        LocaleSource(api, screen).observe(screen) { heard += it }
        // single() also fails unless exactly one listener is registered.
        watching.single().onLocaleChanged("fr-CA")
        watching.single().onLocaleChanged("fr-CA")
        watching.single().onLocaleChanged("en-US")
        assertEquals(listOf("fr-CA", "en-US"), heard)
    }
}
