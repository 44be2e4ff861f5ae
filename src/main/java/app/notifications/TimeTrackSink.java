/*
 * Builds the ongoing clock-in reminder for time tracking, returning builders for the caller to
 * post. Both public builders start from the same base, which is ongoing, alerts once, is visible
 * on the lock screen and opens the Timesheets tab. Each adds a clock-out action: one sends a
 * broadcast and the other opens an activity. The base class's mute and enable state plays no part
 * here.
 */
package app.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.MainActivity;

import app.database.MainTab;
import app.database.UserSessionManager;

public class TimeTrackSink extends NotificationCategory {
    public TimeTrackSink(Application application, UserSessionManager userSessionManager) {
        super(application, userSessionManager, "timeTrack", R.integer.notification_id_timetrack);
    }

    private int getPendingIntentFlags() {
        // From API 31 (S), pending intents must declare their mutability, so FLAG_IMMUTABLE is
        // added there; FLAG_UPDATE_CURRENT lets a rebuilt matching pending intent replace the
        // earlier one's extras.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * The content intent uses the base id as its request code, so every reminder shares one
     * pending intent, which FLAG_UPDATE_CURRENT refreshes.
     */
    private NotificationCompat.Builder createReminderBuilder() {
        Intent mainIntent = MainActivity.createNotificationIntent(getContext(), MainTab.Timesheets);
        return new NotificationCompat.Builder(getContext(), getChannelId())
                .setSmallIcon(R.drawable.ic_notif_elapsed_timer)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setColor(ContextCompat.getColor(getContext(), R.color.primaryDark))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(getString(R.string.time_track_in_progress))
                .setContentIntent(PendingIntent.getActivity(getContext(), getBaseId(), mainIntent, getPendingIntentFlags()))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means an equal broadcast intent from an earlier call
     * has its extras replaced by this one.
     */
    public NotificationCompat.Builder addBroadcastAction(Intent intent) {
        return createReminderBuilder()
                .addAction(R.drawable.ic_clock_red_24, getString(R.string.stop_clock_out), PendingIntent.getBroadcast(getContext(), 0, intent, getPendingIntentFlags()));
    }

    /**
     * Same as addBroadcastAction, but the clock-out action opens MainActivity on the Timesheets
     * tab instead of sending a broadcast.
     */
    public NotificationCompat.Builder addActivityAction() {
        Intent clockOutIntent = MainActivity.createClockOutIntent(getContext(), MainTab.Timesheets);
        return createReminderBuilder()
                .addAction(R.drawable.ic_clock_red_24, getString(R.string.stop_clock_out), PendingIntent.getActivity(getContext(), 0, clockOutIntent, getPendingIntentFlags()));
    }

    public NotificationChannel createChannel() {
        // Public on the lock screen to match the builder, and unlike the other channels it sets no
        // sound or lights.
        NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), getString(R.string.notif_channel_timetrack_name), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        return notificationChannel;
    }
}
