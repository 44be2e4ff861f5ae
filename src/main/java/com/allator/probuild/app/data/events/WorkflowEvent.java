/*
 * Event of type "workflow" that names a workflow by key and carries a flag about HTML exclusion,
 * with the inherited creation time, team and user keys.
 */
package com.allator.probuild.app.data.events;

import androidx.annotation.Keep;

@Keep
public class WorkflowEvent extends Event {

    private static final String TYPE = "workflow";

    /**
     * A boxed Boolean, so it can be null as well as true or false; getHtmlExcluded returns it
     * unchanged, and callers must handle null before unboxing.
     */
    private Boolean htmlExcluded;
    private String workflowKey;

    public WorkflowEvent(String createdAt) {
        super(TYPE, createdAt);
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Boolean getHtmlExcluded() {
        return htmlExcluded;
    }

    public String getTeamKey() {
        return teamKey;
    }

    public String getType() {
        return type;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getWorkflowKey() {
        return workflowKey;
    }

    public void setHtmlExcluded(Boolean htmlExcluded) {
        this.htmlExcluded = htmlExcluded;
    }

    public void setWorkflowKey(String workflowKey) {
        this.workflowKey = workflowKey;
    }
}
