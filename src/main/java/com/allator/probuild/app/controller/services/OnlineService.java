/*
 * Keeps the signed-in user's device presence in the Firebase Realtime Database in step with the
 * client's connection. A listener on the connected-state path updates isConnected, and a session
 * listener rereads the current user. Both end in updatePresence, which calls setOnline or
 * setOffline. setOnline writes the device entry and registers server-side onDisconnect handlers.
 * setOffline writes the same state directly and cancels those handlers. isOnline stops either
 * transition from repeating.
 */
package com.allator.probuild.app.controller.services;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.DateTimeUtils;

import app.database.UserSessionManager;
import app.database2.DatabasePaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineService extends BaseService {

    private static final Logger LOG = LoggerFactory.getLogger(OnlineService.class);


    UserSessionManager sessionManager;

    /**
     * Rebuilt for each user in refreshUser; setOnline and setOffline do nothing while it is null.
     */
    private DatabasePaths presenceRepository;

    private User currentUser;

    /**
     * Latest value from the connected-state listener; false until the first callback.
     */
    private boolean isConnected;

    /**
     * Records whether presence is currently written, so setOnline and setOffline act only on a
     * real change.
     */
    private boolean isOnline;

    private DatabaseReference connectedRef;

    private final ValueEventListener connectionListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            Boolean connected = dataSnapshot.getValue(Boolean.class);
            // A missing or null value counts as disconnected.
            isConnected = connected != null && connected;
            LOG.info("Connected value changed: " + isConnected);
            updatePresence();
        }

        @Override
        public void onCancelled(DatabaseError databaseError)
        {

        }

    };

    /**
     * The callback's user is not used; onUserChanged rereads the session through refreshUser.
     */
    private final UserSessionManager.SessionListener authListener = currentUser -> onUserChanged(currentUser);

    private void clearCurrentUser()
    {
        setOffline();
        currentUser = null;
    }

    private void onUserChanged(User user)
    {
        refreshUser();
    }


    /**
     * Callback for the onDisconnect registration; it only logs a failure and leaves the written
     * presence in place.
     */
    private static void onDisconnectSet(DatabaseError error, DatabaseReference ref)
    {
        if (error != null) {
            LOG.error("Could not establish onDisconnect event:" + error.getMessage());
        }
    }


    public OnlineService()
    {

    }


    public static Intent createIntent(Context context)
    {
        final Intent intent = new Intent(context, OnlineService.class);
        return intent;
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        // The returned Binder exposes no methods to bound clients.
        return new Binder();
    }


    private void setOffline()
    {
        // Acts only when paths and a user exist and presence is marked online.
        if (presenceRepository != null && currentUser != null && isOnline) {
            DatabaseReference presRef = presenceRepository.presenceConnection(currentUser.getUserKey(), currentUser.getDeviceKey()).ref();
            // Removes the device entry, stamps lastOnline with server time, and cancels both
            // onDisconnect handlers so they don't fire later.
            presRef.removeValue();
            presRef.onDisconnect().cancel();
            DatabaseReference lastOnline = presenceRepository.presenceLastOnline(currentUser.getUserKey()).ref();
            lastOnline.setValue(ServerValue.TIMESTAMP);
            lastOnline.onDisconnect().cancel();
            isOnline = false;
            LOG.info("Presence set to offline for " + currentUser.getUserKey() + " (" + currentUser.getTeamKey() + ")");
        }

    }


    private void setOnline()
    {
        if (presenceRepository != null && currentUser != null && !isOnline) {
            final DatabaseReference presRef = presenceRepository.presenceConnection(currentUser.getUserKey(), currentUser.getDeviceKey()).ref();
            // The device entry holds the client's current time as ISO 8601, while lastOnline uses
            // the server timestamp.
            presRef.setValue(DateTimeUtils.nowIso8601());
            // If the connection drops, the server removes the device entry and writes lastOnline
            // itself, since the client can no longer do so.
            presRef.onDisconnect().removeValue((error, ref)->onDisconnectSet(error, ref));
            presenceRepository.presenceLastOnline(currentUser.getUserKey()).ref().onDisconnect().setValue(ServerValue.TIMESTAMP);
            isOnline = true;
            LOG.info("Presence set to online for " + currentUser.getUserKey() + " (" + currentUser.getTeamKey() + ")");
        }
    }

    private void refreshUser() {
        User user = sessionManager.getCurrentUser();
        if (user != null) {
            // Switching to a different user first takes the old user offline, so the previous
            // user's keys are cleaned up.
            if (currentUser != null && !currentUser.equals(user)) {
                clearCurrentUser();
            }
        } else {
            // Signing out clears presence for the previous user before currentUser is replaced.
            clearCurrentUser();
        }
        currentUser = user;
        // Paths are rebuilt for the new user before updatePresence, which may mark them online
        // right away.
        presenceRepository = DatabasePaths.forDocuments(currentUser);
        updatePresence();
    }

    private void updatePresence()
    {
        // Example: connected is true, a new user arrives, and isOnline was reset by
        // clearCurrentUser, so setOnline writes presence for them.
        if (isConnected) {
            setOnline();
        }
        else {
            setOffline();
        }
    }

    @Override
    public void onCreate()
    {
        // super.onCreate injects first, so sessionManager is set before the listener is added.
        super.onCreate();
        sessionManager.addListener(authListener);
        // Listens on the connected-state path; refreshUser then loads the user and applies
        // isConnected, which is false until the first callback.
        connectedRef = DatabasePaths.anonymousDocuments().connectedState().ref();
        connectedRef.addValueEventListener(connectionListener);
        refreshUser();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Listeners are removed before clearing, so no later callback can mark the user online
        // again after setOffline.
        sessionManager.removeListener(authListener);
        connectedRef.removeEventListener(connectionListener);
        clearCurrentUser();
    }
}
