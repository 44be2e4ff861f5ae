/*
 * Posts project update notifications for a user and, when one is tapped, opens the project map for
 * a post with the Projects tab beneath it in the back stack. showProjectUpdate skips an empty
 * message and defaults an empty title. The handle is keyed by project only, so a newer update in
 * the same project replaces the shown one even when it concerns another post. Muting the project
 * key silences all of them.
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
import com.allator.probuild.app.ui.MapActivity;
import com.allator.probuild.app.util.PendingIntentUtils;

import app.database.MainTab;
import app.database.UserSessionManager;

public class ProjectUpdateSink extends NotificationCategory {
    private final String defaultTitle;

    public ProjectUpdateSink(Application application, UserSessionManager userSessionManager) {
        super(application, userSessionManager, "projectUpdates", R.integer.base_project_update_notification_id);
        defaultTitle = application.getString(R.string.notif_doc_update_default_title);
    }

    /**
     * Team and user keys go on the project intent at the top of the stack, which also receives the
     * post key.
     */
    private PendingIntent createContentIntent(User user, String projectKey, String postKey) {
        Intent mainIntent = MainActivity.createIntentForTab(getContext(), MainTab.Projects);
        Intent projectIntent = MapActivity.newProjectIntent(getContext(), projectKey, postKey, null);
        projectIntent.putExtra("bareteam.extra.team_key", user.getTeamKey());
        projectIntent.putExtra("bareteam.extra.user_key", user.getUserKey());
        return TaskStackBuilder.create(getContext())
                .addNextIntent(mainIntent)
                .addNextIntent(projectIntent)
                .getPendingIntent(generateId(), PendingIntentUtils.getPendingIntentFlags());
    }

    public NotificationChannel createChannel() {
        // Default importance, private on the lock screen, with default sound and lights.
        NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), getString(R.string.notif_channel_project_updates_name), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationChannel.enableLights(true);
        return notificationChannel;
    }

    public void showProjectUpdate(User user, String projectKey, String postKey, String contentTitle, String message) {
        // A null or empty message posts nothing.
        if (!TextUtils.isEmpty(message)) {
            String title = TextUtils.isEmpty(contentTitle) ? defaultTitle : contentTitle;

            NotificationCompat.BigTextStyle bigTextStyle2 = new NotificationCompat.BigTextStyle();
            bigTextStyle2.setBigContentTitle(title);
            bigTextStyle2.bigText(message);
            // Only projectKey forms the tag; postKey reaches the content intent but not the
            // handle, so mute and enable checks see the project alone.
            NotificationHandle notificationHandle = newHandle(user, projectKey);
            // When the project key is enabled, only default lights are used; otherwise the default
            // sound is added.
            notificationHandle
                    .post(new NotificationCompat.Builder(getContext(), getChannelId())
                    .setSmallIcon(R.drawable.ic_notification_project)
                    .setColor(ContextCompat.getColor(getContext(), R.color.primaryDark))
                    .setStyle(bigTextStyle2)
                    .setContentTitle(title).setContentText(message)
                    .setContentIntent(createContentIntent(user, projectKey, postKey))
                    .setDefaults(notificationHandle.isEnabled() ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                    .build());
        }
    }
}
