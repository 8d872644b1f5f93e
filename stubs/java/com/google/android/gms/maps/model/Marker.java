/*
 * Stand-in for Google's map, which needs Google Play services on a device: it keeps what it is
 * given and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
