package com.allator.probuild.app.data.timesheets;

import androidx.annotation.Keep;

/**
 * One recorded device location, stored encrypted as JSON under a timesheet or a user: the ISO
 * time it was taken, latitude and longitude, and the accuracy radius in meters.
 */
@Keep
public class LocationEntry {
    private String time;
    private double lat;
    private double lng;
    private double accuracy;

    public String getTime() {
        return time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }
}
