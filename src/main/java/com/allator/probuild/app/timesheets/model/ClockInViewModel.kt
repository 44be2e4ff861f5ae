/*
 * Drives a clock-in screen by keeping one ClockInState in LiveData, with a project list built from
 * an in-progress timesheet query and a map built from fused location updates. The query's loader
 * listener fills entriesByKey once it has loaded, and its item listener patches single entries;
 * each change ends in refreshClockInState, which sorts and publishes the list. Location fixes move
 * the map marker and are kept in lastLocation for the clock-in request. onClockInRequested either
 * emits a ClockInRequest or raises a confirmation dialog. onCleared undoes the permission
 * observer, the query and the location updates.
 */
package com.allator.probuild.app.timesheets.model

import android.app.Application
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import session.SessionManager

import events.EventChannelFactory

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import com.allator.probuild.app.util.PermissionChecks

import clockin.ClockInRequest
import clockin.ClockInState
import clockin.MapSection
import clockin.ProjectSection

import listeners.ItemListener
import listeners.LoaderListener

import maps.LatLng
import maps.MapLabel
import maps.MapMarker
import maps.MapState

import projects.ProjectLabel
import projects.ProjectView

import prompts.SettingsPrompt

import logging.AppLogger

import app.di.DependencyProvider

import permissions.ViewDependencies

import styles.StatusStyle
import styles.StatusStyles

import access.PermissionsAccess

import helpers.EventPoster
import helpers.UserMapper

import data.DataService

import widgets.DeleteViewData
import widgets.StatusBadge

import queries.InProgressQuery
import queries.TimesheetEntry

import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ClockInViewModel(private val application: Application,
                       users: SessionManager,
                       dependencyProvider: DependencyProvider): ViewModel() {

    /**
     * Latest fix from onLocationReceived, sent with each ClockInRequest; it stays null until the
     * first result arrives.
     */
    private var lastLocation: Location? = null
    /**
     * Set when a clock-in needs a project but none is selected; showClockInConfirmation shows the
     * dialog only while this is true.
     */
    private var projectSelectionPending: Boolean = false
    /**
     * Guards startLocationUpdates and stopLocationUpdates so the callback is never registered or
     * removed twice.
     */
    private var locationUpdatesActive: Boolean = false
    private val viewDependencies : ViewDependencies

    private val permissionsCallback: (PermissionsAccess) -> Unit

    /**
     * Keyed by project key, with "" for the no-project entry; null values mark entries without
     * users and are dropped only when the list is published.
     */
    private val entriesByKey : MutableMap<String, ProjectView?>

    /**
     * Unregister function returned by observePermissions; onCleared calls it.
     */
    private val cleanup: () -> Unit
    private val locationClient: FusedLocationProviderClient

    /**
     * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so removal
     * matches the registration.
     */
    private val locationCallback = object: LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            onLocationReceived(result)
        }
    }

    private val projectsChangedCallback = LoaderListener { onProjectsChanged() }

    val state : LiveData<ClockInState>
    val events = EventChannelFactory.create<SettingsPrompt>(-1)
    val clockInRequests : LiveData<ClockInRequest>

    private val mapListener = object : ItemListener<TimesheetEntry> {

        private fun itemAdded(index: Int, key: String?, item: TimesheetEntry?) {
            // Before the first load, onProjectsChanged does the full fill, so single-item events
            // are ignored.
            if (!inProgressQuery.isLoaded()) {
                return
            }

            if (key == null || item == null) return

            // Passing the current entry keeps its selected flag across the rebuild.
            entriesByKey[key] = buildProjectView(item, entriesByKey[key])

            refreshClockInState()
        }

        private fun itemChanged(index: Int, key: String?, item: TimesheetEntry?, payload: Any?) {
            if (!inProgressQuery.isLoaded()) {
                return
            }

            if (key == null || item == null) return

            entriesByKey[key] = buildProjectView(item, entriesByKey[key])

            refreshClockInState()
        }

        private fun itemMoved(fromIndex: Int, toIndex: Int, key: String?,
                              item: TimesheetEntry?) {
        }

        override fun onItemAdded(index: Int, key: String?, item: TimesheetEntry?) {
            itemAdded(index, key, item)
        }

        override fun onItemChanged(index: Int, key: String?, item: TimesheetEntry?, payload: Any?) {
            itemChanged(index, key, item, payload)
        }

        override fun onItemMoved(fromIndex: Int, toIndex: Int, key: String?, item: TimesheetEntry?) {
            itemMoved(fromIndex, toIndex, key, item)
        }

        override fun onItemRemoved(index: Int, key: String?, item: TimesheetEntry?) {
            // Unlike add and change, removal is not gated on the query having loaded.
            entriesByKey.remove(key)
            refreshClockInState()
        }
    }

    private val inProgressQuery: InProgressQuery

    /**
     * Order matters: state must exist before the query listeners can fire, and locationClient must
     * be set before startLocationUpdates uses it.
     */
    init {
        val userId = UserMapper.map(users.getUser())

        viewDependencies = ViewDependencies(dependencyProvider, userId)

        entriesByKey = mutableMapOf()

        state = MutableLiveData(createInitialState())

        clockInRequests = MutableLiveData<ClockInRequest>()

        val dataService = DataService.getInstance(users.getUser())

        permissionsCallback = {
            inProgressQuery.setViewAccess(it.viewAccess())
        }

        cleanup = viewDependencies.observePermissions(permissionsCallback)

        inProgressQuery = InProgressQuery(users.getUser(), dataService, "inProgress")
        inProgressQuery.addLoaderListener(projectsChangedCallback)
        inProgressQuery.addItemListener(mapListener)

        locationClient = LocationServices.getFusedLocationProviderClient(application)
        startLocationUpdates()
    }

    /**
     * Every list change goes through here; it returns quietly when state has no value.
     */
    private fun refreshClockInState() {
        val ui = state.value ?: return

        // A single entry is selected automatically
        if (entriesByKey.size <= 1) {
            entriesByKey.entries.firstOrNull()?.also { (key, value) ->
                entriesByKey[key] = value?.let { old -> old.copy(selected = true) }
            }
        }

        // Sorting runs before filterNotNull. For example, the no-project entry (Long.MAX_VALUE)
        // and start times 300 and 100 give the order no-project, 300, 100.
        val projectSection = ui.projectSection.copy(
            projects = entriesByKey.values.sortedWith(ViewStartComparator()).filterNotNull())

        // Setting showSpinner to true also makes later onProjectsChanged calls return early, so
        // the full fill runs only once.
        EventPoster.asMutable(state)?.o(ui.copy(showSpinner = true, projectSection = projectSection))
    }

    // Latest start time first
    private inner class ViewStartComparator : Comparator<ProjectView?> {
        override fun compare(a: ProjectView?, b: ProjectView?): Int {
            // Arguments are swapped so later starts come first; a null view has a null start,
            // which compareValues ranks lowest, so it sorts last.
            return compareValues(b?.startTime, a?.startTime)
        }
    }

    /**
     * Starting state: map disabled with no center or markers, empty project list, no dialog and no
     * spinner.
     */
    private fun createInitialState(): ClockInState {
        return ClockInState(
            showSpinner = false,
            title = "Clock In",
            clockInButton = "Start Clock",
            clockInMap = MapSection(
                title = "Clock in map",
                map = MapState(
                    enabled = false,
                    locationButton = "Enable Location Services",
                    label = null,
                    markerLabel = null,
                    center = null,
                    markers = emptyList()
                )
            ),
            projectSection = ProjectSection(
                title = "Select in progress project",
                projects = emptyList(),
            ),
            viewToDelete = null,
        )
    }

    /**
     * Runs on query loader events and rebuilds every entry from the loaded values, replacing any
     * existing one.
     */
    private fun onProjectsChanged() {
        if (!inProgressQuery.isLoaded()) {
            return
        }

        val ui = state.value ?: return

        if (ui.showSpinner) return

        // Entry for clocking in without a project
        entriesByKey[""] = ProjectView(Long.MAX_VALUE, "", project = ProjectLabel("No project", true), client = ProjectLabel("Clock in with no project set", true), selected = false)

        // Entries built with no existing view start unselected; if two values share a project key,
        // the later one wins.
        entriesByKey.putAll(
            inProgressQuery.getMapValues().map { entry ->
                entry.getProjectKey() to this.buildProjectView(entry, null)
            }
        )

        refreshClockInState()
    }

    private fun stopLocationUpdates() {
        if (locationUpdatesActive) {
            locationClient.removeLocationUpdates(locationCallback)
            locationUpdatesActive = false
            AppLogger.log("Removing location updates.")
        }
    }

    /**
     * Returns null when the entry has no project or the project has no users; a missing start date
     * becomes 0, which sorts last.
     */
    private fun buildProjectView(entry: TimesheetEntry,
                                 existing: ProjectView?): ProjectView? {

        val project = entry.getProject()

        val users = project?.getUsers()

        if (users == null || users.isEmpty()) return null

        val startTime = entry.getStartDate()?.time ?: 0L

        return ProjectView(startTime, entry.getProjectKey(),
            project = ProjectLabel(project?.getName() ?: "", false),
            client = ProjectLabel(entry.getClient()?.getName() ?: "No client set", true),
            selected = existing?.selected == true)
    }

    private fun StatusStyle.toStatus(): StatusBadge {
        return StatusBadge(foreground, background, accent)
    }

    // MARK - Handlers

    private fun onLocationReceived(locationResult: LocationResult) {
        // A result without lastLocation is ignored and leaves the map unchanged.
        val ui = state.value ?: return
        val location = locationResult.lastLocation ?: return
        val point = LatLng(location.latitude, location.longitude)

        // Clears the "Acquiring location" label, centers the map on the fix and replaces any
        // previous marker with one marker there.
        EventPoster.asMutable(state)?.o(
            ui.copy(
                clockInMap = ui.clockInMap.copy(
                    map = ui.clockInMap.map.copy(
                        label = null,
                        markerLabel = MapLabel("Clock in location", StatusStyles.confirmed().toStatus()),
                        center = point, markers = listOf(MapMarker(null, location = point, icon = StatusStyles.confirmed().toStatus()))
                    )
                )
            )
        )

        lastLocation = location
    }

    /**
     * Map is enabled only with location permission; the pending label appears only when updates
     * are also active.
     */
    private fun showAcquiringLocation() {
        val ui = state.value ?: return
        val permissionsGranted = PermissionChecks.hasLocationPermission(application)

        EventPoster.asMutable(state)?.o(
            ui.copy(
                clockInMap = ui.clockInMap.copy(
                    map = ui.clockInMap.map.copy(
                        enabled = permissionsGranted,
                        label = if (permissionsGranted && locationUpdatesActive) MapLabel("Acquiring location", StatusStyles.pending().toStatus()) else null
                    )
                )
            )
        )
    }

    private fun showClockInConfirmation() {
        val ui = state.value ?: return

        // Because the dialog exists only while projectSelectionPending is true, calling this after
        // clearing the flag dismisses it.
        EventPoster.asMutable(state)?.o(ui.copy(viewToDelete = if (projectSelectionPending) DeleteViewData(
            title = "Project Not Selected", text = "Are you sure you want to clock in without selecting a project?",
            cancelButton = "Cancel", deleteButton = "Yes, Clock In", destructive = false
        ) else null))
    }

    // MARK - Public Functions

    fun confirmClockIn() {
        // Clears the pending flag and hides the dialog; it does not emit a ClockInRequest itself.
        projectSelectionPending = false
        showClockInConfirmation()
    }

    /**
     * Releases the permission observer, the query listeners and the location callback when the
     * view model is destroyed.
     */
    override fun onCleared() {
        cleanup()
        inProgressQuery.release()
        stopLocationUpdates()
    }

    fun startLocationUpdates() {
        // Public so the screen can call it again after permission is granted; it does nothing if
        // updates are running or permission is missing.
        if (!locationUpdatesActive && PermissionChecks.hasLocationPermission(application)) {
            // High-accuracy updates every 2 s (2000 ms). A max update age of 0 excludes cached
            // fixes, and the request waits for an accurate first fix.
            val builder = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)
                .setMaxUpdateAgeMillis(0)
                .setWaitForAccurateLocation(true)

            locationClient.requestLocationUpdates(builder.build(), locationCallback, null)

            locationUpdatesActive = true
            showAcquiringLocation()

            AppLogger.log("Requesting location updates...")
        }
    }

    fun selectProject(projectKey: String) {
        // Only the matching key ends up selected; an unknown key deselects all, but
        // refreshClockInState reselects a sole entry.
        entriesByKey.keys.forEach { key ->
            entriesByKey[key] = entriesByKey[key]?.let { old -> old.copy(selected = key == projectKey) }
        }

        refreshClockInState()
    }

    fun showLocationSettingsPrompt() {
        // Sent through the events channel for the screen to show as a prompt that opens settings.
        events.post(
            SettingsPrompt("permissionsSettings",
                "To allow team members to see you on the map, enable location services.",
                "Settings")
        )
    }

    fun onClockInRequested(requireProjectSelection: Boolean) {
        // Takes the first selected entry in map order; selectProject keeps at most one selected.
        val selectedProject = entriesByKey.values.firstOrNull { it?.selected == true}

        // Passing false skips the dialog and emits a request even when nothing is selected.
        if (selectedProject == null && requireProjectSelection) {
            projectSelectionPending = true
            showClockInConfirmation()
        } else {
            // The blank key of the no-project entry is sent as a null projectKey, the same as when
            // nothing is selected.
            EventPoster.asMutable(clockInRequests)?.o(ClockInRequest(projectKey = selectedProject?.projectKey?.ifBlank { null }, location = lastLocation))
        }
    }

    companion object
}
