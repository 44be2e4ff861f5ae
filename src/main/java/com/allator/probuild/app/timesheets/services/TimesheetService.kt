/*
 * Runs a clocked-in work session as an Android service. A bound client calls clockIn, which
 * records the clock-in through TeamInfoWatcher, starts fused location updates and a foreground
 * notification that shows elapsed time, then starts the service so it keeps running after clients
 * unbind. Each location fix that is newer than the last one gets a push key, is turned into a
 * string by TimesheetWriter and is saved on the timesheet, and a WorkManager job that needs a
 * network is queued after each save. A clock-out broadcast, or a watcher callback that does not
 * match the running case, leads to stopTracking, which clocks out with the last fix and tears
 * everything down. onCreate must run first, because it sets up the lateinit watcher, the
 * notification builders and the location client.
 */
package com.allator.probuild.app.timesheets.services

import android.Manifest
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import app.chat.data.NotificationChannels
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.database.FirebaseDatabase
import com.allator.probuild.R
import com.allator.probuild.app.common.model.workers.DatabaseWakeUpWorker
import com.allator.probuild.app.util.DateTimeUtils
import com.allator.probuild.app.util.DurationFormatUtils
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import app.database.Analytics
import app.database.ConnectionManager
import app.database.TimesheetWriter
import app.database.UserSessionManager
import app.location.clusters.NamedLocation
import logging.Logger2 as Logger
import app.notifications.TimeTrackSink
import app.database2.DatabasePaths
import app.timesheet.periods.TeamInfoWatcher
import app.timesheet.periods.TimesheetItemWatcher
import java.util.Date
import java.util.TreeMap
import java.util.concurrent.TimeUnit

/**
 * Clients reach this service only through LocalBinder, so they get a direct in-process reference
 * and call clockIn on it.
 */
class TimesheetService : Service() {
    private lateinit var timeTrackChannel: TimeTrackSink
    /**
     * Elapsed-realtime timestamp of the clock-in, so elapsed time is elapsedRealtime() minus this
     * value; 0 means not clocked in, and the ticker checks for that value.
     */
    private var clockInRealtime: Long = 0
    private lateinit var timesheetHandler: TeamInfoWatcher
    /**
     * True while the service is believed to be in the foreground; stopForegroundNotification
     * checks it and the screen receiver uses it to decide whether to restart the ticker.
     */
    private var notificationDisplayed = false
    /**
     * When notes are mandatory, updateNotification uses the dialog builder, which has an activity
     * action; otherwise it uses the auto builder, which fires the clock-out broadcast.
     */
    private lateinit var notificationWithAutoClockOutBuilder: NotificationCompat.Builder
    private lateinit var notificationWithDialogClockOutBuilder: NotificationCompat.Builder
    private lateinit var locationProviderClient: FusedLocationProviderClient
    /**
     * Prevents double registration in startLocationUpdates and needless removal in
     * stopLocationUpdates.
     */
    private var locationUpdatesRequested = false
    /**
     * Newest accepted fix; processLocations uses it to drop stale fixes, and stopTracking passes
     * it to clockOut, where it may still be null.
     */
    private var lastLocation: Location? = null

    private val clockOutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: android.content.Context, intent: android.content.Intent) {
            // Only the notification's intent built in onCreate carries this extra, so clock-outs
            // sent through sendClockOut log no analytics event.
            if (intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
                Analytics.logEvent("notification_clock_out_action_tapped")
            }
            stopTracking()
        }
    }

    /**
     * Gives this plain Service its singleton dependencies through a Hilt entry point; onCreate
     * reads them once with EntryPoints.get.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface TimesheetDependencies {
        fun userSessionManager(): UserSessionManager
        fun connectionManager(): ConnectionManager
        fun notificationChannels(): NotificationChannels
    }

    private val timesheetListener = object : TeamInfoWatcher.TeamCallback {
        override fun onTimesheetChanged(hourDocument: TimesheetItemWatcher?) {
            if (hourDocument != null && !hourDocument.isActiveTimesheet) {
                val oldValue = clockInRealtime
                // The clock-in is back-dated so the ticker shows the document's duration; for
                // example, elapsedRealtime 1,000,000 ms and duration 600,000 ms give 400,000, and
                // the ticker then shows 600,000 ms elapsed.
                clockInRealtime = SystemClock.elapsedRealtime() - hourDocument.duration
                startNotificationTicker()
                Logger.info("Updating clock in from $oldValue to $clockInRealtime")
            } else {
                // Clearing the clock-in first means a ticker run that is already queued will not
                // redraw the elapsed time.
                clockInRealtime = 0
                stopTracking()
            }
        }

        override fun onCleared() {}
    }

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: android.content.Context, intent: android.content.Intent) {
            // The ticker stops rescheduling itself while the screen is off, so screen-on restarts
            // it, but only if a foreground notification is already showing.
            if (notificationDisplayed) {
                Logger.info("Screen broadcast changed, updating notification")
                startNotificationTicker()
            }
        }
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            processLocations(locationResult)
        }
    }

    private fun stopForegroundNotification() {
        if (notificationDisplayed) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            notificationDisplayed = false
        }
    }

    private fun stopTracking() {
        // clockOut runs before the location updates are removed, so it gets the last fix; stopSelf
        // comes last, after the foreground state is dropped.
        timesheetHandler.clockOut(lastLocation)
        clockInRealtime = 0
        stopLocationUpdates()
        stopForegroundNotification()
        stopSelf()
    }

    /**
     * Accepts list of named locations and creates a map from the key of each location to the string the
     * timesheet writer produces for it.
     */
    private fun buildLocationMap(locations: List<NamedLocation>): Map<String, String> {
        // Keys are Firebase push keys, which sort in creation order, so the TreeMap holds the
        // entries in time order; a duplicate name would overwrite the earlier entry.
        val union = TreeMap<String, String>()
        val user = timesheetHandler.user
        val timesheetWriter = TimesheetWriter(DatabasePaths.forDocuments(user))

        locations.forEach {
            val encryptedLocation = timesheetWriter.encryptLocation(it.location)
            union[it.name] = encryptedLocation
        }
        return union
    }

    /**
     * Create a WorkManager task that runs the database wake-up worker once a network connection is available.
     */
    private fun enqueueUploadWork() {
        val constraintsBuilder = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)

        // After a failure, retries back off exponentially starting at 10,000 ms.
        val workRequest: WorkRequest = OneTimeWorkRequestBuilder<DatabaseWakeUpWorker>()
            .setConstraints(constraintsBuilder.build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
            .build()

        // The request is not unique work, so each saved batch of locations queues its own job.
        WorkManager.getInstance(applicationContext)
            .enqueue(workRequest)
    }

    /**
     * Check if the screen is on.
     */
    private fun isScreenOn(): Boolean {
        val pm = getSystemService(Context.POWER_SERVICE) as? PowerManager
        // If the PowerManager is not available, this reports the screen as off, which stops the
        // ticker.
        return pm?.isInteractive == true
    }

    /**
     * Plain and simple. Stop the updates.
     */
    private fun stopLocationUpdates() {
        if (locationUpdatesRequested) {
            this.locationProviderClient.removeLocationUpdates(locationCallback)
            locationUpdatesRequested = false
            Logger.info("Removing location updates.")
        }
    }

    /**
     * Request location updates every 5mins.
     */
    private fun startLocationUpdates() {
        // Location updates start silently only when fine-location permission is granted; without
        // it there are no fixes and lastLocation stays null.
        if (!locationUpdatesRequested &&
            ContextCompat.checkSelfPermission(
                this.application,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The interval is 5 × 60 × 1000 = 300,000 ms.
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5 * 60 * 1000L)
                .build()

            locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null)
            locationUpdatesRequested = true

            Logger.info("Requesting location updates...")
        }
    }

    /**
     * Process current locations received from the system.
     */
    private fun processLocations(locationResult: LocationResult) {
        val locations = mutableListOf<NamedLocation>()

        // Process current locations
        for (location: Location in locationResult.locations) {
            val prevLocation = lastLocation

            // Fixes equal to or no newer than the last accepted one are skipped; for example, with
            // the last fix at time 1000, a batch at 900, 1000 and 1300 keeps only 1300, which then
            // becomes the new reference.
            if (prevLocation != null && (prevLocation == location || location.time <= prevLocation.time)) {
                continue
            }

            // push() creates the key on the client, so this works offline.
            val key = FirebaseDatabase.getInstance().reference.push().key
            locations.add(NamedLocation(key, location))
            lastLocation = location

            Logger.info(
                "Location with accuracy of ${location.accuracy} from ${DateTimeUtils.formatIso8601(Date(location.time))}"
            )
        }

        // Send it back if we have locations to process
        if (locations.isNotEmpty()) {
            // Nothing is saved or queued when every fix in the batch was filtered out.
            timesheetHandler.saveTimesheetFields(buildLocationMap(locations))
            enqueueUploadWork()
        }
    }

    /**
     * Send the updated notification display back to the notification manager.
     */
    private fun updateNotification() {
        val elapsedFormatted =
            DurationFormatUtils.formatHms(baseContext, SystemClock.elapsedRealtime() - clockInRealtime)

        val notificationBuilder = if (timesheetHandler.isNotesMandatory()) {
            notificationWithDialogClockOutBuilder
        } else {
            notificationWithAutoClockOutBuilder
        }

        // Captured before the flag is set, so the error log shows the state from before this
        // attempt.
        val wasDisplayed = notificationDisplayed

        val notification = notificationBuilder
            .setForegroundServiceBehavior(1)
            .setContentText(
                getString(R.string.notification_timesheet_content_text, elapsedFormatted)
            )
            .build()

        // On Android 14+, a service without fine-location permission uses the special-use type
        // instead of location; before Q, no type is passed (0).
        val foregroundServiceType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    ContextCompat.checkSelfPermission(
                        this.application,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                } else {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                }
            } else {
                0
            }

        // Try to show the notification and if it fails, log whether it was displayed before
        try {
            notificationDisplayed = true
            // Calling startForeground again with the same id replaces the notification, which is
            // how each tick refreshes the elapsed time.
            ServiceCompat.startForeground(
                this,
                timeTrackChannel.baseId,
                notification,
                foregroundServiceType
            )
        } catch (t: Throwable) {
            Logger.error(t, "Notification update failed, previously displayed: " + wasDisplayed)
        }
    }

    /**
     * Start the ticker task that details the amount of time that has transpired due to the new clock in status of the
     * user.
     */
    private fun startNotificationTicker() {
        // The ticker runs only while the screen is on; once it is off, no further tick is posted,
        // and screenReceiver restarts the chain.
        if (isScreenOn()) {
            when (clockInRealtime != 0L) {
                true -> updateNotification()
                false -> {
                    if (notificationDisplayed) {
                        stopForegroundNotification()
                    }
                }
            }
            // Reposts itself on the main looper every second; onDestroy clears these pending
            // posts.
            mainHandler.postDelayed({ startNotificationTicker() }, 1000L)
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): TimesheetService {
            return this@TimesheetService
        }
    }

    private val binder: IBinder = LocalBinder()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Start the main context notification and start the location updates.
     */
    fun clockIn(projectKey: String?, startLocation: Location?) {
        Logger.info("Clocking into projectKey=${projectKey}")
        // The watcher records the clock-in first; then location updates and the ticker start.
        timesheetHandler.clockIn(projectKey, startLocation)
        startLocationUpdates()
        startNotificationTicker()

        val intent = Intent(applicationContext, TimesheetService::class.java)
        // Puts the service in the started state so it keeps running after clients unbind, until
        // stopTracking calls stopSelf.
        startService(intent)
    }

    override fun onBind(intent: android.content.Intent): android.os.IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // This intent is given to the notification's broadcast action; its extra marks the
        // clock-out as coming from the notification.
        val clockOutIntent = Intent(ACTION_CLOCK_OUT).apply {
            putExtra(EXTRA_FROM_NOTIFICATION, true)
        }

        val hiltEntryPoint = EntryPoints.get(applicationContext, TimesheetDependencies::class.java)
        timeTrackChannel = hiltEntryPoint.notificationChannels().timeTrackSink
        this.locationProviderClient =
            LocationServices.getFusedLocationProviderClient(this.baseContext)

        // Init our data structs
        this.timesheetHandler = TeamInfoWatcher(
            hiltEntryPoint.userSessionManager(),
            hiltEntryPoint.connectionManager()
        )
        // The listener is registered before any clock-in, so watcher changes reach
        // onTimesheetChanged from the start.
        this.timesheetHandler.addCallback(timesheetListener)

        notificationWithAutoClockOutBuilder = timeTrackChannel.addBroadcastAction(clockOutIntent)
        notificationWithDialogClockOutBuilder = timeTrackChannel.addActivityAction()

        // Screen-on events let the ticker resume after the screen was off.
        this.registerReceiver(
            screenReceiver,
            IntentFilter(android.content.Intent.ACTION_SCREEN_ON)
        )
        // Registered as not exported, so the clock-out action is delivered only by broadcasts from
        // this app.
        ContextCompat.registerReceiver(
            baseContext,
            clockOutReceiver,
            IntentFilter(ACTION_CLOCK_OUT),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is removed before close, so the watcher cannot trigger stopTracking during
        // teardown.
        timesheetHandler.removeCallback(timesheetListener)
        timesheetHandler.close()
        // Passing null removes every pending ticker post.
        mainHandler.removeCallbacksAndMessages(null)
        this.unregisterReceiver(screenReceiver)
        unregisterReceiver(clockOutReceiver)
        this.stopLocationUpdates()
        stopForegroundNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }

    companion object {
        private const val ACTION_CLOCK_OUT = "probuild.intent.action.timesheetClockOut"
        private const val EXTRA_FROM_NOTIFICATION = "probuild.intent.extra.fromNotification"

        /**
         * With a null context nothing is sent; the broadcast has no notification extra, so it logs
         * no analytics event.
         */
        fun sendClockOut(context: Context?) {
            context?.sendBroadcast(Intent(ACTION_CLOCK_OUT))
        }
    }
}
