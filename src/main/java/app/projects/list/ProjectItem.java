package app.projects.list;

import app.listeners.ItemChangeListener;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.data.clients.Client;
import com.allator.probuild.app.data.global.AddressLocation;
import com.allator.probuild.app.data.projects.Post;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.data.projects.ProjectUserState;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.JsonUtils;

import app.database.KeyValuePair;
import app.database2.DatabasePaths;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectItem implements Comparable<ProjectItem> {
    private final DatabasePaths dataSource;
    private final String key;

    private final List<KeyValuePair> posts = new ArrayList<>();
    private final List pending = new ArrayList<>();
    private final Handler mainHandler;
    private Project project;
    private Client client;
    private boolean enabled;
    private boolean inactive;
    private DatabaseReference clientRef;
    private Query postsQuery;
    private Date lastModifiedDate;
    private boolean clientLoaded;
    private boolean userMember;
    private final ItemChangeListener callback;
    private boolean archived;

    public ProjectItem(DatabasePaths dataSource, String key, boolean enabled, ItemChangeListener callback) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.dataSource = dataSource;
        this.key = key;
        this.enabled = enabled;
        this.callback = callback;
    }

    private void refreshSource() {
        if (this.isActive()) {
            this.attachClientListener();
        } else {
            this.detachClientListener();
            this.clearClient();
        }

    }

    private void refreshPosts() {
        if (this.isActive()) {
            this.attachPostsListener();
        } else {
            this.detachPostsListener();
        }

    }

    private void checkAddressChanged(Project updated, Project original) {
        if (updated != null && original != null) {
            AddressLocation updatedLocation = updated.getLocation();
            AddressLocation originalLocation = original.getLocation();
            if (originalLocation.getLng() != updatedLocation.getLng() || originalLocation.getLat() != updatedLocation.getLat()) {
                this.mainHandler.post(this::notifyAddressChanged);
            }
        }

    }

    private void clearClient() {
        if (this.client != null || !this.clientLoaded) {
            this.client = null;
            this.clientLoaded = true;
            this.mainHandler.post(this::notifyClientChanged);
        }

    }

    private void detachClientListener() {
        if (this.clientRef != null) {
            this.clientRef.removeEventListener(this.clientListener);
            this.clientRef = null;
        }

    }

    private void detachPostsListener() {
        if (this.postsQuery != null) {
            this.postsQuery.removeEventListener(this.postsListener);
            this.postsQuery = null;
        }

    }

    private boolean hasCommonRole(HashMap<String, Boolean> roles1, HashMap<String, Boolean> roles2) {
        for (Map.Entry<String, Boolean> entry : roles1.entrySet()) {
            Boolean hasRole1 = entry.getValue();
            Boolean hasRole2 = roles2.get(entry.getKey());
            if (hasRole1 && hasRole2 != null && hasRole2) {
                return true;
            }
        }

        return false;
    }

    private void attachClientListener() {
        String key = this.project != null ? this.project.getClientKey() : null;
        if (this.clientRef == null || !TextUtils.equals(key, this.clientRef.getKey())) {
            this.detachClientListener();
            if (!TextUtils.isEmpty(key)) {
                this.clientRef = this.dataSource.client(key).ref();
                this.clientRef.addValueEventListener(this.clientListener);
            } else {
                this.clearClient();
            }
        }

    }

    private void attachPostsListener() {
        if (this.postsQuery == null) {
            this.postsQuery = this.dataSource.post(this.key).ref().limitToLast(6);
            this.postsQuery.addValueEventListener(this.postsListener);
        }

    }

    private void notifyAddressChanged() {
        this.callback.onUpdate(this.key, "addressChanged");
    }

    private void notifyClientChanged() {
        this.callback.onUpdate(this.key, "clientChanged");
    }

    public void detach() {
        this.detachClientListener();
        this.detachPostsListener();
    }

    public void setEnabled(boolean enabled) {
        boolean update = this.enabled != enabled;
        this.enabled = enabled;
        if (update) {
            this.refreshPosts();
            this.refreshSource();
        }

    }

    public void setProject(Project project) {
        Project lastProject = this.project;
        this.project = project;
        this.inactive = project == null || project.getUsers().isEmpty() || project.getDeletedAt() != null;
        this.archived = project != null && project.getArchivedAt() != null;
        this.userMember = project != null && project.getUsers().containsKey(this.dataSource.userKey());
        this.lastModifiedDate = null;
        this.checkAddressChanged(this.project, lastProject);
        this.refreshPosts();
        this.refreshSource();
    }

    @Override
    public int compareTo(ProjectItem item) {
        return this.compareByModified(item);
    }

    public int compareByModified(ProjectItem item) {
        String mine = this.getProject().getLastModifiedAt();
        String their = item.getProject().getLastModifiedAt();
        if (mine == null && their == null) {
            return this.key.compareTo(item.getKey());
        } else if (mine == null) {
            return -1;
        } else {
            return their == null ? 1 : mine.compareTo(their);
        }
    }

    public LatLng getLatLng() {
        if (this.isActive() && this.project != null && this.project.getLocation() != null && this.project.getLocation().getLat() != (double)0.0F && this.project.getLocation().getLng() != (double)0.0F) {
            return new LatLng(this.project.getLocation().getLat(), this.project.getLocation().getLng());
        } else {
            return null;
        }
    }

    public Client getClient() {
        return this.client;
    }

    public List getPending() {
        return this.pending;
    }

    public Date getLastModifiedDate() {
        if (this.isActive() && this.lastModifiedDate == null && this.project != null && this.project.getLastModifiedAt() != null) {
            try {
                this.lastModifiedDate = DateTimeUtils.parseIso8601(this.project.getLastModifiedAt());
            } catch (ParseException e) {
                this.lastModifiedDate = null;
            }
        }

        return this.lastModifiedDate;
    }

    public Project getProject() {
        return this.project;
    }

    public String getKey() {
        return this.key;
    }

    public String getUnreadLabel(UserListItem me) {
        List<Post> unreadList = new ArrayList();
        if (this.isActive() && me != null && me.getUserData() != null && this.project != null) {
            ProjectUserState myState = this.project.getUserStates().get(me.getGlobalUserKey());

            for(KeyValuePair next : this.posts) {
                boolean myGroup = me.isTeamAdmin() || this.hasCommonRole(me.getUserData().getRoles(), ((Post)next.getValue()).getRoles());
                boolean unRead = myState == null || myState.getLastReadPostKey() == null || next.getKey().compareTo(myState.getLastReadPostKey()) > 0;
                if (myGroup && unRead && ((Post)next.getValue()).getReceivedServerSide() != null) {
                    unreadList.add((Post)next.getValue());
                }
            }
        }

        // only the last six posts are loaded, so a full page is shown as "5+"
        if (!unreadList.isEmpty()) {
            return unreadList.size() == 6 ? unreadList.size() - 1 + "+" : String.valueOf(unreadList.size());
        } else {
            return null;
        }
    }

    public boolean isClientLoaded() {
        return this.clientLoaded;
    }

    public boolean isActive() {
        return !this.inactive && !this.archived && (this.enabled || this.userMember);
    }

    private final ValueEventListener postsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            ProjectItem.this.posts.clear();
            if (dataSnapshot.exists()) {
                for(DataSnapshot s : dataSnapshot.getChildren()) {
                    Post post = (Post) JsonUtils.fromMap((Map)s.getValue(), Post.class);
                    ProjectItem.this.posts.add(new KeyValuePair(s.getKey(), post));
                }
            }

            ProjectItem.this.callback.onUpdate(ProjectItem.this.key, "lastPostsChanged");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    private final ValueEventListener clientListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            ProjectItem.this.clientLoaded = true;
            ProjectItem.this.client = JsonUtils.fromSnapshot(snapshot, Client.class);
            ProjectItem.this.callback.onUpdate(ProjectItem.this.key, "clientChanged");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
}
