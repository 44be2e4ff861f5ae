/*
 * Shows the location points recorded during one timesheet. The constructor opens a DocumentSession
 * for that timesheet and listens to two database nodes: the timesheet entry and its map of
 * encrypted location strings. Each update stores the newest value and calls scheduleFilter. Once
 * both values are known and the timesheet has a clock-in time, scheduleFilter copies the map and,
 * on a serial background executor, decrypts, parses and time-filters the points into a
 * LocationClusterList posted to locationsLive. onCleared closes the document and removes both
 * listeners.
 */
package com.allator.probuild.app.controller.viewmodels;

import app.timesheet.periods.ClockSession;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.reflect.TypeToken;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.data.timesheets.Timesheet;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.NullSafeUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import app.database.SyncManager;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.documents.sync.DocumentSession;
import app.location.clusters.LocationClusterList;
import app.location.clusters.LocationPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimesheetLocationViewModel extends ViewModel {

    private static final Logger logger = LoggerFactory.getLogger(TimesheetLocationViewModel.class);

    /**
     * Taken once at construction; its team data encryptor decrypts every location string.
     */
    private final User user;
    private final String timesheetKey;

    /**
     * Opened in the constructor, handed out by getDocument and closed in onCleared.
     */
    private final DocumentSession document;

    /**
     * Both references are kept so onCleared can remove the same listeners it added.
     */
    private final DatabaseReference timesheetRef;
    private final DatabaseReference locationKeysRef;

    /**
     * Null until the first timesheet snapshot arrives, and null again when the timesheet is
     * missing.
     */
    private ClockSession timesheetWindow;
    /**
     * Maps a location key to its encrypted JSON string; as a TreeMap, its points are read in key
     * order.
     */
    private TreeMap locationKeys;

    private final MutableLiveData locationsLive = new MutableLiveData();

    private final ValueEventListener timesheetListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull  DataSnapshot snapshot) {
            Timesheet timesheet = JsonUtils.fromSnapshot(snapshot, Timesheet.class);

            // A missing timesheet clears the window, so scheduleFilter does nothing and the last
            // posted list stays.
            timesheetWindow = (timesheet != null) ? new ClockSession(timesheetKey, timesheet) : null;

            scheduleFilter();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    private final ValueEventListener locationKeysListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull  DataSnapshot snapshot) {
            // A null result leaves locationKeys null, which also stops scheduleFilter.
            locationKeys = JsonUtils.fromSnapshot(snapshot, new TypeToken<TreeMap<String, String>>() {}.getType());
            scheduleFilter();
        }

        @Override
        public void onCancelled(@NonNull  DatabaseError error) {

        }
    };


    public TimesheetLocationViewModel(UserSessionManager users, SyncManager store, BareStorageManager storage, SavedStateHandle args) {
        this.user = users.getCurrentUser();
        DatabasePaths paths = DatabasePaths.forTimesheetDocuments(user);

        // All three keys come from the saved-state arguments and are read only here.
        String definitionKey = (String) args.get("bareteam.extra.documentDefinitionKey");
        String userKey = (String) args.get("bareteam.extra.userKey");
        this.timesheetKey = (String) args.get("bareteam.extra.timesheetKey");

        // Open a timesheet document
        this.document = new DocumentSession(
                store, storage, user, paths,
                definitionKey,
                this.timesheetKey,
                null,
                null);

        // Monitor this timesheet and its location collection
        this.timesheetRef = paths.timesheetEntry(userKey, this.timesheetKey).ref();
        this.timesheetRef.addValueEventListener(this.timesheetListener);

        this.locationKeysRef = paths.location(userKey, this.timesheetKey).ref();
        this.locationKeysRef.addValueEventListener(this.locationKeysListener);
    }

    /**
     * Each entry is decrypted and parsed on its own, so a failure drops only that entry. Points
     * without a time are skipped, and an empty map still posts an empty LocationClusterList.
     */
    private void filterLocations(TreeMap keys, Date start, Date end) {
        List<LocationPoint> locations = new ArrayList<>();

        for(Map.Entry<String, String> entry: (Set<Map.Entry<String, String>>)keys.entrySet()) {
            try {
                LocationEntry loc = JsonUtils.fromJsonString(
                        user.getTeamDataEncryptor().decrypt(entry.getValue()),
                        LocationEntry.class);

                LocationPoint point = (loc != null)
                        ? new LocationPoint(entry.getKey(), loc)
                        : null;

                if ((point != null) && (point.getTime() != null)) {
                    // Discard location points outside the timesheet range with a margin.
                    boolean afterTimesheetStars =
                            (NullSafeUtils.compareNullable(point.getTime(), start) >= -600000);

                    // A null end means the timesheet has no clock-out yet, so only the start test
                    // applies.
                    boolean beforeTimesheetEnds =
                            (end == null) || (NullSafeUtils.compareNullable(point.getTime(), end) <= 600000);

                    if (afterTimesheetStars && beforeTimesheetEnds) {
                        locations.add(point);
                    }
                }
            } catch (Exception err) {
                logger.error("Failed to read in location.", err);
            }
        }

        LocationClusterList locationList = new LocationClusterList(locations);

        // postValue is used rather than setValue because this runs on the background executor.
        locationsLive.postValue(locationList);
    }

    private void scheduleFilter() {
        if (this.timesheetWindow != null && this.locationKeys != null) {
            Date start = this.timesheetWindow.getClockIn();
            Date stop = this.timesheetWindow.getClockOut();

            // The copy fixes the data for the background task while the listener may replace
            // locationKeys.
            TreeMap keys = new TreeMap(this.locationKeys);

            // Without a clock-in time no filter runs and locationsLive keeps its previous value.
            // Otherwise the serial executor runs filters in submission order, so the newest data
            // is posted last.
            if (start != null) {
                // Discard locations outside the timesheet range
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    filterLocations(keys, start, stop);
                });
            }

        }
    }

    public LiveData getLocationsLive() {
        return locationsLive;
    }

    public DocumentSession getDocument() {
        return this.document;
    }

    @Override
    public void onCleared() {
        this.document.close();
        this.timesheetRef.removeEventListener(this.timesheetListener);
        this.locationKeysRef.removeEventListener(this.locationKeysListener);
    }
}
