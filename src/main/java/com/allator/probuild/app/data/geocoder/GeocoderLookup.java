/*
 * Wraps a list of Android geocoder results and reads the first entry either as a one-line address
 * string or as a map coordinate. Both readers return null when the list is null or empty; later
 * entries can be reached only through getAddresses.
 */
package com.allator.probuild.app.data.geocoder;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import com.allator.probuild.app.util.StringUtils;

import java.util.List;

public class GeocoderLookup {

    /**
     * Stored as passed in, so a null list is allowed and both readers treat it as having no
     * results.
     */
    private final List<Address> addresses;

    public GeocoderLookup(List<Address> address) {
        this.addresses = address;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public String getFirstFormattedAddress() {
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address firstAddress = addresses.get(0);

        StringBuilder resultBuilder = new StringBuilder();
        // Address line 0 is passed only when the maximum line index is 0 or above; otherwise null
        // goes in its place.
        StringUtils.appendWithSeparator(resultBuilder, firstAddress.getMaxAddressLineIndex() >= 0 ? firstAddress.getAddressLine(0) : null, "");
        StringUtils.appendWithSeparator(resultBuilder, firstAddress.getLocality(), ", ");
        StringUtils.appendWithSeparator(resultBuilder, firstAddress.getAdminArea(), ", ");
        return resultBuilder.toString();
    }

    public LatLng getFirstLatLng() {
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address firstAddress = addresses.get(0);
        return new LatLng(firstAddress.getLatitude(), firstAddress.getLongitude());
    }
}
