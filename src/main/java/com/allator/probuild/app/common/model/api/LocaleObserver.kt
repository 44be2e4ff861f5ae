/*
 * Reports the first locale of the app's configuration, or the JVM default when that list is empty,
 * as a language tag once on subscribe; the returned stop function does nothing.
 */
package com.allator.probuild.app.common.model.api

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale
import app.platform.LocaleListener
import app.platform.PlatformLocaleApi

class LocaleObserver(private val context: Context) : PlatformLocaleApi() {
    override fun observeLocale(observer: LocaleListener): () -> Unit {
        val currentLocale =
            ConfigurationCompat.getLocales(context.resources.configuration)[0] ?: Locale.getDefault()
        observer.onLocaleChanged(currentLocale.toLanguageTag())
        return {}
    }
}
