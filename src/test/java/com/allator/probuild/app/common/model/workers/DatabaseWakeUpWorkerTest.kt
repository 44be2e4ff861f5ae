/*
 * Drives the timesheet service through a clock-in with one location fix, then feeds a second fix
 * through the shadowed location manager and follows the DatabaseWakeUpWorker job that it enqueues.
 * The second fix is sent only after the database shows an active timesheet for the signed-in user.
 * Work is found by the worker's class name as its tag. Ids seen before the second fix are
 * excluded, so only the newly enqueued job is followed. The main looper is advanced 30 seconds so
 * the job can finish, and the test ends by clocking out.
 */
package com.allator.probuild.app.common.model.workers

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.app.timesheets.services.TimesheetService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A location fix recorded by the timesheet service enqueues the database wake-up, which succeeds 30 seconds on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class])
class DatabaseWakeUpWorkerTest {

    /**
     * Builds a GPS fix at a fixed longitude and 8 m accuracy; the two calls differ only in
     * latitude and in time (1000 ms, then 2000 ms), so the two fixes differ in place and time.
     */
    private fun fix(latitude: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; longitude = -75.7; accuracy = 8f; this.time = time
    }

    @Test
    fun aLocationFixRunsTheWakeUpWorker() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        LocalServices.signIn(((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager(), "wakeTeam")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        service.clockIn("project1", fix(45.42, 1_000))
        // The second fix waits until clock-in has written an active timesheet under the signed-in
        // user.
        LocalServices.until { LocalServices.read("teams/wakeTeam/usersPublic/user1/activeTimesheets").hasChildren() }
        val work = WorkManager.getInstance(app)
        // Ids already tagged before the second fix, so wakeUp() returns only a job enqueued after
        // it, or null until exactly one such job exists.
        val earlier = work.getWorkInfosByTag(DatabaseWakeUpWorker::class.java.name).get().map { it.id }
        fun wakeUp() = work.getWorkInfosByTag(DatabaseWakeUpWorker::class.java.name).get().singleOrNull { it.id !in earlier }
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(fix(45.43, 2_000))

        // Running, it has woken the database up; it reports success when the 30 seconds are out.
        LocalServices.until { wakeUp()?.state == WorkInfo.State.RUNNING }
        // Advances the main looper's clock by 30 seconds, the span the worker runs before
        // reporting.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        LocalServices.until { wakeUp()!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, wakeUp()!!.state)
        TimesheetService.sendClockOut(app)
    }
}
