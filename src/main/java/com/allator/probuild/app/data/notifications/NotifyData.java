/*
 * Base for notification payloads that holds the title, body, operation name and target team and
 * user keys shared by every subclass.
 */
package com.allator.probuild.app.data.notifications;

public abstract class NotifyData {

    private String notificationBody;
    private String notificationTitle;
    /**
     * Read-only here; subclasses such as DocumentEmailNotifyData compare it against their
     * operation constants to tell which event arrived.
     */
    private String operation;
    private String targetTeamKey;
    private String targetUserKey;

    public String getNotificationBody() {
        return notificationBody;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getOperation() {
        return operation;
    }

    public String getTargetTeamKey() {
        return targetTeamKey;
    }

    public String getTargetUserKey() {
        return targetUserKey;
    }

    /**
     * Title and body are the only base fields with public setters, so they are the only ones code
     * can change after the object is built.
     */
    public void setNotificationBody(String notificationBody) {
        this.notificationBody = notificationBody;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }
}
