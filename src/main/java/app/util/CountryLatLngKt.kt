/*
 * Returns a fixed map coordinate chosen by the first configured locale's three-letter country
 * code. It returns null when there are no locales, when the first locale is null, or when the code
 * is not CAN, USA, AUS or GBR.
 */
package app.util

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

fun Context.getCountryCenter(): LatLng? {
    val config = resources.configuration
    val locales = ConfigurationCompat.getLocales(config)
    var latLng: LatLng? = null
        if (!locales.isEmpty()) {
            val locale = locales.get(0)
            // The code is uppercased with Locale.ROOT so that the comparison does not depend on
            // the device language.
            when (locale?.isO3Country?.uppercase(Locale.ROOT)) {
                "CAN" -> {
                    latLng = LatLng(56.130366, -106.346771)
                }

                "USA" -> {
                    latLng = LatLng(37.09024, -95.712891)
                }

                "AUS" -> {
                    latLng = LatLng(-25.274398, 133.775136)
                }

                "GBR" -> {
                    latLng = LatLng(55.378051, -3.435973)
                }
            }

        }
    return latLng
}
