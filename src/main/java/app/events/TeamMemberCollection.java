/*
 * Keeps a live sorted list with one TeamMemberEntry per user of the UserSessionManager, built by
 * createValue from each User. Each entry loads its own team and user info and reports back through
 * this collection. Entries pass acceptItem only once loaded. The order follows each user's
 * position in the session list. Ready listeners share one child listener, which is attached while
 * at least one ready listener is registered; it calls them whenever the all-loaded state flips.
 */
package app.events;

import app.database.UserSessionManager;
import app.listeners.ChildEventListener2;
import app.listeners.KeyedSnapshot;
import app.listeners.LiveSortedList;
import app.listeners.ReadyListener;

import com.allator.probuild.app.model.users.User;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberCollection extends LiveSortedList {
    private final UserSessionManager userRepository;
    private final List<User> users;
    /**
     * Starts false, so the first time every entry is loaded the listeners are called. They are
     * called again if readiness is later lost, because any change in either direction notifies.
     */
    private boolean allReady;
    private final List<ReadyListener> listeners = new ArrayList<>();
    private final ChildEventListener2 listener = new ChildEventListener2() {
        @Override
        public void onChildAdded(String key, Object newItem) {
            notifyIfReadyChanged();
        }

        @Override
        public void onChildChanged(String key, Object newItem, Object position) {
            notifyIfReadyChanged();
        }

        @Override
        public void onChildRemoved(String key, Object oldItem) {}
    };

    private void notifyIfReadyChanged() {
        boolean isReady = isReady();
        if (allReady != isReady) {
            allReady = isReady;
            for (ReadyListener readyListener : listeners) {
                readyListener.onReady();
            }
        }
    }

    public TeamMemberCollection(UserSessionManager userRepository) {
        this.userRepository = userRepository;
        users = userRepository.getUsers();
        // seed an entry for every user of the session, last first
        for (int i = users.size() - 1; i >= 0; i--) {
            User user = users.get(i);
            putItem(user.getUniqueKey(), user, null);
        }
    }

    @Override
    protected Object mergeValue(String key, Object newItem, Object oldItem) {
        return mergeMember(key, (TeamMemberEntry) newItem, oldItem);
    }
    @Override
    protected boolean acceptItem(int index, String key, Object member) {
        return acceptMember(index, key, (TeamMemberEntry) member);
    }

    @Override
    public boolean isReady() {
        // An empty collection counts as ready, since the loop has nothing to reject.
        for (Object memberEntry: getValues()) {
            if (!((TeamMemberEntry) memberEntry).isLoaded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addReadyListener(ReadyListener listener) {
        listeners.add(listener);
        // The shared child listener is attached only when the first ready listener arrives, so it
        // is registered once however many listeners join.
        if (listeners.size() == 1) {
            addChildListener(this.listener);
        }
    }

    @Override
    public void removeReadyListener(ReadyListener listener) {
        listeners.remove(listener);
        // List.remove drops one occurrence, so a listener added twice must be removed twice before
        // the child listener is detached.
        if (listeners.isEmpty()) {
            removeChildListener(this.listener);
        }
    }

    @Override
    protected TeamMemberEntry createValue(String key, Object value) {
        return new TeamMemberEntry(userRepository, this, (User)value);
    }

    protected void disposeMember(String key, TeamMemberEntry member) {
        member.stopListening();
    }

    protected boolean acceptMember(int index, String key, TeamMemberEntry member) {
        // Unloaded entries are rejected until both of their database reads have arrived.
        return member.isLoaded();
    }

    protected TeamMemberEntry mergeMember(String key, TeamMemberEntry newMember, Object oldItem) {
        // The old item is ignored, so an update always replaces the previous entry.
        return newMember;
    }

    @Override
    public int compareNonNull(KeyedSnapshot snapshot1, KeyedSnapshot snapshot2) {
        // Returning index2 - index1 sorts later session users first. For example, users at indices
        // 0 and 3 give 3 - 0 = 3, so the index-0 entry goes after the index-3 one. A user missing
        // from the list gets -1 and sorts last.
        int index2 = users.indexOf(((TeamMemberEntry)snapshot2.getValue()).getUser());
        int index1 = users.indexOf(((TeamMemberEntry)snapshot1.getValue()).getUser());
        return index2 - index1;
    }

    @Override
    protected void releaseValue(String key, Object value) {
        // Releasing an entry detaches both of its database listeners, so dropped entries stop
        // receiving updates.
        disposeMember(key, (TeamMemberEntry)value);
    }
}
