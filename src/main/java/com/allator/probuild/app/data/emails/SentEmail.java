/*
 * Mutable record of one outgoing email: its message id, the workflow it belongs to, the recipient,
 * a current state string and a timestamp for each stage. Getters and setters only read and write
 * fields, and nothing here keeps the state in step with the timestamp fields, so callers must set
 * both.
 */
package com.allator.probuild.app.data.emails;

public class SentEmail {

    /**
     * Values meant for the state field; setState accepts any string, so nothing here limits state
     * to these five.
     */
    public static String STATE_SENT = "sent";
    public static String STATE_FAILED = "failed";
    public static String STATE_DELIVERED = "delivered";
    public static String STATE_OPENED = "opened";
    public static String STATE_DROPPED = "dropped";

    private String messageId;
    private String workflowKey;
    /**
     * Timestamps are plain strings with no parsing or format check; a stage that never happened
     * stays null.
     */
    private String sentAt;
    private String deliveredAt;
    private String failedAt;
    private String droppedAt;
    private String openedAt;
    private String state;
    private String toAddress;
    /**
     * A primitive boolean, so it is false until setTeamEmailAddress sets it.
     */
    private boolean teamEmailAddress;

    /**
     * Leaves every string field null and the flag false, so an object can be built empty and
     * filled through the setters.
     */
    public SentEmail() {
    }

    public String getDeliveredAt() {
        return deliveredAt;
    }

    public String getDroppedAt() {
        return droppedAt;
    }

    public String getFailedAt() {
        return failedAt;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getOpenedAt() {
        return openedAt;
    }

    public String getSentAt() {
        return sentAt;
    }

    public String getState() {
        return state;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getWorkflowKey() {
        return workflowKey;
    }

    public boolean isTeamEmailAddress() {
        return teamEmailAddress;
    }

    public void setDeliveredAt(String deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public void setDroppedAt(String droppedAt) {
        this.droppedAt = droppedAt;
    }

    public void setFailedAt(String failedAt) {
        this.failedAt = failedAt;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setOpenedAt(String openedAt) {
        this.openedAt = openedAt;
    }

    public void setSentAt(String sentAt) {
        this.sentAt = sentAt;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTeamEmailAddress(boolean teamEmailAddress) {
        this.teamEmailAddress = teamEmailAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public void setWorkflowKey(String workflowKey) {
        this.workflowKey = workflowKey;
    }
}
