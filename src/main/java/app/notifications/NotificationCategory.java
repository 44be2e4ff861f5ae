/*
 * Base class for the notification sinks. It holds the application context, channel id and base
 * notification id, and keeps per-team sets of muted and enabled keys in memory. Each sink posts
 * through a NotificationHandle from newHandle, which asks isMuted before posting and isEnabled to
 * pick the defaults. mute, enable, unmute and disable add or remove the key built from their
 * arguments under the user's team key. The outer maps are concurrent and each inner set is
 * synchronized, so these calls can run on different threads.
 */
package app.notifications;

import android.app.Application;
import android.content.Context;

import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.StringUtils;

import app.database.UserSessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class NotificationCategory {
    private final Application application;
    private final int baseId;
    private final String channelId;
    private final UserSessionManager settings;

    /**
     * Maps each team key to its set of enabled key strings; kept only in memory, so every new
     * instance starts empty.
     */
    private final Map enabledTeams = new ConcurrentHashMap<>();
    private final Map mutedTeams = new ConcurrentHashMap<>();

    protected NotificationCategory(Application application, UserSessionManager settings, String channelId, int intRes) {
        this.application = application;
        this.settings = settings;
        this.channelId = channelId;
        // Resolves the integer resource once; every user's notification id is an offset from it.
        this.baseId = application.getResources().getInteger(intRes);
    }

    // True if the joined keys, or the join of any shorter prefix of them, is in the set.
    private boolean hasMatchingKey(Set set, String... keys) {
        boolean flag = false;
        if (set != null) {
            if (!set.isEmpty() && keys != null) {
                List list = new ArrayList(Arrays.asList(keys));
                // Drops the last key each round and never tests the empty list, so for keys p and
                // q it tests the join of p and q, then p alone, and stops.
                do {
                    if (list.isEmpty()) {
                        break;
                    }
                    if (set.contains(StringUtils.join(list, ""))) {
                        flag = true;
                        break;
                    }
                    list.remove(list.size() - 1);
                } while (true);
            }
        }

        return flag;
    }

    public void mute(User user, String ... keys) {
        String key = StringUtils.concat(keys);

        // putIfAbsent after the check keeps a single set per team when two threads both pass
        // containsKey.
        if (!mutedTeams.containsKey(user.getTeamKey())) {
            mutedTeams.putIfAbsent(user.getTeamKey(), java.util.Collections.synchronizedSet(new java.util.HashSet()));
        }

        ((Set) mutedTeams.get(user.getTeamKey())).add(key);
        // Also cancels any notification already shown under these keys; isMuted then blocks later
        // posts.
        newHandle(user, keys).cancel();
    }

    protected Context getContext() {
        return application;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getNotificationId(User user) {
        // For example, base 300 and a user at index 2 give id 302, so each signed-in user gets a
        // separate slot in each category.
        return baseId + settings.indexOfUser(user);
    }

    public int getBaseId() {
        return baseId;
    }

    public NotificationHandle newHandle(User user, String... keys) {
        return new NotificationHandle(this, user, keys);
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    // Request code derived from the current time.
    protected int generateId() {
        // The modulo by Integer.MAX_VALUE keeps the value non-negative and within int range; calls
        // in the same millisecond return the same value.
        return (int) (System.currentTimeMillis() % 2147483647L);
    }

    public boolean isMuted(User user, String ... keys) {
        Set set = (Set) mutedTeams.get(user.getTeamKey());
        // An empty-string entry matches any keys and so mutes the whole category for the team;
        // otherwise a stored key must equal the full join or one of its prefixes.
        return set != null && (set.contains("") || hasMatchingKey(set, keys));
    }

    public boolean isEnabled(User user, String ... keys) {
        Set set = (Set) enabledTeams.get(user.getTeamKey());
        // Uses the same matching as isMuted, checked against the enabled set.
        return set != null && (set.contains("") || hasMatchingKey(set, keys));
    }
    public void enable(User user, String ... keys) {
        String key = StringUtils.concat(keys);

        if (!enabledTeams.containsKey(user.getTeamKey())) {
            enabledTeams.putIfAbsent(user.getTeamKey(), java.util.Collections.synchronizedSet(new java.util.HashSet()));
        }

        ((Set) enabledTeams.get(user.getTeamKey())).add(key);
    }

    public void unmute(User user, String... keys) {
        String key = StringUtils.concat(keys);
        // Removes only the exact built key, so a mute stored for a shorter prefix still silences
        // longer keys.
        if (mutedTeams.containsKey(user.getTeamKey())) {
            ((Set) mutedTeams.get(user.getTeamKey())).remove(key);
        }
    }

    public void disable(User user, String... keys) {
        // Removes only the exact key, as in unmute.
        String key = StringUtils.concat(keys);
        if (enabledTeams.containsKey(user.getTeamKey())) {
            ((Set) enabledTeams.get(user.getTeamKey())).remove(key);
        }
    }
}
