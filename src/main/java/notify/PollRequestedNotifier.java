/*
 * Shows a poll notification for the current user through the poll sink. The factory selects it
 * only when the payload's target user cannot be found.
 */
package notify;

import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.data.notifications.PollRequestedNotifyData;
import com.allator.probuild.app.model.users.User;

import app.chat.data.NotificationChannels;
import app.notifications.PollSink;

public class PollRequestedNotifier extends NotifyHandler {

    private final PollSink pollSink;

    protected PollRequestedNotifier(NotificationChannels channels, User user) {
        super(user);
        this.pollSink = channels.getPollSink();
    }

    @Override
    protected void process(User user, NotifyData updateData) {
        handlePollRequested(user, (PollRequestedNotifyData) updateData);
    }

    protected void handlePollRequested(User user, PollRequestedNotifyData data) {
        // Unlike the other handlers, there is no null or empty check and no connection wake-up;
        // the payload values are passed straight to the sink.
        pollSink.showPoll(user, data.getPollKey(), data.getNotificationTitle(), data.getNotificationBody());
    }

}
