/*
 * Shows a list of company locations fetched from a server, each with its distance from the device
 * once a position is known, and sends taps to a map screen or a contact screen. Loading starts
 * only when the fragment is both visible to the user and has a view: it checks the network, reads
 * whether the GPS provider is on, checks location permission, registers a location listener and
 * starts the background fetch. The fetch posts an encrypted payload, parses the returned JSON
 * array into all_location_list and binds that list to the RecyclerView adapter. Each location fix
 * stores the device coordinates in currentLat and currentLng, then rewrites the distance text of
 * every entry that has coordinates. A denied permission or a disabled provider leads to a dialog
 * that opens the matching system settings, and coming back from the location settings runs the
 * check again.
 */
package my.com.dalrazo.FragmentActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import my.com.dalrazo.FragmentActivity.Adapter.LocationListAdapter;
import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.Helper.MCrypt;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.PublicClassCall.ContactDialog;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.MapAndLocation;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLocate extends Fragment implements View.OnClickListener, LocationListAdapter.OnClickListener {

    /**
     * Set in onAttach and used for every system service, resource, toast, dialog and intent, so
     * these calls rely on the fragment being attached.
     */
    Context context;

    // LocationList Adapter Object
    LocationListAdapter llAdapter;
    // RecyclerView Layout Manager
    LinearLayoutManager llManager;
    // RecyclerView Divider Decoration
    RecyclerView.ItemDecoration decoration;

    // Font Awesome Typeface
    Typeface typefaceFa;
    //ICO Font Typeface
    Typeface typefaceIco;

    // Location Manager
    LocationManager lm;
    // The one listener registered for location updates, removed before another is registered
    LocationListener locationListener;

    /**
     * Header icons whose text is drawn as glyphs through the icon typefaces set in onCreateView.
     */
    TextView textView_notification, textView_search_activity;
    ImageView btn_more_info;

    RecyclerView recyclerView_all_location;

    TextView textView_title;

    // Data Contact Dialog
    ContactDialog contactDialog;

    ProgressBar progressBar_loading;

    /**
     * Shown by onSetNoWifiNotice in place of layout_content when there is no network or the fetch
     * fails.
     */
    RelativeLayout layout_disconnected;
    Button button_retry;

    RelativeLayout layout_content;
    LinearLayout layout_header_menu;

    // Location list data
    ArrayList<HashMap<String, String>> all_location_list;

    // Request code for location permission request.
    final int RESULT_LOCATION_MEASURE = 1750;
    /**
     * Request code for the pre-O branch, which asks for fine location only;
     * onRequestPermissionsResult tells the two requests apart by these codes.
     */
    final int RESULT_LOCATION_REQUEST_UNDER_O = 1850;
    /**
     * Read from the GPS provider in onLoadMainContent and again in onActivityResult; while false,
     * onCheckLocationPermission shows the settings prompt instead of registering a listener.
     */
    boolean isGPSEnabled = false;

    /**
     * -1.1 on both means no position yet; getCalculateDistance returns 0 in that case, so no
     * distance text is written.
     */
    private double currentLat = -1.1, currentLng = -1.1;

    /**
     * Both must be true before loading starts; see tryViewCreatedFirstSight.
     */
    private boolean mUserSeen = false, mViewCreated = false;

    // Data for hashmapping
    public static final String TAG_NAME_EN = "name_en";
    /**
     * These keys name fields in each JSON object and also the keys of each HashMap in
     * all_location_list.
     */
    public static final String TAG_ADDRESS = "address";
    /**
     * In the JSON this field holds "lat:long" text; in each stored map it is first set to "" and
     * later replaced by the formatted distance.
     */
    public static final String TAG_LOCATION = "map";
    public static final String TAG_TELEPHONE = "tel";
    public static final String TAG_HQ_STATE = "hq";

    // Distance Needed Data
    public static final String TAG_LATITUDE = "lat";
    /**
     * Only present in an entry's map when the server gave a non-blank "map" value, so
     * onDetermineLocation can skip entries without coordinates.
     */
    public static final String TAG_LONGITUDE = "long";

    // For onClick Item
    public static final String TAG_TITLE = "title";
    public static final String TAG_BRANCH_ID = "branch_id";
    public static final String INTENT_LATITUDE = "latitude_value";
    public static final String INTENT_LONGITUDE = "longitude_value";

    // Store data for request from another activity
    int intent_mode = 0;
    /**
     * Argument key read in onCreateView; 0 (also the value when there are no arguments) opens the
     * map screen on item tap, any other value picks a branch instead.
     */
    public static final String INTENT_MODE = "intent_mode";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for later calls that need a Context.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint counts; later hints do nothing until onDestroyView resets
        // the flag.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Either this or the visibility hint can come first, so both call the same check and
        // whichever comes last triggers loading.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags means a recreated view loads again only after it is shown again.
        mViewCreated = false;
        mUserSeen = false;
        // Stops location fixes from calling onDetermineLocation after the view is gone.
        if (locationListener != null) lm.removeUpdates(locationListener);
    }

    /**
     * Loads the main content only once the fragment is visible to the user
     * and its view has been created.
     */
    private void tryViewCreatedFirstSight() {
        // Because both flags are reset only in onDestroyView, this loads once per created view.
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locate, container, false);

        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which keeps the default map mode.
            intent_mode = getArguments().getInt(INTENT_MODE);
        }

        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        layout_content = view.findViewById(R.id.layout_content);
        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        textView_title = view.findViewById(R.id.textView_title);
        textView_notification = view.findViewById(R.id.textView_notification);
        textView_search_activity = view.findViewById(R.id.textView_search_activity);
        btn_more_info = view.findViewById(R.id.btn_more_info);
        recyclerView_all_location = view.findViewById(R.id.recyclerView_all_location);

        // MainActivity.theme_color must be text that Color.parseColor accepts, or this call
        // throws.
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_all_location.setLayoutManager(llManager);

        typefaceFa = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        textView_title.setText(getResources().getString(R.string.locate_us_page_title));

        textView_notification.setTypeface(typefaceFa);
        textView_search_activity.setTypeface(typefaceIco);

        // Created here so the fetch and location callbacks always have a list to work on; it is
        // the same list object the adapter is later built on.
        all_location_list = new ArrayList<>();

        button_retry.setOnClickListener(this);
        textView_notification.setOnClickListener(this);
        textView_search_activity.setOnClickListener(this);
        btn_more_info.setOnClickListener(this);

        if (getActivity() != null) {
            // Built only while an activity is attached; btn_more_info checks for an activity again
            // before showing it.
            contactDialog = new ContactDialog(getActivity(), context);
        }

        return view;
    }

    public void onLoadMainContent() {

        // Without a network nothing else is set up; the retry button calls this method again.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {

            // Initialize locationManager
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getSystemService may return null, in which case isGPSEnabled keeps its last value.
            if (lm != null)
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            onCheckLocationPermission();

        } else {
            onSetNoWifiNotice();
        }
    }

    // OnClick View implementation
    @Override
    public void onClick(View v) {
        // Views are matched by reference, since all four share this listener.
        if (v == button_retry) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                layout_disconnected.setVisibility(View.GONE);

                // Loading again sets up the location manager and re-runs the permission check,
                // which also starts a new list fetch.
                onLoadMainContent();

            } else {
                // The disconnected layout stays up until a retry finds a network.
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (v == textView_notification) {
            Intent notification_intent = new Intent(context, IntentFragActivity.class);
            notification_intent.putExtra("data_type", "notification_intent");
            startActivity(notification_intent);

        } else if (v == textView_search_activity) {
            Intent search_intent = new Intent(context, IntentFragActivity.class);
            search_intent.putExtra("data_type", "search_pro_intent");
            startActivity(search_intent);

        } else if (v == btn_more_info) {
            if (getActivity() != null)
                contactDialog.onDialogShow();
        }
    }

    // OnClickItem Implementation
    @Override
    public void onItemClickListener(View itemView) {
        // The values are read back from the tapped row's views rather than from all_location_list.
        TextView textView_com_title = itemView.findViewById(R.id.textView_com_title);
        TextView textView_address = itemView.findViewById(R.id.textView_address);
        TextView textView_distance = itemView.findViewById(R.id.textView_distance);
        TextView textView_contact_number = itemView.findViewById(R.id.textView_contact_number);
        TextView textView_hq_state = itemView.findViewById(R.id.textView_hq_state);

        if (intent_mode == 0) {
            // Intent data to next activity
            Intent location_details_intent = new Intent(context, MapAndLocation.class);

            location_details_intent.putExtra(TAG_TITLE, textView_com_title.getText().toString());
            location_details_intent.putExtra(TAG_ADDRESS, textView_address.getText().toString());

            // Latitude comes from the distance view's content description and longitude from its
            // tag; both must hold numeric text or parseDouble throws.
            location_details_intent.putExtra(INTENT_LATITUDE, Double.parseDouble(textView_distance.getContentDescription().toString()));
            location_details_intent.putExtra(INTENT_LONGITUDE, Double.parseDouble(textView_distance.getTag().toString()));

            // The phone extra is left out for blank numbers, so the map screen gets no telephone
            // at all in that case.
            if (!textView_contact_number.getText().toString().trim().isEmpty()) {
                location_details_intent.putExtra(TAG_TELEPHONE, textView_contact_number.getText().toString());
            }

            startActivity(location_details_intent);

        } else {

            // A content description of "1" marks the row as the headquarters; tapping it just
            // closes the host activity.
            if (textView_hq_state.getContentDescription().toString().equals("1")) {
                if (getActivity() != null) {
                    getActivity().finish();
                }

            } else {
                Intent contact_intent = new Intent(context, IntentFragActivity.class);
                contact_intent.putExtra("data_type", "contact_us");
                contact_intent.putExtra("intent_mode", 1);
                // The branch id is carried in the title view's content description.
                contact_intent.putExtra("branch_id_intent", textView_com_title.getContentDescription().toString());
                startActivity(contact_intent);
            }


        }

    }

    // Get location and calculate for location distance with parsed latitude and longitude.
    double getCalculateDistance(Location currLocation, Location destinationLocation, String itemLatitude, String itemLongitude) {

        Log.i("coordinate", "lat: " + currentLat + " long: " + currentLng);

        // Both must differ from the -1.1 marker, i.e. a fix must have arrived.
        if (currentLat != -1.1 && currentLng != -1.1) {

            // The two Location objects are reused across calls by onDetermineLocation, so each
            // call overwrites them.
            currLocation.setLatitude(currentLat);
            currLocation.setLongitude(currentLng);

            destinationLocation.setLatitude(Double.parseDouble(itemLatitude));
            destinationLocation.setLongitude(Double.parseDouble(itemLongitude));

            // distanceTo gives meters, so 2500 m becomes 2.5 km.
            return (currLocation.distanceTo(destinationLocation) / 1000);

        } else {
            // 0 also comes out when the two points are the same; either way the caller writes no
            // text.
            return 0;
        }
    }

    // Set Adapter Item Click Action
    private void onSetAdapterClickAction(LocationListAdapter adapter) {
        // Routes row taps to onItemClickListener.
        adapter.setOnItemClickAction(this);
    }

    // Show up layout when there is no wifi internet access
    void onSetNoWifiNotice() {
        layout_disconnected.setVisibility(View.VISIBLE);
        layout_content.setVisibility(View.GONE);
    }

    // Check either app is granted location retrieving permission or not
    void onCheckLocationPermission() {
        // Removing the old listener first keeps only one registered when this runs again after a
        // retry, a grant or a settings return.
        if (locationListener != null) lm.removeUpdates(locationListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On O and above either fine or coarse permission is enough; the request asks for both
            // only when neither is held.
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        RESULT_LOCATION_MEASURE);

            } else {

                if (isGPSEnabled) {
                    // Set location request for Locate us page
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                currentLat = location.getLatitude();
                                currentLng = location.getLongitude();

                                // Each fix recomputes the distance of every listed entry.
                                onDetermineLocation();

                            } else {
                                currentLat = -1.1f;
                                currentLng = -1.1f;
                            }
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    });

                    layout_disconnected.setVisibility(View.GONE);

                } else {
                    // Mode 0 points the prompt at the system location settings.
                    onPromptChangeLocationSetting(0);
                }
            }
        } else {

            // Below O only fine location is checked and requested.
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RESULT_LOCATION_REQUEST_UNDER_O);

            } else {

                if (isGPSEnabled) {
                    // Set location request for Locate us page
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                currentLat = location.getLatitude();
                                currentLng = location.getLongitude();

                                onDetermineLocation();

                            } else {
                                currentLat = -1.1f;
                                currentLng = -1.1f;
                            }
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    });

                    layout_disconnected.setVisibility(View.GONE);

                } else {
                    onPromptChangeLocationSetting(0);
                }

            }

        }

        // If wifi or mobile internet network available then execute GetLocationListTask
        // Otherwise show the no network notice.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {

            new GetLocationListTask().execute("https://apps.branch-directory.example/menu/location.php?company_id=" + UniversalVariable.company_id);

        } else {
            onSetNoWifiNotice();
        }
    }

    // Set hashmap latitude and longitude for calculate distance between UserCurrLocation to every locations
    void onDetermineLocation() {

        double distance;

        // The provider name is empty because these objects only carry coordinates for distanceTo.
        Location currLocation = new Location("");
        Location destinationLocation = new Location("");

        // On an empty list, e.g. before the fetch finishes, nothing happens; distances for such a
        // list wait for the next fix or the delayed recompute.
        for (int i = 0; i < all_location_list.size(); i++) {
            // Locations without coordinates have no distance
            if (all_location_list.get(i).get(TAG_LATITUDE) == null) {
                continue;
            }

            // Get current locate us location distance
            distance = getCalculateDistance(currLocation, destinationLocation, all_location_list.get(i).get(TAG_LATITUDE),
                    all_location_list.get(i).get(TAG_LONGITUDE));

            // A 0 result leaves the "" placeholder, so rows show no distance until a fix arrives;
            // 2.5 is written as "2.50 km".
            if (distance != 0) {
                all_location_list.get(i).put(TAG_LOCATION, String.format("%.2f km", distance));

                // Runs once per updated entry; llAdapter exists here because entries are added
                // only in the same step that sets it up.
                llAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both branches end either by checking again, which now registers updates and fetches, or
        // by the app-settings prompt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RESULT_LOCATION_MEASURE) {
            // Indexes 0 and 1 follow the order of the request above, fine then coarse. As in the
            // check, either one is enough; otherwise the app-settings prompt is shown.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                onCheckLocationPermission();

            } else {
                onPromptChangeLocationSetting(1);
            }

        } else if (requestCode == RESULT_LOCATION_REQUEST_UNDER_O) {
            // Index 0 is the single fine-location permission asked for below O.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCheckLocationPermission();
            } else {
                // Mode 1 points the prompt at this app's details page, where permissions can be
                // granted.
                onPromptChangeLocationSetting(1);
            }
        }

    }

    void onPromptChangeLocationSetting(final int mode) {
        // mode 0 means location is off; any other value means permission was refused.
        String msg = "";

        if (mode == 0) {
            msg = context.getResources().getString(R.string.location_disable_notice);
        } else {
            msg = context.getResources().getString(R.string.location_rationale_prompting);
        }

        // Show up prompt alerts for changing location settings
        AlertDialog.Builder dialog_setting = new AlertDialog.Builder(context);
        dialog_setting.setMessage(msg);
        dialog_setting.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mode == 0) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Started for a result so onActivityResult can read the provider state on
                    // return; 4000 is the code checked there.
                    startActivityForResult(intent, 4000);

                } else {

                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));

                    // Opens the app details screen as a new task; no result comes back from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        dialog_setting.setNegativeButton(context.getResources().getString(R.string.cancel_changing_setting_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Declining leaves the list without distances; the list fetch still runs.
                Toast.makeText(context, getResources().getString(R.string.decline_enabling_gps), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        AlertDialog show_dialog = dialog_setting.create();
        show_dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4000 matches the settings request. The provider state is read again because the user
        // may have switched it on.
        if (requestCode == 4000 && resultCode == Activity.RESULT_CANCELED) {
            // lm is set in onLoadMainContent, which has run before any settings prompt could
            // appear.
            isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // If location is still off nothing else happens, and the list keeps showing no
            // distances.
            if (isGPSEnabled) {
                // The check did not ask for location updates while location was off: checking
                // again starts them (and a new list fetch), so the next fix fills in distances.
                onCheckLocationPermission();

                // After 2000 ms, distances are also recomputed from whatever position is stored
                // by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDetermineLocation();
                    }
                }, 2000);
            }
        }
    }

    // Execute php file for getting back json location data
    private class GetLocationListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread, before doInBackground.
            super.onPreExecute();

            progressBar_loading.setVisibility(View.VISIBLE);

            // The list is cleared only after an adapter exists, i.e. on refetches into a view that
            // already showed data.
            if (llAdapter != null) {
                // Clear all location list data then refresh recyclerview with 0 data
                all_location_list.clear();
                llAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                MCrypt mCrypt = new MCrypt();

                // Encrypt the payload and send it hex-encoded
                String parseData = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_KEY_PLACEHOLDER")), "UTF-8");

                // Defined URL where to send data
                URL url = new URL(params[0]);

                // Send POST data request
                URLConnection conn = url.openConnection();

                // Set connection establish time
                conn.setConnectTimeout(15 * 1000);
                // Set read input stream time
                conn.setReadTimeout(15 * 1000);

                // Enables the request body, so the request is sent as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(parseData);
                wr.flush();
                wr.close();

                // Get the server response
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line = null;
                // Append server response in string
                while ((line = reader.readLine()) != null) {
                    sb.append(line);

                }
                reader.close();

                // A literal "null" body counts as no data and becomes an empty string, which
                // onPostExecute reports as empty.
                if (sb.toString().equals("null")) {
                    return "";
                } else {
                    return sb.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Failures are passed on as text starting with "Exception", and onPostExecute
                // treats any such text as a connection problem.
                return "Exception: " + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The user has left the screen meanwhile
            if (!isAdded()) return;

            // Parse retrieved json data into the location list
            Log.i("location", result);

            progressBar_loading.setVisibility(View.GONE);
            // An empty or "null" response only shows a toast; the loading bar is already hidden
            // and the list stays as it was.
            if (result.trim().isEmpty()) {
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();

            } else {

                // Any response text starting with "Exception", including one sent by the server,
                // shows the disconnected layout.
                if (result.startsWith("Exception")) {

                    onSetNoWifiNotice();

                } else {

                    try {

                        if (layout_content.getVisibility() == View.GONE) {
                            layout_content.setVisibility(View.VISIBLE);
                        }

                        // The response must be a JSON array of objects; anything else lands in the
                        // JSONException branch with a toast.
                        JSONArray jArr = new JSONArray(result);

                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jObj = jArr.getJSONObject(i);

                            HashMap<String, String> configValue = new HashMap<>();

                            // getString throws JSONException when a key is missing, which stops
                            // parsing at that object; objects already added stay in the list.
                            configValue.put(TAG_NAME_EN, jObj.getString(TAG_NAME_EN));

                            // To check whether the Android version is above 24 or not
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                //config retrieve data: address
                                configValue.put(TAG_ADDRESS, Html.fromHtml(jObj.getString(TAG_ADDRESS).replaceAll("\n", ""), Html.FROM_HTML_MODE_LEGACY).toString());
                            } else {
                                //config retrieve data: address
                                //noinspection deprecation
                                configValue.put(TAG_ADDRESS, Html.fromHtml(jObj.getString(TAG_ADDRESS).replaceAll("\n", "")).toString());
                            }

                            configValue.put(TAG_TELEPHONE, jObj.getString(TAG_TELEPHONE));
                            configValue.put(TAG_HQ_STATE, jObj.getString(TAG_HQ_STATE));
                            configValue.put(TAG_BRANCH_ID, jObj.getString(TAG_BRANCH_ID));

                            // "map" must be present in every object; only a non-blank value is
                            // split on ":", so "3.1:101.6" gives lat "3.1" and long "101.6".
                            if (!jObj.getString(TAG_LOCATION).trim().isEmpty()) {
                                String[] location = jObj.getString(TAG_LOCATION).split(":");

                                configValue.put(TAG_LATITUDE, location[0]);
                                configValue.put(TAG_LONGITUDE, location[1]);

                                configValue.put(TAG_LOCATION, "");
                            }

                            // Entries are appended after the list was cleared in onPreExecute, so
                            // the order follows the JSON array.
                            all_location_list.add(configValue);

                        }

                        // The adapter, divider and click handler are set up once per view. Later
                        // fetches into the same view reuse them, so dividers do not stack.
                        if (llAdapter != null && recyclerView_all_location.getAdapter() == llAdapter) {
                            llAdapter.notifyDataSetChanged();

                        } else {
                            // The adapter holds all_location_list itself, so later clears, adds
                            // and distance edits show after notifyDataSetChanged.
                            llAdapter = new LocationListAdapter(context, all_location_list);
                            recyclerView_all_location.setAdapter(llAdapter);

                            decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                            recyclerView_all_location.addItemDecoration(decoration);

                            onSetAdapterClickAction(llAdapter);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The adapter is not set up or notified on this path, so rows added before
                        // the failing object may not show until the next refresh.
                        Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }

    }

}
