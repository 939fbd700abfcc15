// Stand-in for Google Maps' GoogleMap (no renderer, no Google servers): keeps the markers and the
// camera, and has its SupportMapFragment show them as text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public static final int MAP_TYPE_NORMAL = 1;

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    int mapType = MAP_TYPE_NORMAL;
    LatLng cameraTarget;
    float cameraZoom;

    GoogleMap(SupportMapFragment fragment)
    {
        this.fragment = fragment;
    }

    public void setMapType(int type)
    {
        mapType = type;
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        fragment.showMap();
        return marker;
    }

    public void moveCamera(CameraUpdate update)
    {
        if (update.target != null) cameraTarget = update.target;
        if (update.zoom >= 0) cameraZoom = update.zoom;
        fragment.showMap();
    }

    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }
}
