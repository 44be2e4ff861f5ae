/*
 * Marks Firebase Realtime Database locations as keep-synced for offline use and records each one
 * in a PathsStore so it can be undone later. setChatSync, setDocumentSync and setUserSync build
 * SyncPath arrays and pass them to runSyncAsync. That method applies them on AsyncTask's serial
 * executor, so each batch, like resyncAllAsync, runs in submission order. When enabling,
 * trimExcess stops the first stored paths of a kind once its count exceeds the cap by more than
 * 20. Chat and user sync also change FCM topic subscriptions.
 */
package app.database;

import android.os.AsyncTask;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.messaging.FirebaseMessaging;
import app.database2.DatabasePaths;
import com.allator.probuild.app.model.users.User;
import pathdb.PathsStore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncManager {
    private static final Logger log = LoggerFactory.getLogger(SyncManager.class);
    private final PathsStore localStore;

    /**
     * Names a synced location: the owning user, a kind used for grouping and caps, the database
     * path, and a limit. A limit of zero or less means the whole node.
     */
    public static class SyncPath {
        private final String userKey;
        private final String kind;
        private final String path;
        private final int limit;

        SyncPath(String userKey, String kind, String path) {
            this(userKey, kind, path, -1);
        }

        public SyncPath(String userKey, String kind, String path, int limit) {
            this.userKey = userKey;
            this.kind = kind;
            this.path = path;
            this.limit = limit;
        }

        public int getLimit() {
            return limit;
        }

        public String getPath() {
            return path;
        }

        public String getKind() {
            return kind;
        }

        public String getUserKey() {
            return userKey;
        }
    }

    public SyncManager(PathsStore localStore) {
        this.localStore = localStore;
    }

    /**
     * A positive limit syncs only the last N children, so messages with limit 21 keeps the newest
     * 21. Otherwise the whole node is synced.
     */
    private Query referenceFor(SyncPath syncPath) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(syncPath.getPath());
        if (syncPath.getLimit() > 0)
            return ref.limitToLast(syncPath.getLimit());
        return ref;
    }

    private void keepSynced(SyncPath pathInfo) {
        referenceFor(pathInfo).keepSynced(true);

        // Recording the path lets stopSync, resyncAll and trimExcess find it later.
        localStore.savePath(pathInfo);

        log.debug("Keep synced set to TRUE for: " + pathInfo.getPath());
    }

    /**
     * These four kinds are capped at 100 stored paths each. -1 leaves a kind uncapped.
     */
    private int maxItemsFor(String key) {
        switch (key) {
            case "chat":
            case "messages":
            case "messagesOverview":
            case "document":
                return 100;
            default:
                return -1;
        }
    }

    private void stopSync(SyncPath pathInfo) {
        referenceFor(pathInfo).keepSynced(false);

        localStore.deletePath(pathInfo);

        log.debug("Keep synced set to FALSE for: " + pathInfo.getPath());
    }

    /**
     * Every stored path is stopped and removed from the store. Nothing is enabled again here.
     */
    private void resyncAll() {
        List<SyncPath> allPaths = localStore.getAllPaths();
        for (SyncPath path : allPaths) {
            stopSync(path);
        }
        log.debug("Clearing all paths " + allPaths.size());
    }

    private void applySync(SyncPath[] pathsToSync, boolean sync) {
        for (SyncPath path : pathsToSync) {
            if (sync)
                keepSynced(path);
            else
                stopSync(path);
        }
        // Trimming runs only after enabling, since stopping paths only lowers the counts.
        if (sync)
            trimExcess(pathsToSync);
    }

    private void runSyncAsync(SyncPath[] pathsToSync, boolean sync) {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> applySync(pathsToSync, sync));
    }

    private void setTopicSubscription(String topic, boolean subscribe) {
        if (subscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            log.debug("Subscribing to topic " + topic);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            log.debug("Unsubscribing from topic " + topic);
        }
    }

    void resyncAllAsync() {
        AsyncTask.SERIAL_EXECUTOR.execute(this::resyncAll);
    }

    public void setChatSync(User user, String chatKey, boolean sync) {
        DatabasePaths paths = DatabasePaths.forDocuments(user);
        // The same messages path appears twice with different kinds and limits, so each entry
        // counts against its own cap.
        SyncPath[] pathsToSync = {
                new SyncPath(user.getUserKey(), "chat", paths.chat(chatKey).path()),
                new SyncPath(user.getUserKey(), "messagesOverview", paths.messages(chatKey).path(), 6),
                new SyncPath(user.getUserKey(), "messages", paths.messages(chatKey).path(), 21)
        };
        runSyncAsync(pathsToSync, sync);
        // false is passed whatever sync is, so this call only ever unsubscribes from the chat
        // topic.
        setTopicSubscription("chats_" + chatKey, false);
    }

    public void setDocumentSync(User user, String documentKey, boolean sync) {
        DatabasePaths paths = DatabasePaths.forDocuments(user);
        SyncPath[] pathsToSync = {
                new SyncPath(user.getUserKey(), "document", paths.documentRef(documentKey).path())
        };
        runSyncAsync(pathsToSync, sync);
    }

    void setUserSync(User user, boolean sync) {
        DatabasePaths paths = DatabasePaths.forDocuments(user);

        // Every entry has kind "user", for which maxItemsFor returns -1, so these are never
        // trimmed. The timesheet keeps only its last 200 children.
        SyncPath[] pathsToSync = {
                new SyncPath(user.getUserKey(), "user", paths.globalFeatures().path()),
                new SyncPath(user.getUserKey(), "user", paths.globalRoles().path()),
                new SyncPath(user.getUserKey(), "user", paths.globalRoot().path()),
                new SyncPath(user.getUserKey(), "user", paths.globalDefinitionsAccess().path()),
                new SyncPath(user.getUserKey(), "user", paths.globalTimesheetDefinitions().path()),
                new SyncPath(user.getUserKey(), "user", paths.defaultContracts().path()),
                new SyncPath(user.getUserKey(), "user", paths.currentSubscription().path()),
                new SyncPath(user.getUserKey(), "user", paths.documentDefinitionsAccess().path()),
                new SyncPath(user.getUserKey(), "user", paths.teamInfo().path()),
                new SyncPath(user.getUserKey(), "user", paths.publicUsers().path()),
                new SyncPath(user.getUserKey(), "user", paths.clients().path()),
                new SyncPath(user.getUserKey(), "user", paths.documentsListItem(user.getUserKey()).path()),
                new SyncPath(user.getUserKey(), "user", paths.chatListEntry(user.getUserKey()).path()),
                new SyncPath(user.getUserKey(), "user", paths.timesheet(user.getUserKey()).path(), 200),
        };

        runSyncAsync(pathsToSync, sync);

        // Here the topic subscription follows the sync flag.
        setTopicSubscription("users_" + user.getUserKey(), sync);
    }

    private void trimExcess(SyncPath[] pathsToSync) {
        if (pathsToSync != null) {
            List<String> processed = new ArrayList<>();
            for (SyncPath path : pathsToSync) {
                // Joining user key and kind ensures each user-and-kind group is checked once per
                // call, even when several entries share a kind.
                String trimKey = path.getUserKey() + path.getKind();

                if (processed.contains(trimKey))
                    continue;

                int size = maxItemsFor(path.getKind());

                if (size >= 0) {
                    List<SyncPath> paths = localStore.getPaths(path.getUserKey(), path.getKind());
                    // The 20 extra entries delay trimming, and trimming then cuts back to the cap.
                    // With cap 100, 121 stored paths gives excess 21, and the first 21 returned
                    // are stopped. At 120, nothing happens.
                    if (paths.size() > (size + 20)) {
                        int excess = paths.size() - size;
                        log.debug("Max sync per sync type " + path.getKind() + " reached: " + paths.size() + "/" + size);
                        for (int i = 0; i < excess; i++) {
                            stopSync(paths.get(i));
                        }
                    }
                }

                processed.add(trimKey);
            }
        }
    }
}
