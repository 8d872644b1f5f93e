/*
 * Stand-in for Google's map, which needs Google Play services on a device: it keeps what it is
 * given and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private CameraUpdate camera;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }
}
