// Stand-in for Google Maps' GoogleMap (no renderer, no Google servers): keeps the markers and has
// its SupportMapFragment show them as text; map type and camera have nothing to change there.
package com.google.android.gms.maps;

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

    GoogleMap(SupportMapFragment fragment)
    {
        this.fragment = fragment;
    }

    public void setMapType(int type)
    {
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
    }

    public void animateCamera(CameraUpdate update)
    {
    }
}
