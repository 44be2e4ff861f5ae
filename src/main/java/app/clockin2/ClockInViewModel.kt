/*
 * Drives a clock-in screen by merging three inputs into one `ClockInViewData` LiveData: project
 * items from a `ProjectListController`, fixes from the fused location client, and a permission
 * subscription. Project items become radio entries in `entriesByProject`, and `refreshState` sorts
 * and publishes them. Location results rewrite the map part of the state. `clockIn` emits a
 * `ClockInStart` through `locationEvents`. Every update copies the current `uiState` value and
 * returns early if it is null. `init` subscribes, creates the controller, registers listeners and
 * starts location updates, and `onCleared` releases each of these.
 */
package app.clockin2

import app.account.AccountViewData
import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.clockin.ClockInLocationViewData
import app.clockin.ClockInStart
import app.clockin.ClockInViewData
import app.clockin.ProjectSelectionViewData
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.model3.DialogViewData
import app.ui2.asMutable
import app.ui2.toKeys
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.channels.Channel
import app.listeners.ListUpdateCallback
import app.listeners.ReadyListener
import logging.Logger2 as Logger
import map.LatLng
import app.map.MapMarkerViewData
import app.map.MapOverlayViewData
import app.map.MapViewData
import permissions.PermissionChecker
import app.projects.list.ProjectItem
import app.projects.list.ProjectListController
import radio.RadioLabelViewData
import radio.RadioSelectionViewData
import ui.snackbar.SnackbarViewData
import app.database2.DatabasePaths
import app.data2.ColorPalette2
import app.data2.asColor
import app.data2.toRgb
import app.listeners.KeyedSnapshot

class ClockInViewModel(
    private val application: Application,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
) : ViewModel() {
    private val permissionChecker: PermissionChecker = PermissionChecker(
        dependencyProvider = dependencyProvider,
        user = users.currentUser.toKeys(),
    )
    /**
     * Keyed by project key, with the "No project" entry under the empty key. A null value marks a
     * project with no users: the key is kept, but `refreshState` filters the entry out of the
     * published list.
     */
    private val entriesByProject = mutableMapOf<String, RadioSelectionViewData?>()
    /**
     * Read-only outside this class, but all writers go through `asMutable()` with `setValue`, so
     * updates must happen on the main thread.
     */
    val uiState: LiveData<ClockInViewData> = MutableLiveData(createInitialState())
    val locationEvents: LiveData<ClockInStart> = MutableLiveData()
    /**
     * Conflated, so only the latest unsent snackbar is kept and `trySend` never suspends.
     */
    val settingsRequests: Channel<SnackbarViewData> = Channel(Channel.CONFLATED)

    /**
     * Returned by `permissionChecker.subscribe`, and invoked in `onCleared` to end that
     * subscription.
     */
    private val cancelCollection: () -> Unit
    private val projectListManager: ProjectListController
    /**
     * Set after each published fix and sent as `startLocation` by `clockIn`. It stays null until
     * the first result arrives.
     */
    private var lastLocation: Location? = null
    /**
     * Prevents duplicate requests in `startLocationUpdates` and needless removals in
     * `stopLocationUpdates`.
     */
    private var locationUpdatesActive = false
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(application)
    /**
     * Raised by `clockIn` when nothing is selected. `showNoProjectDialog` shows the dialog only
     * while this is true.
     */
    private var warnNoProject = false

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            updateLocation(result)
        }
    }

    /**
     * Runs when the controller reports ready; `loadProjects` then builds the whole project map in
     * one pass.
     */
    private val projectsRefresher = ReadyListener {
        loadProjects()
    }

    /**
     * Incremental updates are ignored until the controller is ready, because `loadProjects` fills
     * the full map at that point.
     */
    private val projectsListener = object : ListUpdateCallback<ProjectItem> {
        override fun onInserted(index: Int, key: String?, value: ProjectItem?) {
            if (!projectListManager.isReady()) {
                return
            }
            if (key != null && value != null) {
                // Passing the existing entry keeps the user's selection when a project is
                // re-added.
                entriesByProject[key] = buildProjectEntry(
                    project = value,
                    existing = entriesByProject[key],
                )
                refreshState()
            }
        }

        override fun onMoved(fromIndex: Int, toIndex: Int, key: String?, value: ProjectItem?) {
            // No actions on move.
        }

        override fun onChanged(index: Int, key: String?, value: ProjectItem?, notificationPayload: Any?) {
            if (!projectListManager.isReady()) {
                return
            }
            if (key != null && value != null) {
                // The selection flag is carried over from the old entry, so edits to a selected
                // project keep it selected.
                entriesByProject[key] = buildProjectEntry(
                    project = value,
                    existing = entriesByProject[key],
                )
                refreshState()
            }
        }

        // Removes the entry and republishes; the empty-key "No project" entry goes only if the key
        // is empty.
        override fun onRemoved(index: Int, key: String?, value: ProjectItem?) {
            if (!projectListManager.isReady()) {
                return
            }
            entriesByProject.remove(key)
            refreshState()
        }
    }

    init {
        val paths = DatabasePaths.forDocuments(users.currentUser)
        cancelCollection = permissionChecker.subscribe(
            observer = ::onPermissionsResult,
        )
        // The listeners below are registered only after the controller exists, because both
        // callbacks read `projectListManager`.
        projectListManager = ProjectListController(
            users.currentUser,
            paths,
            "inProgress",
        )
        projectListManager.addReadyListener(projectsRefresher)
        projectListManager.addItemListener(projectsListener)
        // Does nothing unless fine location is already granted; the screen can call
        // `startLocationUpdates` again once permission arrives.
        startLocationUpdates()
    }

    private fun createInitialState(): ClockInViewData = ClockInViewData(
        isLoaded = false,
        title = "Clock In",
        startButtonText = "Start Clock",
        clockInLocation = ClockInLocationViewData(
            label = "Clock in map",
            map = MapViewData(
                isLocationServicesEnabled = false,
                disabledText = "Enable Location Services",
                locationAcquiringOverlay = null,
                locationFoundOverlay = null,
                location = null,
                markers = emptyList(),
            ),
        ),
        projectSelection = ProjectSelectionViewData(
            label = "Select in progress project",
            projects = emptyList(),
        ),
        projectSelectionSkipDialog = null,
    )

    /**
     * Auto-selection only triggers with one entry or none. Example: with no projects the map holds
     * only the "No project" entry, so it is selected. With that entry plus one project, the size
     * is 2 and nothing is auto-selected.
     */
    private fun refreshState() {
        val currentState = uiState.value ?: return
        // If there is exactly one option, select it.
        if (entriesByProject.size <= 1) {
            entriesByProject.entries.firstOrNull()?.let { (key, entry) ->
                entriesByProject[key] = entry?.copy(isSelected = true)
            }
        }
        // Entries are sorted newest first. Example: sortIds 100, 300 and `Long.MAX_VALUE` publish
        // as MAX, 300, 100, so "No project" always leads. Null entries sort last and are then
        // dropped.
        val updatedState = currentState.copy(
            isLoaded = true,
            projectSelection = currentState.projectSelection.copy(
                projects = entriesByProject.values
                    .sortedWith(ProjectTimeComparator())
                    .filterNotNull(),
            ),
        )
        uiState.asMutable()?.setValue(updatedState)
    }

    /**
     * Acts only once. After `refreshState` sets `isLoaded` to true, later ready callbacks return
     * at the second check.
     */
    private fun loadProjects() {
        if (!projectListManager.isReady()) {
            return
        }
        val currentState = uiState.value
        val loaded = currentState?.isLoaded ?: true
        if (currentState == null || loaded) {
            return
        }
        // The empty key marks the no-project choice; `clockIn` turns a blank key into a null
        // project key.
        entriesByProject[""] = RadioSelectionViewData(
            sortId = Long.MAX_VALUE,
            key = "",
            name = RadioLabelViewData("No project", true),
            description = RadioLabelViewData("Clock in with no project set", true),
            isSelected = false,
        )
        // Each snapshot value is cast to `ProjectItem`. Entries start unselected, and any entry
        // already stored under the same key is overwritten.
        entriesByProject.putAll(
            (projectListManager.items as List<KeyedSnapshot>).map { item ->
                item.key to buildProjectEntry(item.value as ProjectItem, null)
            },
        )
        refreshState()
    }

    /**
     * Enables or disables every project item in the controller according to the account access
     * result.
     */
    private fun onPermissionsResult(permissionsAccess: AccountViewData) {
        projectListManager.setAllEnabled(permissionsAccess.isEnabled)
    }

    /**
     * Clearing the flag lets a later `startLocationUpdates` call request updates again.
     */
    private fun stopLocationUpdates() {
        if (locationUpdatesActive) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
            locationUpdatesActive = false
            Logger.log("Removing location updates.")
        }
    }

    /**
     * Returns null for projects with no users, which hides them. `sortId` is the last-modified
     * time in milliseconds, or 0 when that time is missing, so undated projects sort after dated
     * ones.
     */
    private fun buildProjectEntry(project: ProjectItem, existing: RadioSelectionViewData?): RadioSelectionViewData? {
        val projectUsers = project.project?.users
        if (projectUsers.isNullOrEmpty()) {
            return null
        }
        return RadioSelectionViewData(
            sortId = project.lastModifiedDate?.time ?: 0,
            key = project.key,
            name = RadioLabelViewData(project.project?.name ?: "", false),
            description = RadioLabelViewData(project.client?.name ?: "No client set", true),
            isSelected = existing?.isSelected ?: false,
        )
    }

    /**
     * Descending order on `sortId`. `compareValues` treats null as smallest and the arguments are
     * swapped, so null entries or ids come last.
     */
    private class ProjectTimeComparator : Comparator<RadioSelectionViewData?> {
        override fun compare(a: RadioSelectionViewData?, b: RadioSelectionViewData?): Int {
            return compareValues(b?.sortId, a?.sortId)
        }
    }

    /**
     * Releases the permission subscription, the project controller and the location request, all
     * acquired in `init`.
     */
    override fun onCleared() {
        cancelCollection()
        projectListManager.close()
        stopLocationUpdates()
    }

    /**
     * Uses only the newest fix in the result. It swaps the acquiring overlay for the found overlay
     * and replaces all markers with a single one at the fix.
     */
    private fun updateLocation(locationResult: LocationResult) {
        val currentState = uiState.value ?: return
        val location = locationResult.lastLocation ?: return
        val latLng = LatLng(location.latitude, location.longitude)
        val updatedState = currentState.copy(
            clockInLocation = currentState.clockInLocation.copy(
                map = currentState.clockInLocation.map.copy(
                    locationAcquiringOverlay = null,
                    locationFoundOverlay = MapOverlayViewData(
                        contentDescription = "Clock in location",
                        color = toRgb(ColorPalette2.INSTANCE.accentTeal.asColor),
                    ),
                    location = latLng,
                    markers = listOf(
                        MapMarkerViewData(
                            null,
                            latLng,
                            toRgb(ColorPalette2.INSTANCE.accentTeal.asColor),
                            null,
                        ),
                    ),
                ),
            ),
        )
        uiState.asMutable()?.setValue(updatedState)
        // Stored after publishing, so `clockIn` sends the same position the map shows.
        lastLocation = location
    }

    /**
     * The acquiring overlay appears only with both permission and active updates. Because this
     * runs right after updates start, the overlay stays until the first `updateLocation` clears
     * it.
     */
    private fun updatePermissionState() {
        val currentState = uiState.value ?: return
        val hasLocationPermission = ContextCompat.checkSelfPermission(
            application,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        val updatedState = currentState.copy(
            clockInLocation = currentState.clockInLocation.copy(
                map = currentState.clockInLocation.map.copy(
                    isLocationServicesEnabled = hasLocationPermission,
                    locationAcquiringOverlay = if (hasLocationPermission && locationUpdatesActive) {
                        MapOverlayViewData(
                            contentDescription = "Acquiring location",
                            color = toRgb(ColorPalette2.INSTANCE.primaryBlue.asColor),
                        )
                    } else {
                        null
                    },
                ),
            ),
        )
        uiState.asMutable()?.setValue(updatedState)
    }

    /**
     * Publishes the dialog while `warnNoProject` is set and clears it otherwise, so the same
     * method both shows and hides it.
     */
    private fun showNoProjectDialog() {
        val currentState = uiState.value ?: return
        val updatedState = currentState.copy(
            projectSelectionSkipDialog = if (warnNoProject) {
                DialogViewData(
                    title = "Project Not Selected",
                    message = "Are you sure you want to clock in without selecting a project?",
                    cancelButtonText = "Cancel",
                    confirmButtonText = "Yes, Clock In",
                    false,
                )
            } else {
                null
            },
        )
        uiState.asMutable()?.setValue(updatedState)
    }

    /**
     * Clearing the flag first makes `showNoProjectDialog` publish a null dialog.
     */
    fun dismissNoProjectDialog() {
        warnNoProject = false
        showNoProjectDialog()
    }

    fun startLocationUpdates() {
        // Only start location updates if permission is granted.
        if (!locationUpdatesActive &&
            ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 2 seconds becomes a 2000 ms request interval.
            val locIntervalMillis = (2).toDuration(DurationUnit.SECONDS).inWholeMilliseconds
            val locationRequest = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY,
                locIntervalMillis,
            )
                .setMaxUpdateAgeMillis(0L)
                .setWaitForAccurateLocation(true)
                .build()
            // A null looper delivers callbacks on the calling thread's looper; calling from the
            // main thread keeps `updateLocation`'s `setValue` on the main thread.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null,
            )
            locationUpdatesActive = true
            updatePermissionState()
            Logger.log("Requesting location updates...")
        }
    }

    companion object

    /**
     * Selects only the matching key and deselects every other entry. Null entries stay null, and
     * an unknown key leaves nothing selected.
     */
    fun selectProject(projectKey: String) {
        entriesByProject.keys.forEach { key ->
            entriesByProject[key] = (entriesByProject[key])?.copy(isSelected = key == projectKey)
        }
        refreshState()
    }

    /**
     * The key lets the snackbar consumer tell this prompt apart; the "Settings" action is left to
     * the receiver.
     */
    fun showLocationSettingsPrompt() {
        settingsRequests.trySend(
            SnackbarViewData(
                key = "permissionsSettings",
                text = "To allow team members to see you on the map, enable location services.",
                action = "Settings",
            )
        )
    }

    /**
     * Picks the first selected entry. If nothing is selected and a warning is requested, it shows
     * the dialog and returns without emitting. Otherwise it emits with a null project.
     */
    fun clockIn(warnIfNoProject: Boolean) {
        val selectedProject = entriesByProject.values.find { it?.isSelected == true } ?: run {
            if (warnIfNoProject) {
                this.warnNoProject = true
                showNoProjectDialog()
                return
            }
            null
        }
        // Example: with "No project" selected, the empty key becomes a null `projectKey`, the same
        // as clocking in with nothing selected.
        locationEvents.asMutable()?.setValue(
            ClockInStart(
                projectKey = selectedProject?.key?.ifBlank { null },
                startLocation = lastLocation,
            )
        )
    }
}
