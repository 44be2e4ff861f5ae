/*
 * A single step of a workflow run: name, state string, finish time and order weight. Instances
 * sort by orderWeight, which is how WorkflowData orders its steps.
 */
package com.allator.probuild.app.data.workflows;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

@Keep
public class WorkflowStep implements Comparable<WorkflowStep> {
    public static final String STATE_COMPLETE = "complete";
    /**
     * Package-private, like getFinishedAt, so only code in this package, such as WorkflowData, can
     * use them.
     */
    static final String STATE_FAILED = "failed";
    public static final String STATE_INCOMPLETE = "incomplete";

    private String finishedAt, name, state;
    private long orderWeight;

    String getFinishedAt() {
        return finishedAt;
    }

    public String getName() {
        return name;
    }

    public long getOrderWeight() {
        return orderWeight;
    }

    public String getState() {
        return state;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Sorts ascending by orderWeight; equal weights compare as 0, which a TreeSet treats as
     * duplicates.
     */
    @Exclude
    @Override
    public int compareTo(WorkflowStep step) {
        return Long.compare(this.orderWeight, step.orderWeight);
    }
}
