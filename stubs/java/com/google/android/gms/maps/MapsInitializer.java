// Stand-in for Google Maps' MapsInitializer: the stand-in map needs no Play services, so it is
// always ready.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class MapsInitializer
{
    public static int initialize(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
