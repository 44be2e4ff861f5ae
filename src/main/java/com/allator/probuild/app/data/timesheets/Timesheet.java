/*
 * Holds one clock-in and clock-out record as a plain bean: times kept as strings, a battery
 * reading for each end, who created it and when, and the device and project keys it refers to. No
 * method links the fields, so nothing checks that clockedOutAt comes after clockedInAt or that the
 * keys exist.
 */
package com.allator.probuild.app.data.timesheets;

import androidx.annotation.Keep;

@Keep
public class Timesheet {
    /**
     * One named value for source; setSource accepts any string, so other values are stored as
     * given.
     */
    public static final String SOURCE_MANUAL = "manual";

    private String clockedInAt;
    /**
     * A primitive float, so a reading that was never set is 0.0 and cannot be told apart from a
     * real zero.
     */
    private float clockedInBattery;
    private String clockedOutAt;
    private float clockedOutBattery;
    /**
     * Stored as a string, like the clock times, and never parsed here.
     */
    private String createdAt;
    private String createdBy;
    private String deviceKey;
    private String projectKey;
    private String source;

    public String getClockedInAt() {
        return clockedInAt;
    }

    public float getClockedInBattery() {
        return clockedInBattery;
    }

    public String getClockedOutAt() {
        return clockedOutAt;
    }

    public float getClockedOutBattery() {
        return clockedOutBattery;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public String getSource() {
        return source;
    }

    public void setClockedInAt(String clockedInAt) {
        this.clockedInAt = clockedInAt;
    }

    public void setClockedInBattery(float clockedInBattery) {
        this.clockedInBattery = clockedInBattery;
    }

    public void setClockedOutAt(String clockedOutAt) {
        this.clockedOutAt = clockedOutAt;
    }

    public void setClockedOutBattery(float clockedOutBattery) {
        this.clockedOutBattery = clockedOutBattery;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
