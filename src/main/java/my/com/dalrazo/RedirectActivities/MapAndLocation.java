/*
 * Shows one branch from intent extras. The header gets the branch name, the address goes under it,
 * and an asynchronously loaded Google map gets a marker centred on the coordinates. The telephone
 * row is filled and made clickable only when a number was passed; tapping it opens the dialer.
 * onCreate stores the extras in fields that onMapReady and onClick read later.
 */
package my.com.dalrazo.RedirectActivities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import my.com.dalrazo.FragmentActivity.FragmentLocate;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;

/**
 * Map details of one branch, as handed over by FragmentLocate: name, address, a map with a marker
 * at its coordinates (when it has them), and its telephone number (when sent), which dials.
 */
public class MapAndLocation extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback
{
    /**
     * Read once from the intent in onCreate; onMapReady and onClick use them after the map has
     * loaded or the user taps.
     */
    String title, address, tel;
    double latitude, longitude;

    RelativeLayout layout_header_menu;
    TextView textView_back_action, textView_bar_title, textView_location_address, textView_location_tel;
    SupportMapFragment map_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_and_location);

        Intent intent = getIntent();
        title = intent.getStringExtra(FragmentLocate.TAG_TITLE);
        address = intent.getStringExtra(FragmentLocate.TAG_ADDRESS);
        // A missing coordinate extra reads as 0.
        latitude = intent.getDoubleExtra(FragmentLocate.INTENT_LATITUDE, 0);
        longitude = intent.getDoubleExtra(FragmentLocate.INTENT_LONGITUDE, 0);
        // Sent only when the branch has a number
        tel = intent.getStringExtra(FragmentLocate.TAG_TELEPHONE);

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        textView_location_address = findViewById(R.id.textView_location_address);
        textView_location_tel = findViewById(R.id.textView_location_tel);

        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_bar_title.setText(title);
        textView_location_address.setText(address);

        // Without a number the row keeps its layout visibility and gets no listener, so onClick
        // reaches the dial branch only when tel is non-null.
        if (tel != null)
        {
            textView_location_tel.setText(tel);
            textView_location_tel.setVisibility(View.VISIBLE);
            textView_location_tel.setOnClickListener(this);
        }

        textView_back_action.setOnClickListener(this);

        // The map fragment is declared in the layout. getMapAsync calls onMapReady on the main
        // thread once the map is ready, after onCreate has stored the coordinates.
        map_fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        map_fragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // A branch without coordinates comes with NaN: no marker then
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) return;

        LatLng latLng = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(title));
        // newLatLng moves only the centre, so the map keeps its current zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void onClick(View v)
    {
        if (v == textView_back_action)
        {
            finish();
        }
        else if (v == textView_location_tel)
        {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed. trim removes spaces around the number.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim())));
        }
    }
}
