/*
 * Turns live project and user data into map items and reports each one that appears or disappears
 * through a MapItemListener. With no project id, it follows the in-progress project list and shows
 * users whose isSameAvatar check passes for any listed project key. With a project id, it watches
 * that one Firebase project node and shows only users matching it. Nothing is published until the
 * user source and the project side both report ready and start() has been called. After that, list
 * callbacks add or remove single items, and publishAll re-runs every item through the filters,
 * with the items map recording what the listener currently holds.
 */
package app.maps.cluster;

import app.database2.DatabasePaths;
import app.injection.AppSettings;
import app.listeners.ListUpdateCallback;
import app.listeners.NoOpListUpdateCallback;
import app.listeners.ReadyListener;
import app.projects.list.ProjectItem;
import app.projects.list.ProjectListController;
import app.ui.injection.BadgeBitmapRenderer;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.model.users.SelectableUserList;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserAvatarLoader;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.model.users.UserListSelection;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Owns the Firebase sources for a live map and filters which tracked users and projects should be
 * visible.
 */
public class MapController {
    /**
     * Receives each map item as it becomes visible or hidden; an item's getId is what lines up
     * repeated adds with their removal.
     */
    public interface MapItemListener {
        void onItemAdded(MapClusterItem item);
        void onItemRemoved(MapClusterItem item);
    }

    private final Context context;
    private final BadgeBitmapRenderer iconCache;
    private final DatabasePaths dataSource;
    private final MapItemListener callbacks;

    private final ProjectListController projectSource;
    private final String projectId;
    private final DatabaseReference projectRef;
    private final UserListSelection userSource;
    private final SelectableUserList userListing;

    /**
     * Map items currently reported to the listener, keyed by getId: a user key for users, a
     * project key for projects. A put for an existing id replaces the entry without a removal
     * callback in between.
     */
    private final Map items;
    private ProjectItem currentProject;
    /**
     * True when the user passed to updateDuty is a team admin; it lets every located user with an
     * avatar pass matchesUser in list mode, and it is handed to the project sources as their
     * enabled flag.
     */
    private boolean onDuty;
    /**
     * Starts false, and while false no project or user matches, so nothing is shown until
     * setFilterEnabled(true).
     */
    private boolean filterEnabled;
    /**
     * Set by start() and never cleared; together with dataReady it gates every add and remove.
     */
    private boolean started;

    /**
     * One-way latch set by startIfReady once all sources are ready; it is never reset.
     */
    private boolean dataReady;

    /**
     * Shared by both ready-reporting sources, so whichever becomes ready last triggers the first
     * publish.
     */
    private final ReadyListener refreshCallback = () -> startIfReady();

    /**
     * Single-project mode only: each snapshot of the project node rebuilds currentProject from
     * scratch.
     */
    private final ValueEventListener projectListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Drops the old item first, so its map entry is removed and its listeners are detached
            // before a replacement is built.
            if (currentProject != null) {
                clearProject();
            }

            Project parsed = JsonUtils.fromSnapshot(snapshot, Project.class);
            // A snapshot that parses to null leaves currentProject null, which both hides the
            // project and keeps startIfReady from passing in this mode.
            if (parsed != null) {
                // Re-runs addProject on address or client changes, because the map item copies the
                // position and client name when it is created.
                currentProject = new ProjectItem(dataSource, projectId, onDuty, (type, item) -> {
                    if (item == "addressChanged" || item == "clientChanged") {
                        addProject(currentProject);
                    }
                });
                currentProject.setProject(parsed);
                // startIfReady must run before addProject, since addProject does nothing until
                // dataReady is set; on the first ready pass publishAll already adds this item, so
                // the next line repeats the add.
                startIfReady();
                addProject(currentProject);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    /**
     * List mode only: mirrors inserts and removals of in-progress projects, and re-runs addProject
     * only for address or client changes.
     */
    private final ListUpdateCallback projectItemListener = new NoOpListUpdateCallback<ProjectItem>() {
        @Override
        public void onInserted(int index, String key, ProjectItem item) {
            addProject(item);
        }

        @Override
        public void onChanged(int index, String key, ProjectItem item, Object action) {
            if (action == "addressChanged" || action == "clientChanged") {
                addProject(item);
            }
        }

        @Override
        public void onRemoved(int index, String key, ProjectItem item) {
            removeProject(item);
        }
    };

    /**
     * Mirrors the user list; only location, timesheet and avatar changes re-run addUser, which
     * either rebuilds the marker or removes it if the user no longer passes matchesUser.
     */
    private final ListUpdateCallback userItemListener = new NoOpListUpdateCallback<UserAvatarLoader>() {
        @Override
        public void onInserted(int index, String key, UserAvatarLoader item) {
            addUser(item);
        }

        @Override
        public void onChanged(int index, String key, UserAvatarLoader item, Object action) {
            if (action == "locationChanged"
                    || action == "timesheetChanged"
                    || action == "avatarChange") {
                addUser(item);
            }
        }

        @Override
        public void onRemoved(int index, String key, UserAvatarLoader item) {
            removeUser(item);
        }
    };

    /**
     * A null projectId follows the in-progress project list through ProjectListController;
     * otherwise a value listener on that project's node is registered at once. In both modes the
     * user selection watches locations, puts the current user first and shares refreshCallback.
     */
    public MapController(Context context, AppSettings settings, BareStorageManager storageManager,
                         User user, DatabasePaths dataSource, MapItemListener callbacks,
                         String projectId) {
        this.items = new HashMap();
        this.context = context;
        this.dataSource = dataSource;
        this.callbacks = callbacks;
        this.iconCache = new BadgeBitmapRenderer(context);

        if (projectId == null) {
            ProjectListController list = new ProjectListController(user, dataSource, "inProgress");
            this.projectSource = list;
            list.addItemListener(projectItemListener);
            list.addReadyListener(refreshCallback);
            this.projectId = null;
            this.projectRef = null;
        } else {
            this.projectSource = null;
            this.projectId = projectId;
            this.projectRef = dataSource.project(projectId).ref();
            this.projectRef.addValueEventListener(projectListener);
        }

        userSource = new UserListSelection(settings, user, dataSource);
        userSource.setCurrentUserFirst(true);
        userSource.setWatchLocations(true);
        userSource.addReadyListener(refreshCallback);

        userListing = new SelectableUserList(storageManager, dataSource, userSource, iconCache);
        userListing.setFilterActive(true);
        userListing.addItemListener(userItemListener);
    }

    /**
     * The removal callback fires only once publishing is active, but the detach and the reset to
     * null always happen.
     */
    private void clearProject() {
        if (this.currentProject != null) {
            removeProject(currentProject);
            currentProject.detach();
            currentProject = null;
        }
    }

    /**
     * Checks in order: already latched, user source ready, then the project side, meaning a parsed
     * currentProject in single mode or a ready list otherwise. Only when all pass does it latch
     * dataReady and publish, and publishing itself still waits for start().
     */
    private void startIfReady() {
        if (dataReady) {
            return;
        }

        if (!userSource.isReady()) {
            return;
        }

        if (projectId != null) {
            if (currentProject == null) return;
        } else {
            if (projectSource == null || !projectSource.isReady()) return;
        }

        dataReady = true;
        publishAll();
    }

    /**
     * Requires the filter plus project data and a LatLng, which also guarantees the ProjectMapItem
     * constructor can read them; in single mode the key must equal projectId, while in list mode
     * every listed project passes.
     */
    private boolean matchesProject(ProjectItem item) {
        if (!filterEnabled) return false;
        
        if (item == null || item.getProject() == null || item.getLatLng() == null) {
            return false;
        }
        
        if (projectId != null) {
            return TextUtils.equals(projectId, item.getKey());
        }
        
        return true;
    }

    /**
     * Requires the filter, an avatar bitmap and a known location. Example: in list mode, not on
     * duty, with keys [a, b] and isSameAvatar true only for b, the loop returns true on b; with
     * neither key it returns false.
     */
    private boolean matchesUser(UserAvatarLoader user) {
        if (!filterEnabled) return false;

        if (user == null || user.getAvatarBitmap() == null) {
            return false;
        }

        if (user.getUserPublicListItem().getLocation() == null) {
            return false;
        }

        if (projectId != null) {
            return user.isSameAvatar(projectId);
        }

        if (onDuty) {
            return true;
        }

        if (projectSource != null) {
            for (String key : (java.util.Collection<String>) projectSource.getKeys()) {
                if (user.isSameAvatar(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends every known project and user through addProject or addUser, each of which adds or
     * removes it, so a filter or duty change both shows new matches and hides old ones.
     */
    private void publishAll() {
        if (!dataReady || !started) return;

        if (currentProject != null) {
            addProject(currentProject);
        }

        if (projectSource != null) {
            for (ProjectItem item : (java.util.Collection<ProjectItem>) projectSource.getValues()) {
                addProject(item);
            }
        }

        for (UserAvatarLoader user : (java.util.Collection<UserAvatarLoader>) userListing.getValues()) {
            addUser(user);
        }
    }

    /**
     * Removes by user key and reports only if an entry was there, so repeated removals stay
     * silent.
     */
    private void removeUser(UserAvatarLoader user) {
        if (!dataReady || !started) {
            return;
        }

        if (user == null) {
            return;
        }

        MapClusterItem mapItem = (MapClusterItem) items.remove(user.getUserPublicListItem().getUserKey());
        if (mapItem != null) {
            callbacks.onItemRemoved(mapItem);
        }
    }

    /**
     * Same as removeUser, keyed by the project key.
     */
    private void removeProject(ProjectItem project) {
        if (!dataReady || !started) {
            return;
        }

        if (project == null) {
            return;
        }

        MapClusterItem mapItem = (MapClusterItem) items.remove(project.getKey());
        if (mapItem != null) {
            callbacks.onItemRemoved(mapItem);
        }
    }

    /**
     * A matching user becomes a UserMapItem titled with the session display name, with the update
     * time as its snippet; a non-matching user is removed. Example: a time the parser returns null
     * for falls back to location_time_unknown inside location_updated_at.
     */
    private void addUser(UserAvatarLoader user) {
        if (!dataReady || !started) {
            return;
        }

        if (matchesUser(user)) {
            LocationEntry entry = user.getUserPublicListItem().getLocation();
            Date time = DateTimeUtils.parseIso8601OrNull(entry.getTime());
            String timeText = time != null
                    ? DateTimeUtils.formatTime(context, time)
                    : context.getString(R.string.location_time_unknown);
            String title = context.getString(R.string.location_updated_at, timeText);
            UserMapItem mapItem = new UserMapItem(user, entry.getLat(), entry.getLng(),
                    user.getUserPublicListItem().getSession().getDisplayName(), title);
            // Replaces any earlier item for this user key and reports an add again, so the
            // listener sees repeated adds for one id.
            items.put(mapItem.getId(), mapItem);
            callbacks.onItemAdded(mapItem);
        } else {
            removeUser(user);
        }
    }

    /**
     * Matching projects get a new ProjectMapItem on every call; non-matching ones are removed.
     */
    private void addProject(ProjectItem project) {
        if (!dataReady || !started) {
            return;
        }

        if (matchesProject(project)) {
            ProjectMapItem mapItem = new ProjectMapItem(project);
            items.put(mapItem.getId(), mapItem);
            callbacks.onItemAdded(mapItem);
        } else {
            removeProject(project);
        }
    }

    /**
     * Unregisters listeners before closing each source; clearProject comes last and detaches the
     * single-mode item, reporting its removal only if publishing was active.
     */
    public void release() {
        if (projectSource != null) {
            projectSource.removeItemListener(projectItemListener);
            projectSource.removeReadyListener(refreshCallback);
            projectSource.close();
        }
        userSource.removeReadyListener(refreshCallback);
        userSource.close();
        userListing.removeItemListener(userItemListener);
        userListing.close();
        if (projectRef != null) {
            projectRef.removeEventListener(projectListener);
        }
        clearProject();
    }

    public BadgeBitmapRenderer getIconCache() {
        return iconCache;
    }

    /**
     * If the data is already ready this shows everything at once; otherwise the later startIfReady
     * does it.
     */
    public void start() {
        started = true;
        publishAll();
    }

    /**
     * A null currentUser counts as not on duty. On a change it pushes the flag to the project
     * sources and republishes, so users are filtered again.
     */
    public void updateDuty(UserListItem currentUser) {
        boolean newOnDuty = currentUser != null && currentUser.isTeamAdmin();
        if (onDuty != newOnDuty) {
            onDuty = newOnDuty;
            if (projectSource != null) {
                projectSource.setAllEnabled(newOnDuty);
            }
            if (currentProject != null) {
                currentProject.setEnabled(newOnDuty);
            }
            publishAll();
        }
    }

    /**
     * Only a real change republishes; turning the filter off makes every item fail its match and
     * be removed.
     */
    public void setFilterEnabled(boolean filter) {
        if (filterEnabled != filter) {
            filterEnabled = filter;
            publishAll();
        }
    }
}
