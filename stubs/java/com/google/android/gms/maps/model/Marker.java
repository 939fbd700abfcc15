// Stand-in for Google Maps' Marker.
package com.google.android.gms.maps.model;

public class Marker
{
    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title)
    {
        this.position = position;
        this.title = title;
    }

    // The plain view has no dragging
    public void setDraggable(boolean draggable)
    {
    }

    public LatLng getPosition()
    {
        return position;
    }

    public String getTitle()
    {
        return title;
    }
}
