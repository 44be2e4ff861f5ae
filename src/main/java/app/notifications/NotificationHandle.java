/*
 * Binds a category, a user and a key list so that one notification slot can be posted, cancelled
 * or checked. The id is the category's per-user id and the tag is StringUtils.concat of the keys.
 * post checks the category's mute sets at call time, while cancel does not.
 */
package app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.StringUtils;

public class NotificationHandle {
    private final NotificationCategory owner;
    private final String[] keys;
    private final User user;

    /**
     * Keeps the varargs array itself, so a caller that later changes that array changes the tag
     * and the mute checks.
     */
    NotificationHandle(NotificationCategory notificationCategory, User user, String... keys) {
        owner = notificationCategory;
        this.user = user;
        this.keys = keys;
    }

    private void cancelNotification(int it, String tag) {
        // An empty tag falls back to the untagged id, the same way postNotification posts it.
        if (!TextUtils.isEmpty(tag)) {
            getNotificationManager().cancel(tag, it);
        } else {
            getNotificationManager().cancel(it);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) AppContext.requireInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void postNotification(int id, String tag, Notification notification) {
        // A muted key drops the notification; nothing is queued for later.
        if (!owner.isMuted(user, keys)) {
            if (!TextUtils.isEmpty(tag)) {
                getNotificationManager().notify(tag, id, notification);
            } else {
                getNotificationManager().notify(id, notification);
            }
        }
    }

    public void cancel() {
        cancelNotification(owner.getNotificationId(user), StringUtils.concat(keys));
    }

    public boolean isEnabled() {
        return owner.isEnabled(user, keys);
    }

    public void post(Notification notification) {
        postNotification(owner.getNotificationId(user), StringUtils.concat(keys), notification);
    }
}
