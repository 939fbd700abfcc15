// Stand-in for Google Maps' CameraUpdate. The stand-in map's plain view has no camera to move.
package com.google.android.gms.maps;

public class CameraUpdate
{
}
