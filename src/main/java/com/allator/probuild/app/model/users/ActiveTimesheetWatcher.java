/*
 * Keeps one user's latest active timesheet, and optionally its newest decrypted location entry,
 * loaded from Firebase Realtime Database, and reports each change to an ItemChangeListener under
 * the user's global key. The constructor and updateUserData both call refreshListeners and then
 * updateName, and refreshListeners moves both value listeners to the timesheet key named by the
 * current UserData. Snapshot callbacks replace the cached fields and notify at once. Detach and
 * rename notices go through the main-thread Handler. stop detaches everything.
 */
package com.allator.probuild.app.model.users;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.data.timesheets.Timesheet;
import com.allator.probuild.app.data.users.UserData;
import com.allator.probuild.app.util.JsonUtils;

import java.util.Iterator;

import app.crypto2.CryptoException;
import app.database2.DatabasePaths;
import app.injection.AppSettings;
import app.listeners.ItemChangeListener;

public class ActiveTimesheetWatcher {

  private final boolean watchLocations;
  private final UserListItem session;
  private final @NonNull
  ItemChangeListener eventSink;
  private final @NonNull
  User user;
  private final @NonNull
  DatabasePaths dataQueries;
  /**
   * Display name last announced. It starts null, so the constructor's updateName posts nameChange
   * unless the display name is also null.
   */
  private String name;

  public ActiveTimesheetWatcher(@NonNull AppSettings settings,
                                @NonNull ItemChangeListener itemChangeListener,
                                @NonNull User user,
                                @NonNull DatabasePaths dataQueries,
                                @NonNull String globalUserKey,
                                @NonNull UserData userData,
                                boolean m_watchLocations) {
    this.eventSink = itemChangeListener;
    this.user = user;
    this.dataQueries = dataQueries;
    this.session = new UserListItem(settings, user.getTeamDataEncryptor(), globalUserKey, userData);
    this.watchLocations = m_watchLocations;

    refreshListeners();
    updateName();
  }

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private void dispatchEvent(Object message) {
    eventSink.onUpdate(session.getGlobalUserKey(), message);
  }

  /**
   * Defers delivery to the main looper, even when already on the main thread, so listeners hear of
   * a detach or rename only after the current call returns.
   */
  private void postEvent(Object message) {
    mainHandler.post(() -> dispatchEvent(message));
  }

  private final ValueEventListener timesheetListener = new ValueEventListener() {
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
      timesheet = JsonUtils.fromSnapshot(dataSnapshot, Timesheet.class);
      // Delivered at once rather than posted, unlike the events from removeListeners and
      // updateName.
      eventSink.onUpdate(session.getGlobalUserKey(), "timesheetChanged");
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
  };


  private final ValueEventListener locationListener = new ValueEventListener() {
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
      String encoded = null;
      // The query is limited to one child, so when the snapshot exists its single child is the
      // newest location entry.
      if (dataSnapshot.exists()) {
        final Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();
        final DataSnapshot snapshot = children.next();
        encoded = snapshot.getValue(String.class);
      }

      if (encoded != null) {
        try {
          // Entries are stored encrypted with the team encryptor, and the decrypted text is parsed
          // as JSON.
          location = JsonUtils.fromJsonString(user.getTeamDataEncryptor().decrypt(encoded), LocationEntry.class);
        } catch (CryptoException e) {
          location = null;
        }
      } else {
        location = null;
      }

      eventSink.onUpdate(session.getGlobalUserKey(), "locationChanged");
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
  };

  private Query locationQuery;
  private DatabaseReference timesheetQuery;
  private String activeTimesheetKey;
  private LocationEntry location;
  private Timesheet timesheet;

  /**
   * Each half runs only if its query is attached. It clears the cached value and posts a change,
   * so consumers drop stale data.
   */
  private void removeListeners() {
    if (locationQuery != null) {
      locationQuery.removeEventListener(locationListener);
      locationQuery = null;
      location = null;
      postEvent("locationChanged");
    }

    if (timesheetQuery != null) {
      timesheetQuery.removeEventListener(timesheetListener);
      timesheetQuery = null;
      timesheet = null;
      postEvent("timesheetChanged");
    }

  }


  private void updateName() {
    if (!TextUtils.equals(name, session.getDisplayName())) {
      name = session.getDisplayName();
      postEvent("nameChange");
    }
  }

  private void refreshListeners() {

    final UserData userData = session.getUserData();
    final String latestActiveTimesheetKey = userData.getLatestActiveTimesheetKey();
    // Example: if key A is being watched, UserData still names A and active timesheets are
    // present, the method returns here. A switch to B, or no active timesheets, rebuilds both
    // listeners.
    if (session.hasActiveTimesheets() && TextUtils.equals(latestActiveTimesheetKey, activeTimesheetKey)) {
      // we're good. no changes.
      return;
    }
    removeListeners();
    activeTimesheetKey = latestActiveTimesheetKey;
    if (watchLocations && activeTimesheetKey != null) {
      locationQuery = dataQueries.location(session.getGlobalUserKey(), activeTimesheetKey).ref();
      locationQuery = locationQuery.limitToLast(1);
      locationQuery.addValueEventListener(locationListener);
    }

    // The timesheet is watched whatever watchLocations says. A null key leaves both listeners off
    // and both values null.
    if (activeTimesheetKey != null) {
      timesheetQuery = dataQueries.timesheetEntry(session.getGlobalUserKey(), activeTimesheetKey).ref();
      timesheetQuery.addValueEventListener(timesheetListener);
    }



  }

  /**
   * Detaches both listeners, clears the cached timesheet and location, and posts a change event
   * for each one that was attached.
   */
  public void stop() {
    removeListeners();
  }

  public Timesheet getTimesheet() {
    return timesheet;
  }

  @Nullable
  public LocationEntry getLocation() {
    return location;
  }

  public String getProjectKey() {
    if (timesheet != null) {
      return timesheet.getProjectKey();
    }
    return null;
  }

  public String getUserKey() {
    return session.getGlobalUserKey();
  }

  public UserListItem getSession() {
    return session;
  }

  /**
   * Order matters: the session gets the new data first, so refreshListeners reads the new
   * timesheet key and updateName reads the new display name.
   */
  public void updateUserData(UserData userData) {
    session.setUserData(userData);
    refreshListeners();
    updateName();
  }


}
