/*
 * Turns a document-email notification into up to three sink calls: an update when the email was
 * opened, an alert when the document was signed, and an email notification when sending failed.
 * The three flags are tested one after another, so a single payload can set off several calls, in
 * the order opened, signed, failed. Each case has its own readiness check. The failure case is the
 * strictest: it also needs a workflow key and a non-empty recipient, subject and message.
 */
package notify;

import android.text.TextUtils;

import com.allator.probuild.app.data.notifications.DocumentEmailNotifyData;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.model.users.User;

import app.chat.data.NotificationChannels;
import app.notifications.DocumentSink;

public class DocumentEmailNotifier extends NotifyHandler {

    private final DocumentSink documentSink;

    protected DocumentEmailNotifier(NotificationChannels channels, User user) {
        super(user);
        documentSink = channels.getDocumentSink();
    }

    /**
     * All six fields must be present. The PDF filename is not among them, so it reaches the sink
     * as is.
     */
    private boolean isEmailFailureReady(DocumentEmailNotifyData data) {
        return data.getDocumentKey() != null && data.getWorkflowKey() != null && !TextUtils.isEmpty(data.getNotificationBody())
                && !TextUtils.isEmpty(data.getEmailTo()) && !TextUtils.isEmpty(data.getEmailMessage())
                && !TextUtils.isEmpty(data.getEmailSubject());
    }

    /**
     * This check is the same as isSignedReady: a document key and a non-empty notification body.
     */
    private boolean isEmailOpenedReady(DocumentEmailNotifyData data) {
        return data.getDocumentKey() != null && !TextUtils.isEmpty(data.getNotificationBody());
    }

    private boolean isSignedReady(DocumentEmailNotifyData data) {
        return data.getDocumentKey() != null && !TextUtils.isEmpty(data.getNotificationBody());
    }

    @Override
    protected void process(User user, NotifyData updateData) {
        handleDocumentEmail(user, (DocumentEmailNotifyData) updateData);
    }

    protected void handleDocumentEmail(User user, DocumentEmailNotifyData data) {
        if (data.isEmailOpened() && isEmailOpenedReady(data)) {
            documentSink.notifyUpdate(user, data.getDocumentKey(), data.getNotificationTitle(), data.getNotificationBody());
        }
        if (data.isSigned() && isSignedReady(data)) {
            documentSink.notifyAlert(user, data.getDocumentKey(), data.getNotificationTitle(), data.getNotificationBody());
        }
        // This branch is independent of the two above, so a payload that is both signed and failed
        // produces an alert and an email notification.
        if (data.isEmailFailed() && isEmailFailureReady(data)) {
            documentSink.showEmailNotification(user, data.getDocumentKey(), data.getWorkflowKey(), data.getNotificationTitle(),
                    data.getNotificationBody(), data.getEmailTo(), data.getEmailSubject(), data.getEmailMessage(), data.getPdfFilename());
        }
    }
}
