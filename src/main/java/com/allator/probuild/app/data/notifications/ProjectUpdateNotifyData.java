/*
 * Notification payload used by two operations, "postAdded" and "projectUserAdded", that carries a
 * project key and a post key; nothing here checks which operation is set.
 */
package com.allator.probuild.app.data.notifications;

public class ProjectUpdateNotifyData extends NotifyData {

    public static final String OPERATION_POST_ADDED = "postAdded";
    public static final String OPERATION_PROJECT_USER_ADDED = "projectUserAdded";

    private String projectKey;
    private String postKey;

    public String getPostKey() {
        return postKey;
    }

    public String getProjectKey() {
        return projectKey;
    }

}
