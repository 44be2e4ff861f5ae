/*
 * Drives the clock-in screen end to end. The test signs into team1, writes a project named Kitchen
 * that lists user1, grants fine location and opens NavigationActivity with its clock-in intent. It
 * waits for the project's radio button, picks it and presses start. It then checks the database
 * for one active timesheet whose projectKey is project1, and clocks out through TimesheetService
 * so the active list empties again.
 */
package com.allator.probuild.app.timesheets.ui

import android.Manifest
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.timesheets.services.TimesheetService
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Timesheets tab's clock-in screen starts the clock on the project the user picks. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class])
class ClockInFragmentTest {

    @Test
    fun pickingAProjectAndStartingClocksInToIt() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        LocalServices.signIn(((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager(), "team1")
        FirebaseDatabase.getInstance().getReference("teams/team1/projects/project1").setValue(mapOf(
            "name" to "Kitchen", "status" to "inProgress", "users" to mapOf("user1" to mapOf("addedAt" to "2026-01-05T10:00:00Z"))))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createClockInIntent(app)).setup().get()
        // A lambda, so each call looks the group up again; the lookup can return null until the
        // screen has built the group.
        val projects = { activity.findViewById<RadioGroup>(R.id.clockInProjects) }
        // The null check comes first, so the child scan runs only once the group exists; every
        // child is cast to RadioButton, so a child of another type fails the cast.
        LocalServices.until { projects() != null && (0 until projects().childCount).any { (projects().getChildAt(it) as RadioButton).text == "Kitchen" } }
        (0 until projects().childCount).map { projects().getChildAt(it) as RadioButton }.single { it.text == "Kitchen" }.performClick()
        activity.findViewById<Button>(R.id.clockInStartButton).performClick()

        val active = "teams/team1/usersPublic/user1/activeTimesheets"
        LocalServices.until { LocalServices.read(active).hasChildren() }
        // single() fails the test unless exactly one timesheet is active.
        val timesheetKey = LocalServices.read(active).children.single().key
        assertEquals("project1", LocalServices.read("teams/team1/timesheets/user1/$timesheetKey/projectKey").value)
        TimesheetService.sendClockOut(app)
        LocalServices.until { !LocalServices.read(active).hasChildren() }
    }
}
