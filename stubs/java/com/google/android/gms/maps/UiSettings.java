// Stand-in for Google Maps' UiSettings: the stand-in map has no gestures or buttons to switch.
package com.google.android.gms.maps;

public class UiSettings
{
    public void setAllGesturesEnabled(boolean enabled)
    {
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
    }
}
