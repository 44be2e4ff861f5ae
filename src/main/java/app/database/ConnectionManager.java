/*
 * Keeps the Firebase Realtime Database connection online while any activity is started, and takes
 * it offline one minute after the last one stops. initialize registers lifecycle callbacks that
 * count started activities in startedCount. The 0-to-1 step calls goOnline, and the 1-to-0 step
 * posts goOfflineTask on a main-looper handler. goOfflineIfIdle checks the count again when the
 * task runs, and goOnline removes any pending task. wakeUp forces the connection online and
 * schedules the same delayed check. getCleanup attaches a logging listener on .info/connected and
 * returns a callback that removes it.
 */
package app.database;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.injection.ConnectionLifecycle;

import java.util.concurrent.atomic.AtomicInteger;

import app.core.Logger2;
import kotlin.jvm.functions.Function0;

public class ConnectionManager implements ConnectionLifecycle {
    private final Application app;
    /**
     * A single Runnable instance is needed so that removeCallbacks in goOnline matches the task
     * that was posted.
     */
    private final Runnable goOfflineTask = this::goOfflineIfIdle;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger startedCount = new AtomicInteger();
    /**
     * Set by goOnline and goOfflineIfIdle. It is read only by getCleanup.
     */
    private boolean inForeground;

    public ConnectionManager(Application app) {
        this.app = app;
    }

    private void goOfflineIfIdle() {
        // The count is checked again here, so an activity started during the delay keeps the
        // connection online.
        if (isIdle()) {
            FirebaseDatabase.getInstance().goOffline();
            inForeground = false;
            Logger2.debug("Database connection set for OFFLINE");
        }
    }

    private void goOnline() {
        handler.removeCallbacks(goOfflineTask);
        inForeground = true;
        FirebaseDatabase.getInstance().goOnline();
        Logger2.debug("Database connection set for ONLINE");
    }

    private boolean isIdle() {
        return startedCount.get() == 0;
    }

    @Override
    public void initialize() {
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public Function0 getCleanup() {
        // A report is sent when this is called while not marked foreground, but the listener is
        // still attached.
        if (!inForeground) {
            Logger2.report(new Exception("ForegroundBackgroundError"));
        }

        ValueEventListener statusListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Boolean connected = snapshot.getValue(Boolean.class);
                Logger2.debug(".info/connected = %s", connected);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Logger2.error(error.toException(), ".info/connected error");
            }
        };

        // .info/connected is a special Firebase location that reports whether this client is
        // currently connected.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference(".info/connected");
        reference.addValueEventListener(statusListener);

        // Returned callback detaches the listener
        return () -> {
            reference.removeEventListener(statusListener);
            return null;
        };
    }

    private void onForeground() {
        goOnline();
    }

    private void scheduleOffline() {
        // 1000 * 60 = 60,000 ms, which is one minute.
        scheduleOfflineAfter(1000 * 60);
    }

    private void scheduleOfflineAfter(int delayMillis) {
        // Nothing is posted while any activity is started. So wakeUp called in the foreground only
        // goes online.
        if (isIdle()) {
            handler.postDelayed(goOfflineTask, delayMillis);
        }
    }

    public void wakeUp() {
        Logger2.debug("wakeUp %s", startedCount.get());
        goOnline();
        scheduleOfflineAfter(1000 * 60);
    }

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger2.debug("onActivityStarted %s", startedCount.get());
            // getAndIncrement returns the old count, so only the first started activity (0 to 1)
            // triggers going online.
            if (startedCount.getAndIncrement() == 0) {
                onForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Reaching 0 means the last started activity stopped. Only then is going offline
            // scheduled.
            int count = startedCount.decrementAndGet();
            if (count == 0) {
                scheduleOffline();
            }
            Logger2.debug("onActivityStopped %s", startedCount.get());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
