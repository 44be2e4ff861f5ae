/*
 * Notification payload for the "pollRequested" operation that adds a read-only poll key to the
 * base fields.
 */
package com.allator.probuild.app.data.notifications;

public class PollRequestedNotifyData extends NotifyData {

    public static final String OPERATION_POLL_REQUESTED = "pollRequested";

    private String pollKey;

    public String getPollKey() {
        return pollKey;
    }

}
