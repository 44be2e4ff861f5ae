/*
 * This is the fallback handler for unmatched payload types, or for payloads with no usable user.
 * It only logs an error and leaves the data untouched.
 */
package notify;

import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.model.users.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnknownNotifier extends NotifyHandler {

    private static final Logger LOG = LoggerFactory.getLogger(UnknownNotifier.class);

    protected UnknownNotifier(User user) {
        super(user);
    }

    @Override
    protected void process(User user, NotifyData updateData) {
        LOG.error("Unknown operation!");
    }

}
