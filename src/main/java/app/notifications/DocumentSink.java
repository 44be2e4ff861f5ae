/*
 * Posts document notifications for a failed email workflow, a document update and a document
 * alert. All three public methods skip an empty message, default the title, build a document
 * preview intent and post through a handle keyed by the document key, which drops the post when
 * that key is muted. They differ in the small icon and in whether email composer data travels with
 * the preview intent. Tapping any of them opens a back stack of the main More tab, the report
 * screen, then the document preview.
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
import com.allator.probuild.app.documents.data.EmailComposerData;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.MainActivity;
import com.allator.probuild.app.util.PendingIntentUtils;

import app.database.MainTab;
import app.database.UserSessionManager;

public class DocumentSink extends NotificationCategory {
    /**
     * Fallback title read once at construction for null or empty titles.
     */
    private final String defaultTitle;

    public DocumentSink(Application application, UserSessionManager settings) {
        super(application, settings, "emailUpdates", R.integer.base_email_notification_id);
        this.defaultTitle = application.getString(R.string.notif_doc_update_default_title);
    }

    /**
     * Adds team and user key extras to the passed intent itself, then stacks it above the More tab
     * and the report screen so Back walks down through them. A clock-based request code keeps each
     * notification's pending intent apart unless two are built in the same millisecond.
     */
    private PendingIntent createContentIntent(User user, Intent intent) {
        Intent contains = MainActivity.createIntentForTab(getContext(), MainTab.More);
        Intent extendDestination = NavigationActivity.createReportIntent(getContext(), false);
        intent.putExtra("bareteam.extra.team_key", user.getTeamKey());
        intent.putExtra("bareteam.extra.user_key", user.getUserKey());
        return TaskStackBuilder.create(getContext()).addNextIntent(contains).addNextIntent(extendDestination).addNextIntent(intent).getPendingIntent(generateId(), PendingIntentUtils.getPendingIntentFlags());
    }

    public NotificationChannel createChannel() {
        // Same settings as the other sinks' message channels: default importance, private on the
        // lock screen, default sound and lights.
        NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), getString(R.string.notof_channel_emails_label), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationChannel.enableLights(true);
        return notificationChannel;
    }

    /**
     * A null or empty message posts nothing; the email fields are copied into the composer data as
     * received, null included.
     */
    public void showEmailNotification(User user, String docKey, String workflowKey, String title, String message, String emailTo, String emailSubject, String emailMessage, String pdfFilename) {
        if (!TextUtils.isEmpty(message)) {
            if (TextUtils.isEmpty(title)) {
                title = defaultTitle;
            }
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            // Bundles the email fields and a failed-workflow flag into the preview intent built
            // below; notifyUpdate and notifyAlert pass null there instead.
            EmailComposerData emailComposerData = new EmailComposerData();
            emailComposerData.setDocumentKey(docKey);
            emailComposerData.setWorkflowKey(workflowKey);
            emailComposerData.setEmailTo(emailTo);
            emailComposerData.setEmailSubject(emailSubject);
            emailComposerData.setEmailMessage(emailMessage);
            emailComposerData.setPdfFilename(pdfFilename);
            emailComposerData.setFailedWorkflow(true);
            Intent openEmailIntent = NavigationActivity.intents.createDocumentPreviewIntent(getContext(), docKey, emailComposerData);

            // Keyed by document only, and all three methods share the channel's base id, so an
            // email notice replaces an update or alert already shown for the same document and
            // user.
            NotificationHandle newHandle = newHandle(user, docKey);
            // When the document key is enabled, only default lights are used; otherwise the
            // default sound is added.
            newHandle.post(new NotificationCompat.Builder(getContext(), getChannelId()).setSmallIcon(R.drawable.ic_mail).setColor(ContextCompat.getColor(getContext(), R.color.primaryDark)).setStyle(bigTextStyle).setContentTitle(title).setContentText(message).setContentIntent(createContentIntent(user, openEmailIntent)).setDefaults(newHandle.isEnabled() ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND).build());
        }
    }

    /**
     * Same flow as showEmailNotification, but the preview intent carries no composer data and a
     * document-edit icon is used.
     */
    public void notifyUpdate(User user, String docKey, String title, String message) {
        if (!TextUtils.isEmpty(message)) {
            if (TextUtils.isEmpty(title)) {
                title = defaultTitle;
            }
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            Intent openDocIntent = NavigationActivity.intents.createDocumentPreviewIntent(getContext(), docKey, null);
            NotificationHandle newHandle = newHandle(user, docKey);
            newHandle.post(new NotificationCompat.Builder(getContext(), getChannelId()).setSmallIcon(R.drawable.ic_notification_doc_edit).setColor(ContextCompat.getColor(getContext(), R.color.primaryDark)).setStyle(bigTextStyle).setContentTitle(title).setContentText(message).setContentIntent(createContentIntent(user, openDocIntent)).setDefaults(newHandle.isEnabled() ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND).build());
        }
    }

    /**
     * Same as notifyUpdate apart from the small icon.
     */
    public void notifyAlert(User user, String docKey, String title, String message) {
        if (!TextUtils.isEmpty(message)) {
            if (TextUtils.isEmpty(title)) {
                title = defaultTitle;
            }
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            Intent openDocIntent = NavigationActivity.intents.createDocumentPreviewIntent(getContext(), docKey, null);
            NotificationHandle newHandle = newHandle(user, docKey);
            newHandle.post(new NotificationCompat.Builder(getContext(), getChannelId()).setSmallIcon(R.drawable.ic_toys).setColor(ContextCompat.getColor(getContext(), R.color.primaryDark)).setStyle(bigTextStyle).setContentTitle(title).setContentText(message).setContentIntent(createContentIntent(user, openDocIntent)).setDefaults(newHandle.isEnabled() ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND).build());
        }
    }
}
