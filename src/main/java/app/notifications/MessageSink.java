/*
 * Posts one chat notification per chat and user, with every message line in the expanded view and
 * the last line when collapsed. The handle is keyed by chat, so each new call replaces the
 * previous notification for that chat instead of adding a second one. Swiping the notification
 * away starts DismissMessagesService for that user and chat, and tapping it opens the Chats tab
 * with the chat on top. clearNotifications cancels through a handle built with no keys.
 */
package app.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.allator.probuild.R;
import com.allator.probuild.app.controller.services.DismissMessagesService;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.ChatActivity;
import com.allator.probuild.app.ui.MainActivity;
import com.allator.probuild.app.util.PendingIntentUtils;
import com.allator.probuild.app.util.StringUtils;

import app.database.MainTab;
import app.database.UserSessionManager;

import java.util.List;

public class MessageSink extends NotificationCategory {
    public MessageSink(Application application, UserSessionManager settings) {
        super(application, settings, "mMessages", R.integer.notification_id_messages);
    }

    /**
     * Builds a back stack of the Chats tab and then the chat, which receives the notification
     * title as its chat name. Team and user keys go on the chat intent only.
     */
    private PendingIntent createChatIntent(User user, String chatKey, String chatName) {
        Intent tabIntent = MainActivity.createIntentForTab(getContext(), MainTab.Chats);
        Intent chatIntent = ChatActivity.createIntent(getContext(), chatKey, chatName);
        chatIntent.putExtra("bareteam.extra.team_key", user.getTeamKey());
        chatIntent.putExtra("bareteam.extra.user_key", user.getUserKey());
        return TaskStackBuilder.create(getContext())
                .addNextIntent(tabIntent)
                .addNextIntent(chatIntent)
                .getPendingIntent(generateId(), PendingIntentUtils.getPendingIntentFlags());
    }

    /**
     * Fired when the user dismisses the notification, passing the user key and chat key to the
     * service.
     */
    private PendingIntent createDismissIntent(User user, String chatKey) {
        Intent dismissIntent = DismissMessagesService.createIntent(getContext(), user.getUserKey(), chatKey);
        return PendingIntent.getService(getContext(), generateId(), dismissIntent, PendingIntentUtils.getPendingIntentFlags());
    }

    /**
     * Cancels by this user's notification id with the tag built from no keys; Android removes a
     * notification only when both its id and its tag match.
     */
    public void clearNotifications(User user) {
        new NotificationHandle(this, user).cancel();
    }

    public NotificationChannel createChannel() {
        NotificationChannel channel = new NotificationChannel(getChannelId(), getString(R.string.notif_channel_messages_name), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.enableLights(true);
        return channel;
    }

    public void showMessages(User user, String chatKey, String contentTitle, List list) {
        // An empty list posts nothing, and a null list throws here.
        if (!list.isEmpty()) {
            NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
            inboxStyle.setBigContentTitle(contentTitle);
            // Joins every line with newlines for the expanded view.
            inboxStyle.bigText(StringUtils.join(list, "\n"));
            // The last element, cast to String, becomes the collapsed text; for the lines "Hi" and
            // "Are you there?" it is "Are you there?".
            String lastMessage = (String) list.get(list.size() - 1);
            NotificationHandle notificationHandle = newHandle(user, chatKey);
            // When the chat key is enabled, only default lights are used; otherwise the default
            // sound is added.
            notificationHandle.post(new NotificationCompat.Builder(getContext(), getChannelId())
                    .setSmallIcon(R.drawable.ic_notification_message)
                    .setColor(ContextCompat.getColor(getContext(), R.color.primaryDark))
                    .setStyle(inboxStyle).setContentTitle(contentTitle)
                    .setContentText(lastMessage)
                    .setDeleteIntent(createDismissIntent(user, chatKey))
                    .setContentIntent(createChatIntent(user, chatKey, contentTitle))
                    .setDefaults(notificationHandle.isEnabled() ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                    .build());
        }
    }
}
