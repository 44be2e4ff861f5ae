/*
 * Models one workflow run that is mapped to and from the Firebase Realtime Database: timestamps,
 * author, definition key and name, a map of steps, and email data. The derived getters carry
 * Exclude so the mapper leaves them out of stored data, and IgnoreExtraProperties lets stored
 * records hold fields this class lacks. Each derived view rebuilds or rescans the steps map on
 * every call.
 */
package com.allator.probuild.app.data.workflows;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

@IgnoreExtraProperties
@Keep
public class WorkflowData implements Comparable<WorkflowData> {
    private String createdAt, createdBy, eventSentAt, startedAt, workflowDefinitionKey, workflowName;
    private Boolean newSystem;
    private HashMap<String, WorkflowStep> steps = new HashMap<>();
    /**
     * Starts as an empty object, so getData returns non-null unless setData is given null.
     */
    private WorkflowClientData data = new WorkflowClientData();
    private long protocolVersion;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Returns the 1-based, weight-ordered position of the first step whose finishedAt is null or
     * empty. With weights 10, 20, 30 and only the first finished, it returns 2. With all finished
     * it returns 3, and it also returns 3 when only the last step is open. With no steps it
     * returns 0.
     */
    @Exclude
    public int getCurrentStep() {
        List<WorkflowStep> orderedSteps = getOrderedSteps();
        for (int i = 0; i < orderedSteps.size(); i++) {
            WorkflowStep step = orderedSteps.get(i);
            if (TextUtils.isEmpty(step.getFinishedAt())) {
                return i + 1;
            }
        }
        return orderedSteps.size();
    }

    public WorkflowClientData getData() {
        return data;
    }

    public String getEventSentAt() {
        return eventSentAt;
    }

    /**
     * Works like getCurrentStep but finds the first failed step; when none has failed it returns
     * the ordered step count.
     */
    @Exclude
    public int getFailedStep() {
        List<WorkflowStep> orderedSteps = getOrderedSteps();
        for (int i = 0; i < orderedSteps.size(); i++) {
            WorkflowStep step = orderedSteps.get(i);
            if (TextUtils.equals(step.getState(), WorkflowStep.STATE_FAILED)) {
                return i + 1;
            }
        }
        return orderedSteps.size();
    }

    public Boolean getNewSystem() {
        return newSystem;
    }

    /**
     * The TreeSet sorts by orderWeight ascending and compares only weights, so it keeps just one
     * of any steps that share a weight.
     */
    @Exclude
    public List<WorkflowStep> getOrderedSteps() {
        return new ArrayList<>(new TreeSet<>(steps.values()));
    }

    public long getProtocolVersion() {
        return protocolVersion;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public HashMap<String, WorkflowStep> getSteps() {
        return steps;
    }

    public String getWorkflowDefinitionKey() {
        return workflowDefinitionKey;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    @Exclude
    public boolean isFailed() {
        if (!steps.isEmpty()) {
            for (WorkflowStep step : steps.values()) {
                if (TextUtils.equals(step.getState(), WorkflowStep.STATE_FAILED)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * hasUnfinishedStep is needed because getCurrentStep also equals the step count when only the
     * last step is open. With three steps and just the third unfinished, the comparison gives 3 ==
     * 3, and only the extra check reports the run as running.
     */
    @Exclude
    public boolean isRunning() {
        return TextUtils.isEmpty(eventSentAt) || TextUtils.isEmpty(startedAt) || getCurrentStep() != steps.size()
                || hasUnfinishedStep();
    }

    private boolean hasUnfinishedStep() {
        for (WorkflowStep step : steps.values()) {
            if (TextUtils.isEmpty(step.getFinishedAt())) {
                return true;
            }
        }
        return false;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setData(WorkflowClientData data) {
        this.data = data;
    }

    public void setEventSentAt(String eventSentAt) {
        this.eventSentAt = eventSentAt;
    }

    public void setNewSystem(Boolean newSystem) {
        this.newSystem = newSystem;
    }

    public void setProtocolVersion(long protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public void setSteps(HashMap<String, WorkflowStep> steps) {
        this.steps = steps;
    }

    public void setWorkflowDefinitionKey(String workflowDefinitionKey) {
        this.workflowDefinitionKey = workflowDefinitionKey;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     * Compares createdAt as plain strings with nulls first, so the order is chronological only
     * when every timestamp uses one fixed-width, most-significant-first format.
     */
    @Exclude
    @Override
    public int compareTo(WorkflowData data) {
        if (this.createdAt == null && data.createdAt == null) {
            return 0;
        }
        if (this.createdAt == null) {
            return -1;
        }
        if (data.createdAt == null) {
            return 1;
        }
        return this.createdAt.compareTo(data.createdAt);
    }
}
