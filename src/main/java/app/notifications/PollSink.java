/*
 * Posts poll notifications, one per poll and user, and opens the Projects tab with the poll screen
 * on top when tapped. showPoll defaults an empty title and posts through a handle keyed by the
 * poll key, so a repeat call for the same poll replaces the shown one. It chooses lights only, or
 * lights plus sound, by whether the poll key is enabled. Unlike the comment and update sinks, it
 * posts even when the message is empty.
 */
package app.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.allator.probuild.R;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.MainActivity;
import com.allator.probuild.app.ui.PollActivity;
import com.allator.probuild.app.util.PendingIntentUtils;

import app.database.MainTab;
import app.database.UserSessionManager;

public class PollSink extends NotificationCategory {
    private final String defaultTitle;

    public PollSink(Application application, UserSessionManager settings) {
        super(application, settings, "polls", R.integer.base_polls_notification_id);
        this.defaultTitle = application.getString(R.string.notif_doc_update_default_title);
    }

    /**
     * No team or user key extras are added here, and the clock-based request code keeps pending
     * intents apart across notifications.
     */
    private PendingIntent createContentIntent(String pollKey) {
        Intent mainIntent = MainActivity.createIntentForTab(getContext(), MainTab.Projects);
        Intent pollIntent = PollActivity.newIntent(getContext(), pollKey);
        return TaskStackBuilder.create(getContext())
                .addNextIntent(mainIntent)
                .addNextIntent(pollIntent)
                .getPendingIntent(generateId(), PendingIntentUtils.getPendingIntentFlags());
    }

    public NotificationChannel createChannel() {
        // Default importance, private on the lock screen, with default sound and lights.
        NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), getString(R.string.notif_channel_polls_name), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationChannel.enableLights(true);
        return notificationChannel;
    }

    public void showPoll(User user, String pollKey, String pollTitle, String message) {
        // A null or empty title falls back to the default read at construction.
        String title = TextUtils.isEmpty(pollTitle) ? defaultTitle : pollTitle;

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        // The message is used as given, even when null or empty.
        bigTextStyle.bigText(message);
        NotificationHandle notificationHandle = newHandle(user, pollKey);
        // When the poll key is enabled, only default lights are used; otherwise the default sound
        // is added.
        notificationHandle.post(new NotificationCompat.Builder(getContext(), getChannelId())
                .setSmallIcon(R.drawable.ic_notification_poll).setColor(ContextCompat.getColor(getContext(), R.color.primaryDark))
                .setStyle(bigTextStyle)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(createContentIntent(pollKey))
                .setDefaults(notificationHandle.isEnabled() ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                .build());
    }
}
