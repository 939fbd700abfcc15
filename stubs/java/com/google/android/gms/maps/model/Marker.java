// Stand-in for Google Maps' Marker.
package com.google.android.gms.maps.model;

public class Marker
{
    private final LatLng position;
    private final String title;
    private boolean draggable;

    public Marker(LatLng position, String title)
    {
        this.position = position;
        this.title = title;
    }

    public void setDraggable(boolean draggable)
    {
        this.draggable = draggable;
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
