/*
 * Combines locale data and team time-zone data, each delivered by its own sync source, into one
 * LocalizeResult. Each source's listener writes its delegated property. The delegate drops a value
 * equal to the current one and otherwise calls publish. publish emits only once both values have
 * arrived, and then again on every later change to either.
 */
package localize

import app.lifecycle.Lifecycle
import app.locale.LocaleData
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observable.ValueObserver
import timezone.sync.TeamTimeZoneSync
import timezone.sync.TimeZoneData
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class Localizer(
    lifecycle: Lifecycle,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
) : ResultSource {

    /**
     * Starts as null and stays null until the locale source delivers a value, which holds back
     * publish.
     */
    private var localeData: LocaleData? by localeChange()
    private var timeZoneData: TimeZoneData? by timeZoneChange()

    /**
     * Stays null until both inputs have arrived at least once.
     */
    override val result = ObservableValue<LocalizeResult>(null)

    private val localeListener = object : ValueObserver<LocaleData> {
        override fun onChanged(value: LocaleData) {
            localeData = value
        }
    }

    private val timeZoneListener = object : ValueObserver<TimeZoneData> {
        override fun onChanged(value: TimeZoneData) {
            timeZoneData = value
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this block runs after result and both
     * listeners exist. A callback that fires during registration can therefore publish without
     * touching an uninitialized field.
     */
    init {
        locale.observe(lifecycle, localeListener)
        timeZone.observeTimeZoneData(lifecycle, timeZoneListener)
    }

    /**
     * Returns without emitting while either input is still null. For example, a locale that
     * arrives before any time zone publishes nothing.
     */
    private fun publish() {
        val l = localeData ?: return
        val tz = timeZoneData ?: return
        result.setValue(LocalizeResult(
            teamLocale = l.teamLocale,
            teamCurrency = l.teamCurrency,
            teamCountryCode = l.teamCountryCode,
            teamTimeZone = tz.teamTimeZone,
            platformLocale = l.platformLocale,
            platformTimeZone = tz.platformTimeZone,
        ))
    }

    // Republishes only when the value actually changes.
    private fun localeChange(): ObservableProperty<LocaleData?> =
        object : ObservableProperty<LocaleData?>(null) {
            // Returning false leaves the stored value unchanged and skips afterChange, so an equal
            // LocaleData triggers no publish.
            override fun beforeChange(property: KProperty<*>, oldValue: LocaleData?, newValue: LocaleData?): Boolean {
                return oldValue != newValue
            }
            override fun afterChange(property: KProperty<*>, oldValue: LocaleData?, newValue: LocaleData?) {
                publish()
            }
        }

    /**
     * Uses the same equality guard as localeChange, applied to time zone data.
     */
    private fun timeZoneChange(): ObservableProperty<TimeZoneData?> =
        object : ObservableProperty<TimeZoneData?>(null) {
            override fun beforeChange(property: KProperty<*>, oldValue: TimeZoneData?, newValue: TimeZoneData?): Boolean {
                return oldValue != newValue
            }
            override fun afterChange(property: KProperty<*>, oldValue: TimeZoneData?, newValue: TimeZoneData?) {
                publish()
            }
        }
}
