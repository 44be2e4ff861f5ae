package com.allator.probuild.app.timesheets.services

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.app.data.server.responses.TeamUser
import com.allator.probuild.app.data.users.DeviceState
import com.allator.probuild.app.data.users.ServerLoginState
import com.allator.probuild.app.data.users.UserSecret
import com.allator.probuild.app.util.SecretCrypto
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import localbackend.LocalBackend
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

/** Issue 16: the timesheet service's clock-in, tracking, notification and clock-outs (its own and the automatic one). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class])
class TimesheetServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var component: ApplicationComponent

    /** Signs a user of [team] in through the session manager, with what a server login hands back. */
    private fun signIn(team: String) {
        val device = DeviceState().apply {
            deviceKey = "device1"; deviceToken = "token1"; globalUserKey = "global1"; phoneNumber = "2025550145"
            deviceSecretPair = SecretCrypto.generateSecretPair()
        }
        val teamUser = TeamUser().apply { teamKey = team; userKey = "user1"; teamName = team }
        val pair = SecretCrypto.generateSecretPair()
        val login = ServerLoginState().apply {
            userSecret = UserSecret(pair.publicSecret, pair.privateSecret, null)
            teamSecret = SecretCrypto.generateAesKey()
            firebaseToken = LocalBackend.customToken("global1")
        }
        component.userSessionManager().loginUser(device, teamUser, login)
        LocalServices.until { component.userSessionManager().currentUser?.teamKey == team }
    }

    private fun read(path: String): DataSnapshot {
        var result: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { result = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        })
        LocalServices.until { result != null }
        return result!!
    }

    private fun fix(latitude: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; longitude = -75.7; accuracy = 8f; this.time = time
    }

    /** Starts the service as MainActivity binds it, and clocks in to project1 at a first fix. */
    private fun clockIn(): Pair<TimesheetService, String> {
        LocalServices.start(app)
        component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        signIn("team1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        service.clockIn("project1", fix(45.42, 1_000))
        LocalServices.until { read("teams/team1/usersPublic/user1/activeTimesheets").hasChildren() }
        val key = read("teams/team1/usersPublic/user1/activeTimesheets").children.single().key!!
        assertEquals("project1", read("teams/team1/timesheets/user1/$key/projectKey").value)
        return service to key
    }

    @Test
    fun clocksInTracksTheLocationWithAnOngoingNotificationAndClocksOut() {
        val (service, key) = clockIn()
        // The ongoing notification shows the time worked.
        LocalServices.until { shadowOf(service).lastForegroundNotification != null }
        // A new fix from the device is recorded beside the clock-in one.
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(fix(45.43, 2_000))
        LocalServices.until { read("teams/team1/locations/user1/$key").childrenCount == 2L }
        // The notification's clock-out action.
        TimesheetService.sendClockOut(app)
        LocalServices.until { read("teams/team1/timesheets/user1/$key/clockedOutAt").exists() }
        assertTrue(!read("teams/team1/usersPublic/user1/activeTimesheets").hasChildren())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun switchingToAnotherBusinessClocksOutOfTheFirst() {
        val (_, key) = clockIn()
        LocalServices.until { read("teams/team1/timesheets/user1/$key/clockedInAt").exists() }
        signIn("team2")
        LocalServices.until { read("teams/team1/timesheets/user1/$key/clockedOutAt").exists() }
        assertNotNull(read("teams/team1/timesheets/user1/$key/clockedInAt").value)
    }
}
