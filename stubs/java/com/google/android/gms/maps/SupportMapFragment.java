// Stand-in for Google Maps' SupportMapFragment (the served release is AndroidX-only and draws tiles
// from Google's servers): calls onMapReady and shows a plain view of what the map holds, each
// marker's title and position.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class SupportMapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap(this);
    private TextView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Shows each marker's title and coordinates as text, unlike Google Maps, which draws a
        // rendered map.
        mapView = new TextView(inflater.getContext());
        mapView.setGravity(Gravity.CENTER);
        mapView.setBackgroundColor(0xFFE8F0E0);
        mapView.setTextColor(0xFF202020);
        showMap();
        return mapView;
    }

    public void getMapAsync(final OnMapReadyCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onMapReady(map);
            }
        });
    }

    void showMap()
    {
        if (mapView == null) return;

        StringBuilder text = new StringBuilder();
        for (Marker marker : map.markers)
        {
            if (text.length() > 0) text.append('\n');
            text.append(String.format(Locale.US, "\u25BC %s (%.5f, %.5f)", marker.getTitle() == null ? "" : marker.getTitle(),
                marker.getPosition().latitude, marker.getPosition().longitude));
        }
        mapView.setText(text);
    }
}
