/*
 * Handles a project-update notification by showing it through the project update sink and then
 * waking the connection manager. The sink is taken from the notification channels once, at
 * construction. A payload without a project key, or with an empty body, is ignored, and no wake-up
 * happens for it.
 */
package notify;

import android.text.TextUtils;

import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.data.notifications.ProjectUpdateNotifyData;
import com.allator.probuild.app.model.users.User;

import app.chat.data.NotificationChannels;
import app.database.ConnectionManager;
import app.notifications.ProjectUpdateSink;

public class ProjectUpdateNotifier extends NotifyHandler {

    private final ProjectUpdateSink projectUpdateSink;
    private final ConnectionManager connectionManager;

    protected ProjectUpdateNotifier(NotificationChannels channels, ConnectionManager connectionManager, User user) {
        super(user);
        this.connectionManager = connectionManager;
        projectUpdateSink = channels.getProjectUpdateSink();
    }

    @Override
    protected void process(User user, NotifyData updateData) {
        handleProjectUpdate(user, (ProjectUpdateNotifyData) updateData);
    }

    protected void handleProjectUpdate(User user, ProjectUpdateNotifyData data) {
        // The post key and the title are not checked, so they can reach the sink as null.
        if (data.getProjectKey() != null && !TextUtils.isEmpty(data.getNotificationBody())) {
            projectUpdateSink.showProjectUpdate(user, data.getProjectKey(), data.getPostKey(), data.getNotificationTitle(), data.getNotificationBody());
            connectionManager.wakeUp();
        }
    }

}
