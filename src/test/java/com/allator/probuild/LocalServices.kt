package com.allator.probuild

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import com.allator.probuild.app.timesheets.services.TimesheetService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.provider.FirebaseInitProvider
import localbackend.LocalBackend
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * What the app finds around it on a phone, set up under Robolectric: the backend stand-in and the setting that
 * points the app at it, the providers the manifest names (Robolectric creates none by itself), and the timesheet
 * service that MainActivity binds.
 */
object LocalServices {

    fun start(app: Application) {
        val url = LocalBackend.start()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("serverLocal", true).putString("serverLocalUrl", url).commit()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val service = Robolectric.buildService(TimesheetService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TimesheetService::class.java), service.onBind(Intent(app, TimesheetService::class.java)))
    }

    /** Play services are present on a phone; Robolectric has none (the check answers SERVICE_INVALID). */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }
}
