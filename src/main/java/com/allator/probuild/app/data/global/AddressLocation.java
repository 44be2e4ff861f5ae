/*
 * Plain holder of an address text with latitude and longitude; the coordinates are primitive
 * doubles, so an unset one reads as 0 rather than null.
 */
package com.allator.probuild.app.data.global;

import androidx.annotation.Keep;

/**
 * An address with its coordinates.
 */
@Keep
public class AddressLocation {
    private String address;
    private double lat;
    private double lng;

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
