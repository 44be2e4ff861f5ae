/*
 * Map activity tests on local services, with shadows for Play services, the fused location
 * provider and the maps renderer. The first test seeds an in-progress project, clocks the user in
 * through a bound TimesheetService and opens the map from MainActivity's location item. It then
 * checks through reflection that the cluster manager holds both positions and that every drawn
 * marker is at one of them. The second test changes a saved clock-out through
 * TimesheetDetailFragment, and the third taps the my-location button before the map is ready.
 */
package com.allator.probuild.app.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.app.R
import com.allator.probuild.app.timesheets.services.TimesheetService
import com.google.android.gms.maps.GoogleMap
import com.google.firebase.database.FirebaseDatabase
import localdevice.MapsRendererStandIn
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowToast
import app.fragments.TimesheetDetailFragment
import app.timesheet.periods.ClockSession
import com.allator.probuild.app.util.DateTimeUtils
import java.util.Date
import app.maps.cluster.ClusterItemManager
import app.maps.cluster.MapClusterItem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** The live map from MainActivity's location item shows the in-progress project and the clocked-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class, LocalServices.MapsRenderer::class])
class MapActivityTest {

    @Test
    fun theMapShowsTheProjectAndTheClockedInUserAmongItsMarkers() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        LocalServices.signIn(((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager(), "team1")
        // The project is in progress and lists user1, and its lat and lng give the first of the
        // two positions the map must show.
        FirebaseDatabase.getInstance().getReference("teams/team1/projects/project1").setValue(mapOf(
            "name" to "Porch", "status" to "inProgress", "lastModifiedAt" to "2026-12-01T10:00:00.000Z",
            "location" to mapOf("address" to "1 Main St", "lat" to 45.40, "lng" to -75.60),
            "users" to mapOf("user1" to mapOf("addedBy" to "user1"))))
        // The location permission is granted before clocking in and before the map asks for
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        // The clock-in location gives the user's position, 45.42, -75.70, which is distinct from
        // the project's 45.40, -75.60.
        service.clockIn("project1", Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.42; longitude = -75.70; accuracy = 8f; time = System.currentTimeMillis() })
        // Clocking in is confirmed by an entry under the user's activeTimesheets, which the map
        // reads.
        LocalServices.until { LocalServices.read("teams/team1/usersPublic/user1/activeTimesheets").hasChildren() }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_location))
        // The location item starts MapActivity, and that started intent is used to build it.
        val map = Robolectric.buildActivity(MapActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val googleMap = MapActivity::class.java.getDeclaredField("googleMap").apply { isAccessible = true }
        fun positions() = (googleMap.get(map) as GoogleMap?)?.let { MapsRendererStandIn.markers(it) }.orEmpty()
            .map { it.position.latitude to it.position.longitude }
        // The map's cluster manager holds the project and the user; the renderer draws them (as their markers, or as
        // one cluster marker where they lie close together at the map's zoom).
        val clusters = MapActivity::class.java.getDeclaredField("clusterController").apply { isAccessible = true }
        fun items() = (clusters.get(map) as ClusterItemManager?)?.items.orEmpty().map { (it as MapClusterItem).position }
            .map { it.latitude to it.longitude }
        // Waits until the cluster manager holds exactly the two positions and the renderer has
        // drawn at least one marker.
        LocalServices.until { items().toSet() == setOf(45.40 to -75.60, 45.42 to -75.70) && positions().isNotEmpty() }
        // Each drawn marker must sit at an item's position; a cluster marker placed elsewhere
        // would fail this, and the message lists the positions drawn.
        assertTrue(positions().toString(), positions().all { it in items() })
        // The map fragment shows the map, not Play services' error.
        fun texts(view: View): List<String> = (view as? TextView)?.let { listOf(it.text.toString()) }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }.orEmpty()
        // Collects all TextView texts under the map frame and requires that none mention Google
        // Play services.
        assertTrue(texts(map.findViewById(R.id.map_frame)).none { "Google Play services" in it })
    }

    @Test
    fun aClockOutBeforeTheClockInShowsTheCodesErrorAndIsNotSaved() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        LocalServices.signIn(((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager(), "team1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        // Clock-in with no location; only the timesheet's key and times matter in this test.
        service.clockIn("project1", null)
        val active = "teams/team1/usersPublic/user1/activeTimesheets"
        LocalServices.until { LocalServices.read(active).hasChildren() }
        // A single active entry is expected, and its key also names the stored timesheet under
        // timesheets/user1.
        val key = LocalServices.read(active).children.single().key!!
        TimesheetService.sendClockOut(app)
        LocalServices.until { LocalServices.read("teams/team1/timesheets/user1/$key/clockedOutAt").exists() }
        // The saved clock-out, read after sendClockOut, is what must still be stored after the
        // rejected edit.
        val clockedOut = LocalServices.read("teams/team1/timesheets/user1/$key/clockedOutAt").value

        // The entry as the Timesheets tab opens it, and a clock-out picked an hour before its clock-in.
        val map = Robolectric.buildActivity(MapActivity::class.java,
            MapActivity.newTimesheetIntent(app, "user1", "timesheet", key, false, null, 0f)).setup().get()
        // until is used only to wait, and the fragment is then looked up again, so exactly one
        // TimesheetDetailFragment must be present.
        val detail = LocalServices.until { map.supportFragmentManager.fragments.any { it is TimesheetDetailFragment } }
            .let { map.supportFragmentManager.fragments.filterIsInstance<TimesheetDetailFragment>().single() }
        // The fragment loads its ClockSession asynchronously into this private field; the edit
        // below needs the clock-in time from it.
        val snapshot = TimesheetDetailFragment::class.java.getDeclaredField("timesheetSnapshot").apply { isAccessible = true }
        LocalServices.until { snapshot.get(detail) != null }
        val clockIn = (snapshot.get(detail) as ClockSession).clockIn
        detail.onEditClockOutTime()
        // 3_600_000 ms is one hour, so the picked clock-out is one hour before the clock-in and
        // must be rejected.
        detail.onTimeSelected(DateTimeUtils.formatIso8601(Date(clockIn.time - 3_600_000L)))
        assertEquals(app.getString(R.string.error_clock_out_before_clock_in), ShadowToast.getTextOfLatestToast())
        // The stored clock-out equals the value read before the edit, so nothing was written.
        assertEquals(clockedOut, LocalServices.read("teams/team1/timesheets/user1/$key/clockedOutAt").value)
    }

    @Test
    fun myLocationTappedBeforeTheMapIsReadyDoesNotCrash() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        LocalServices.signIn(((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager(), "team1")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The map comes from getMapAsync on a later pass of the main looper; the button is tapped as soon as the screen
        // is created, before that.
        val googleMap = MapActivity::class.java.getDeclaredField("googleMap").apply { isAccessible = true }
        // Starts as Unit rather than null, so that assertNull passes only if the callback ran and
        // read a null map.
        var mapAtTap: Any? = Unit
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Post-created runs straight after onCreate, before the looper gives getMapAsync's
            // callback, so googleMap is still unset when the button is clicked.
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                mapAtTap = googleMap.get(activity)
                activity.findViewById<View>(R.id.primary_fab).performClick()
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        Robolectric.buildActivity(MapActivity::class.java, MapActivity.newIntent(app)).setup()
        // The field was null at the tap, so the tap reached the click handler before any map
        // existed.
        assertNull(mapAtTap)
        // The click shows the empty_my_location toast instead of crashing.
        assertEquals(app.getString(R.string.empty_my_location), ShadowToast.getTextOfLatestToast())
    }
}
