/*
 * Stand-in for Google's map, which needs Google Play services on a device: it keeps what it is
 * given and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
