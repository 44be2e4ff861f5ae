package app.database;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;

import com.google.firebase.database.DatabaseReference;
import com.allator.probuild.app.AppContext;
import app.crypto2.CryptoException;
import com.allator.probuild.app.data.timesheets.ExportEntry;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.data.timesheets.Timesheet;
import com.allator.probuild.app.data.workflows.WorkflowData;
import com.allator.probuild.app.data.workflows.WorkflowOption;
import app.database2.DatabasePaths;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.JsonUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads timesheet changes to firebase.
 */
public class TimesheetWriter {

    private final DatabasePaths database;
    /**
     * Writes are issued on the shared Firebase references without waiting for them, so every
     * method here returns before the server has the change.
     */
    private static final Logger logger = LoggerFactory.getLogger(TimesheetWriter.class);

    public TimesheetWriter(DatabasePaths database) {
        this.database = database;
    }


    /**
     * Updates the clocked in date/time.
     */
    public void updateClockedIn(String uid, String timesheetKey, String date) {
        database.timesheetClockedInAt(uid, timesheetKey).ref().setValue(date);
        Analytics.logEvent3("timesheet_modifition_clocked_in");
    }

    /**
     * Updates the clocked out date/time.
     */
    public void updateClockedOut(String userKey, String timesheetKey, String date) {
        // Clocking out also drops the active-timesheet flag. Clocking in through updateClockedIn
        // does not set it again.
        database.timesheetClockedOutAt(userKey, timesheetKey).ref().setValue(date);
        database.publicUserActiveTimesheet(userKey, timesheetKey).ref().removeValue();
        Analytics.logEvent3("timesheet_modifition_clocked_out");
    }

    /**
     * Clock in for a new timesheet at the project.
     *
     * @param projectKey The current project the user is clocking into.
     * @param location   The user's location when clocked in.
     */
    public void clockIn(String projectKey, Location location) {
        //Upload the new timesheet to the server.
        DatabaseReference firebaseTimesheet = database.timesheet(database.userKey()).ref().push();
        // One timestamp is used for both createdAt and clockedInAt, so the two are always equal
        // for a clocked-in timesheet.
        String clockedInAt = DateTimeUtils.nowIso8601();
        Timesheet timesheet = new Timesheet();
        timesheet.setCreatedBy(database.userKey());
        timesheet.setCreatedAt(clockedInAt);
        timesheet.setProjectKey(projectKey);
        timesheet.setDeviceKey(database.deviceKey());
        timesheet.setClockedInAt(clockedInAt);
        timesheet.setClockedInBattery(batteryLevel());
        // push() makes the key on the client, so getKey() can be used for the writes below before
        // this one reaches the server.
        firebaseTimesheet.setValue(timesheet);

        // set this timesheet as active
        database.publicUserActiveTimesheet(database.userKey(), firebaseTimesheet.getKey()).ref().setValue(true);

        //Initialize elements
        database.timesheetElements(firebaseTimesheet.getKey()).ref().setValue(null);

        // remove existing location if exists
        database.location(database.userKey(), firebaseTimesheet.getKey()).ref().setValue(null);

        //Adds an initial location to the timesheet
        recordLocation(firebaseTimesheet.getKey(), location);


        Analytics.logEvent3("timesheet_created");
    }

    /**
     * Clock out of the given timesheets.
     */
    public void clockOutAll(Collection<String> timesheetKeys, Location location) {
        for (String timesheetKey : timesheetKeys) {
            // Each timesheet gets its own now() call, so clock-out times in one batch can differ
            // slightly. The same location is recorded under every timesheet.
            database.timesheetClockedOutAt(database.userKey(), timesheetKey).ref().setValue(DateTimeUtils.nowIso8601());
            database.timesheetClockedOutBattery(database.userKey(), timesheetKey).ref().setValue(batteryLevel());
            database.publicUserActiveTimesheet(database.userKey(), timesheetKey).ref().removeValue();
            recordLocation(timesheetKey, location);
        }
    }

    private float batteryLevel() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the sticky battery broadcast, or null
        // if there is none.
        Intent batteryStatus = AppContext.requireInstance().registerReceiver(null, intentFilter);

        int level = -1;
        int scale = -1;

        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // Returns -1 when the broadcast or either extra is missing. Otherwise the result is a
        // fraction, e.g. level 45 with scale 100 gives 0.45.
        if (level == -1 || scale == -1) {
            return -1f;
        }

        return ((float) level / (float) scale);
    }

    /**
     * Only sets the clock-out time and drops the active flag, with no battery or location, under
     * the given teamKey path.
     */
    public void clockOutEntries(String teamKey, Collection<String> timesheetKeys) {
        for (String timesheetKey : timesheetKeys) {
            database.timesheetClockedOutAt(teamKey, timesheetKey).ref().setValue(DateTimeUtils.nowIso8601());
            database.publicUserActiveTimesheet(teamKey, timesheetKey).ref().removeValue();
        }
    }

    /**
     * Creates a manual timesheet for a given user and saves it to the back end. Returns the key to the new timesheet.
     */
    public String createManualTimesheet(String projectKey, String userKey, Date time) {
        // create new timesheet entry
        DatabaseReference timesheet = database.timesheet(userKey).ref().push();
        // A null time means now. In and out are set to the same value, so a new manual timesheet
        // has zero duration.
        String clockTime = (time != null) ? DateTimeUtils.formatIso8601(time) : DateTimeUtils.nowIso8601();
        Timesheet manualTimesheet = new Timesheet();
        manualTimesheet.setSource("manual");
        // createdBy is the signed-in user, while the entry is stored under userKey, which may be
        // someone else.
        manualTimesheet.setCreatedBy(database.userKey());
        manualTimesheet.setCreatedAt(DateTimeUtils.nowIso8601());
        manualTimesheet.setProjectKey(projectKey);
        manualTimesheet.setClockedInAt(clockTime);
        manualTimesheet.setClockedOutAt(clockTime);

        // upload new timesheet
        timesheet.setValue(manualTimesheet);

        // clear timesheet elements
        database.timesheetElements(timesheet.getKey()).ref().setValue(null);

        Analytics.logEvent3("timesheet_created");
        return timesheet.getKey();
    }

    /**
     * Deletes a timesheet from firebase.
     */
    public void deleteTimesheet(String userKey, String timesheetKey) {
        database.timesheetEntry(userKey, timesheetKey).ref().removeValue();

        // remove this as an active timesheet (as applicable)
        database.publicUserActiveTimesheet(userKey, timesheetKey).ref().removeValue();

        // remove location from timesheet
        database.location(userKey, timesheetKey).ref().removeValue();

        Analytics.logEvent3("timesheet_deleted");
    }

    /**
     * Encrypts and returns the encrypted location information.
     */
    public String encryptLocation(Location location) {

        // A null location gives null, and so does a failed encryption. recordLocation treats null
        // as nothing to store.
        if (location != null) {
            // Location.getTime() is epoch milliseconds, which is what Date expects.
            String time = DateTimeUtils.formatIso8601(new Date(location.getTime()));
            LocationEntry locationData = new LocationEntry();
            locationData.setTime(time);
            locationData.setLat(location.getLatitude());
            locationData.setLng(location.getLongitude());
            locationData.setAccuracy(location.getAccuracy());
            try {
                String json = JsonUtils.toJson(locationData);
                return database.teamDataEncryptor().encrypt(json);
            } catch (CryptoException e) {
                //Handle and log error. We *should* never get here.
                logger.error("Failed to encrypt location data.", e);
                return null;
            }
        }

        return null;
    }

    /**
     * Creates a new workflow export for the new workflow export system and returns the key.
     */
    public String createWorkflowExport(Date fromDate, Date toDate, String workflowDefinitionKey, WorkflowOption option) {
        // create new export
        String now = DateTimeUtils.nowIso8601();
        WorkflowData workflowData = new WorkflowData();
        workflowData.setWorkflowDefinitionKey(workflowDefinitionKey);
        workflowData.setWorkflowName(option.getName());
        workflowData.setCreatedAt(now);
        workflowData.setNewSystem(true);

        // upload the workflow, get a key
        DatabaseReference workflow = database.workflows().ref().push();

        workflow.setValue(workflowData);

        // upload details for the export
        ExportEntry exportEntry = new ExportEntry();
        String start = DateTimeUtils.formatIso8601(fromDate);
        String end = DateTimeUtils.formatIso8601(toDate);
        // The range is the start and end strings joined with no separator.
        exportEntry.setRange(start + end);
        exportEntry.setStartDate(start);
        exportEntry.setEndDate(end);
        exportEntry.setExportedAt(now);
        database.export(workflow.getKey()).ref().setValue(exportEntry);

        return workflow.getKey();
    }

    /**
     * Changes the timesheet project Key.
     */
    public void updateProject(String userKey, String timesheetKey, String projectKey) {
        database.timesheetProjectKey(userKey, timesheetKey).ref().setValue(projectKey);
        Analytics.logEvent3("timesheet_modifition_project");
    }

    public void recordLocation(String timesheetKey, Location location) {
        String locationJson = encryptLocation(location);

        if (locationJson != null) {
            // Each location is pushed under its own key, so locations build up as a list per
            // timesheet.
            database.location(database.userKey(), timesheetKey).ref().push().setValue(locationJson);
        }
    }

    public void updateTimesheetFields(String timesheetKey, Map fields) {

        if (fields != null) {
            // The map is copied because updateChildren takes a typed map. A null map writes
            // nothing.
            HashMap properFields = new HashMap(fields);
            database.location(database.userKey(), timesheetKey).ref().updateChildren(properFields);
        }

    }

}
