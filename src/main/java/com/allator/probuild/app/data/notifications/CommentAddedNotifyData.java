/*
 * Notification payload for the "commentAdded" operation that points to a post within a project by
 * two keys; both are read-only here.
 */
package com.allator.probuild.app.data.notifications;

public class CommentAddedNotifyData extends NotifyData {

    public static final String OPERATION_COMMENT_ADDED = "commentAdded";

    private String projectKey;
    private String postKey;

    public String getPostKey() {
        return postKey;
    }

    public String getProjectKey() {
        return projectKey;
    }

}
