/*
 * Stand-in for Google's map, which needs Google Play services on a device: it keeps what it is
 * given and draws nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean scrollGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
