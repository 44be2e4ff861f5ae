/*
 * Drives the timesheet service directly under Robolectric. Each test starts the local services,
 * signs into a team, grants fine location, binds the service through its LocalBinder and calls
 * clockIn with a hand-made GPS fix. Results are checked only by reading the database paths the
 * service writes: the user's activeTimesheets, the timesheet's projectKey, clockedInAt and
 * clockedOutAt, and its locations. The clockIn helper sets component before it calls signIn, which
 * reads it; the third test does those steps itself but binds the service before signing in.
 */
package com.allator.probuild.app.timesheets.services

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The timesheet service's clock-in, tracking, notification and clock-outs (its own and the automatic one). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class])
class TimesheetServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by clockIn() or by a test before signIn is called. signIn reads it, so calling signIn
     * earlier throws Kotlin's uninitialized-property exception.
     */
    private lateinit var component: ApplicationComponent

    private fun signIn(team: String) = LocalServices.signIn(component.userSessionManager(), team)

    /**
     * Builds a GPS fix where only latitude and time vary; longitude stays at -75.7 and accuracy at
     * 8 m, e.g. 45.42 at 1000 ms, then 45.43 at 2000 ms.
     */
    private fun fix(latitude: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; longitude = -75.7; accuracy = 8f; this.time = time
    }

    /** Starts the service as MainActivity binds it, and clocks in to project1 at a first fix. */
    private fun clockIn(): Pair<TimesheetService, String> {
        LocalServices.start(app)
        component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        signIn("team1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The service is reached as a binding client would reach it: onBind's IBinder is cast to
        // TimesheetService.LocalBinder and asked for the instance, so no start command is
        // delivered.
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        service.clockIn("project1", fix(45.42, 1_000))
        LocalServices.until { LocalServices.read("teams/team1/usersPublic/user1/activeTimesheets").hasChildren() }
        // single() fails the test unless clocking in left exactly one active timesheet; its key
        // names both the timesheet and its locations.
        val key = LocalServices.read("teams/team1/usersPublic/user1/activeTimesheets").children.single().key!!
        assertEquals("project1", LocalServices.read("teams/team1/timesheets/user1/$key/projectKey").value)
        return service to key
    }

    @Test
    fun clocksInTracksTheLocationWithAnOngoingNotificationAndClocksOut() {
        val (service, key) = clockIn()
        // The ongoing notification shows the time worked.
        LocalServices.until { shadowOf(service).lastForegroundNotification != null }
        // A new fix from the device is recorded beside the clock-in one.
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Fed through the platform LocationManager's shadow; the count of 2 awaited next is the
        // clock-in fix plus this one.
        shadowOf(locations).simulateLocation(fix(45.43, 2_000))
        LocalServices.until { LocalServices.read("teams/team1/locations/user1/$key").childrenCount == 2L }
        // The notification's clock-out action.
        TimesheetService.sendClockOut(app)
        LocalServices.until { LocalServices.read("teams/team1/timesheets/user1/$key/clockedOutAt").exists() }
        assertTrue(!LocalServices.read("teams/team1/usersPublic/user1/activeTimesheets").hasChildren())
        // After clocking out, the service must have called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun switchingToAnotherBusinessClocksOutOfTheFirst() {
        val (_, key) = clockIn()
        LocalServices.until { LocalServices.read("teams/team1/timesheets/user1/$key/clockedInAt").exists() }
        // Signing into team2 while clocked into team1 must close the team1 timesheet, which keeps
        // its clockedInAt value.
        signIn("team2")
        LocalServices.until { LocalServices.read("teams/team1/timesheets/user1/$key/clockedOutAt").exists() }
        assertNotNull(LocalServices.read("teams/team1/timesheets/user1/$key/clockedInAt").value)
    }

    @Test
    fun aServiceStartedBeforeSignInClocksInOnceSignedIn() {
        LocalServices.start(app)
        component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        // Sign-in comes after the service was created and bound, the reverse of clockIn(), so
        // clocking in must work with a session that arrives later.
        signIn("team1")
        service.clockIn("project1", fix(45.42, 1_000))
        LocalServices.until { LocalServices.read("teams/team1/usersPublic/user1/activeTimesheets").hasChildren() }
    }
}
