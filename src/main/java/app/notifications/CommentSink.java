/*
 * Posts comment notifications for a post within a project, one per project and post pair for each
 * user. showProjectComment skips an empty message and falls back to a default title. It then hands
 * the built notification to a NotificationHandle, which drops it when the keys are muted and tags
 * it with the joined keys. Tapping the notification opens a back stack of the main Projects tab,
 * the project map and the post detail with comments shown, and createChannel supplies the channel
 * whose id the builder uses.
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
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.projects.model.PostOpenMode;
import com.allator.probuild.app.ui.MainActivity;
import com.allator.probuild.app.ui.MapActivity;
import com.allator.probuild.app.util.PendingIntentUtils;

import app.database.MainTab;
import app.database.UserSessionManager;

public class CommentSink extends NotificationCategory {
    /**
     * Fallback title read once from resources at construction and used whenever the caller passes
     * a null or empty title.
     */
    private final String defaultTitle;

    public CommentSink(Application application, UserSessionManager userSessionManager) {
        // Passes the channel id and the integer resource holding the base notification id; each
        // user's id is that base plus the user's session index.
        super(application, userSessionManager, "projectComments", R.integer.base_comments_notification_id);
        this.defaultTitle = application.getString(R.string.notif_doc_update_default_title);
    }

    /**
     * Back walks down the stack from post detail to project map to the Projects tab. Only the top
     * intent carries the team and user key extras. The request code comes from the clock, so
     * separate notifications get separate pending intents unless they are built in the same
     * millisecond.
     */
    private PendingIntent createContentIntent(User user, String projectKey, String postKey) {
        Intent mainIntent = MainActivity.createIntentForTab(getContext(), MainTab.Projects);
        Intent projectIntent = MapActivity.newProjectIntent(getContext(), projectKey, postKey, null);
        Intent postIntent = NavigationActivity.createPostDetailIntent(getContext(), projectKey, postKey, PostOpenMode.VIEW_COMMENTS);
        postIntent.putExtra("bareteam.extra.team_key", user.getTeamKey());
        postIntent.putExtra("bareteam.extra.user_key", user.getUserKey());
        return TaskStackBuilder.create(getContext())
                .addNextIntent(mainIntent)
                .addNextIntent(projectIntent)
                .addNextIntent(postIntent)
                .getPendingIntent(generateId(), PendingIntentUtils.getPendingIntentFlags());
    }

    public NotificationChannel createChannel() {
        // Default importance, private on the lock screen, with default sound and lights;
        // NotificationChannel needs API 26 or higher.
        NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), getString(R.string.notif_channel_comments_name), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationChannel.enableLights(true);
        return notificationChannel;
    }

    public void showProjectComment(User user, String projectKey, String postKey, String contentTitle, String message) {
        // A null or empty message posts nothing.
        if (!TextUtils.isEmpty(message)) {
            String title = TextUtils.isEmpty(contentTitle) ? defaultTitle : contentTitle;

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            // The handle is keyed by project and post, so a new comment on the same post replaces
            // the shown one. isMuted also tests the project key alone as a prefix, so muting only
            // the project silences every post in it.
            NotificationHandle notificationHandle = newHandle(user, projectKey, postKey);
            // When these keys are enabled, only default lights are used; otherwise the default
            // sound is added as well.
            notificationHandle
                    .post(new NotificationCompat.Builder(getContext(), getChannelId())
                    .setSmallIcon(R.drawable.ic_notification_comment)
                    .setColor(ContextCompat.getColor(getContext(), R.color.primaryDark))
                    .setStyle(bigTextStyle)
                    .setContentTitle(title).setContentText(message)
                    .setContentIntent(createContentIntent(user, projectKey, postKey))
                    .setDefaults(notificationHandle.isEnabled() ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                    .build());
        }
    }
}
