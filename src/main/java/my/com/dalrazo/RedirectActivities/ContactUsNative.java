/*
 * Shows a merchant's contact page inside a fragment, loading its data only once the view exists
 * and the fragment has first become visible. The load checks the network, posts to either a
 * company or a branch endpoint, and parses the JSON reply. The reply fills the name, address,
 * opening hours, map marker and a RecyclerView of contact rows. The com_* strings, lat_n_lng,
 * latLng, contact_list and headerContactListAmt are written by that parse and read later by the
 * share sheet, the map-app choice, the map callback and the location listener. Once the map is
 * ready, location permission is requested or updates start, and each fix refreshes the distance
 * text. Three bottom sheets (enquiry form with a four-digit check, map-app choice, share channels)
 * and the contact-row click handler route user actions to other apps, the clipboard or an enquiry
 * POST.
 */
package my.com.dalrazo.RedirectActivities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import my.com.dalrazo.Helper.CalculateDistanceTime;
import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.CustomTypefaceSpan;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.Helper.MCrypt;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.PublicClassCall.ExternalAppRedirect;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.Adapter.ContactListAdapter;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object acts as the map-ready callback, the click listener for every clickable view in the
 * page and its three sheets, and the row-click listener handed to ContactListAdapter.
 */
public class ContactUsNative extends Fragment implements OnMapReadyCallback, View.OnClickListener, ContactListAdapter.onClickItemListener {
    /**
     * Argument key for contact mode. Only whether the stored string is non-null matters; a
     * non-null value hides the back action in onCreateView.
     */
    public static final String INTENT_LOAD_CONTACT_MODE = "contact_intent";
    /**
     * Argument key for the branch id. The value is read only in onLoadMainContent, and only when
     * intent_mode is nonzero, where it is appended to the branch endpoint path.
     */
    public static final String INTENT_BRANCH_ID = "branch_id_intent";

    /**
     * Set in onAttach, which runs before onCreateView, so every later method can rely on it for
     * resources, system services, toasts and intents.
     */
    Context context;
    /**
     * intent_mode 0 selects the company endpoint and any other value the branch endpoint.
     * headerContactListAmt counts mode "1" rows and doubles as the index where the header row is
     * inserted. verified_code holds the last generated check number, from 0 to 9998.
     */
    int intent_mode, headerContactListAmt, verified_code;
    /**
     * contact_mode is only tested for null. branch_id_value stays null when the argument is
     * absent.
     */
    String contact_mode, branch_id_value;
//    When contact_mode exists, the back action is hidden

    Typeface typefaceIco, typefaceFa;
    /**
     * One Random is created per view and reused for every new verification code.
     */
    Random random;

//    =========================================================================
//    declare stable variable tag for JSONObject here
    final String TAG_STATUS = "status";
    /**
     * Key of the object that holds every merchant field parsed in ContactUsTask. The enquiry reply
     * reads the same key as a plain message string when its status is not "1".
     */
    final String TAG_JSONOBJ_DATA = "data";
    final String TAG_COM_NAME = "company_name";
    final String TAG_COM_ADDRESS = "address";
    /**
     * Expected as "lat,lng" text, for example "3.15,101.71". It is kept whole in lat_n_lng and
     * split on the comma for latLng.
     */
    final String TAG_COM_LATLNG = "latLong";
    final String TAG_COM_TEL = "tel";
    final String TAG_COM_FAX = "fax";
    final String TAG_COM_DIRECT_CALL = "directcall";
    final String TAG_COM_EMAIL = "email";
    final String TAG_COM_WEB_URL = "website_url";
    /**
     * An array of objects, each read for a day label and a period text. A period equal to "Closed"
     * is shown in red.
     */
    final String TAG_COM_OPEN_DAYS_ARRAY = "open_days";
    final String TAG_COM_BUSINESS_DAY = "business_day";
    final String TAG_COM_BUSINESS_PERIOD = "business_period";
    /**
     * A nested object of social links. Each key is read with getString, so a missing key throws
     * JSONException and the whole parse falls into the data_exception toast.
     */
    final String TAG_COM_SOCIAL_LINK_OBJECT = "social_link";
    final String TAG_WHATSAPP = "whatsapp";
    final String TAG_WECHAT = "wechat";
    final String TAG_FACEBOOK = "facebook";
    final String TAG_MESSENGER = "messenger";
    final String TAG_TWITTER = "twitter";
    final String TAG_TUMBLR = "tumblr";
    final String TAG_BLOGGER = "blogger";
    final String TAG_WORDPRESS = "wordpress";
    final String TAG_INSTAGRAM = "instagram";
    final String TAG_LINKED_IN = "linkedin";
    /**
     * Marks a request for fine and coarse location together, so the result handler knows two grant
     * results were asked for.
     */
    private final int REQUEST_CODE_LOCATION_PERMISSION_GROUP = 9020;
    /**
     * Marks the single fine-location request used below Android 8.0, where only grantResults[0] is
     * read.
     */
    private final int REQUEST_CODE_LOCATION_PERMISSION_UNDER_O = 9021;

//    =============================================================================
//    Declare views here

    Button button_retry, button_fill_enquiry_form, button_locate_us;
    AppCompatButton button_submit_enquiry;
    /**
     * layout_disconnected is meant to be the only visible block while offline. onLoadMainContent
     * and onNoWifiLayoutVisible toggle it against the header, the more-info block and the scroll
     * view in opposite directions.
     */
    RelativeLayout layout_disconnected, layout_header_menu;
    LinearLayout layout_redirect_more_info, layout_operating_time, layout_time_schedule;
    TextView textView_back_action, textView_title, textView_un_menu;
    EditText editText_verification_code;
    /**
     * textView_distance is written only by the location listener callback, so it stays unchanged
     * until a fix arrives after the map is ready and permission is held.
     */
    TextView textView_redirect_to_map, textView_com_full_title, textView_com_address, textView_distance;
    TextView textView_logo_column;
    /**
     * list_contact renders contact_list through ContactListAdapter. It is bound only when at least
     * one row exists.
     */
    RecyclerView list_contact;
    LinearLayoutManager llManager;
    ScrollView scrollView_contact;
    ContactListAdapter clAdapter;
    ProgressBar progressBar_contact_list_load;
    View view_contact_us, view_line_1st;

    /**
     * Each row is a map with keys contact_type ("0" header, "1" direct contact, "2" social),
     * contact_logo, contact_number and contact_platform. Rows are filled by onSetIconNContact.
     */
    ArrayList<HashMap<String, String>> contact_list;

    /**
     * These five inputs sit in the enquiry sheet and are passed, trimmed, to EnquiryNativeTask.
     * The success path clears all five.
     */
    AppCompatEditText editText_name, editText_company_name, editText_email, editText_contact_number, editText_enquiry;

    /**
     * Holds the last network fix. Each new fix overwrites it before the distance lookup starts.
     */
    double currentLat, currentLng;
    /**
     * The fields start as empty strings and are overwritten by a successful ContactUsTask.
     * onReturnMessageBody, the email subject and the map-app URIs read them, so those actions use
     * whatever the last load stored.
     */
    String com_name = "", com_address = "", com_tel = "", company_url = "", lat_n_lng = "";
    AlertDialog.Builder builder;
    /**
     * Built once per view by onBuildDialogUI and shown by onRequestPermissionDialog whenever a
     * permanent denial is detected.
     */
    AlertDialog alertDialog;

    /**
     * Builds the dialog shown when the location permission has been denied permanently.
     * Its positive button opens the app's settings page so the user can grant the permission manually.
     */
    void onBuildDialogUI(){
        // Needs context and resources, so it runs at the end of onCreateView, after onAttach has
        // set context.
        builder = new AlertDialog.Builder(context);

        builder.setTitle(getResources().getString(R.string.location_notice_title))
            .setMessage(getResources().getString(R.string.location_rationale_prompting))
            .setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
//                    pass Intent as Settings (User manually set permission)
                    Intent intent =
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                    // Opens the app's settings page in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
//                    Start Intent as Settings
                    startActivity(intent);
                }
            })
            .setNegativeButton(getResources().getString(R.string.permit_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
//                    dismiss the dialog
                    dialog.dismiss();
//                    toast pop up for notice
                    Toast.makeText(context, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                }
            });
        // The dialog is only created here. It is shown later, possibly several times, by
        // onRequestPermissionDialog.
        alertDialog = builder.create();
    }

    /**
     * dialog is the enquiry form, gpsDialog offers the map apps and shareDialog offers the share
     * channels. All three are rebuilt in each onCreateView.
     */
    BottomSheetDialog dialog, gpsDialog, shareDialog;
    View bottomSheetView, bottomShareAppView, bottomContactUsView;
    TextView number_hint;
    ImageView imageView_close;
    Button button_cancel, button_share_cancel;
    TextView textView_send_email, textView_send_sms, textView_send_main_title;
    /**
     * In shareDialog the view names do not match their roles. textView_call_us starts the email
     * share, textView_email_us the SMS share and textView_share_apps_url the messaging-app share,
     * as set in onCreateView and handled in onClick.
     */
    TextView textView_com_title, textView_call_us, textView_email_us, textView_share_apps_url;
    /**
     * bsBehavior and contactBehavior receive the hide callback set in onCreateView; shareBehavior
     * only has its peek height set.
     */
    BottomSheetBehavior bsBehavior, contactBehavior, shareBehavior;

    /**
     * Looked up in onCallMapSync after the first successful parse, not during view creation.
     */
    SupportMapFragment map_fragment;

    GoogleMap mMap;
    /**
     * Assigned in ContactUsTask only when MapsInitializer reports success, and passed to the
     * camera in onMapReady.
     */
    CameraUpdate zoom, center;
    String[] latlong;
    /**
     * The merchant position parsed from latLong. It is used by the marker and as the destination
     * of each distance lookup.
     */
    LatLng latLng;

    /**
     * Created in onCreateView only when an activity is present. Every platform redirect in onClick
     * and onSocialAppEventClick goes through it.
     */
    ExternalAppRedirect eaRedirect;
    ClipboardManager clipboard;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Kept for the whole fragment lifetime; onLoadMainContent, the tasks and the listeners all
        // use this reference.
        this.context = context;
    }

//    content is loaded only once both the view is created and the fragment is first visible to the user
    private boolean mUserSeen = false, mViewCreated = false;

//    called when the visibility to the user changes (e.g. in a ViewPager)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first switch to visible counts. Later hints are ignored until onDestroyView
        // clears mUserSeen.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    //    if view created, then try to execute API call
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The view and the visibility hint can arrive in either order. Whichever arrives second
        // finds both flags set and starts the load.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags makes a later onCreateView and onViewCreated wait for a fresh
        // visibility hint before loading.
        mViewCreated = false;
        mUserSeen = false;
//        the distance is shown in this view only: its updates stop with it, and the next load starts them again
        LocationManager lManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // lListener is the same field instance registered in locationPermissionGrantedEvent, so
        // this removes that registration.
        if (lManager != null) lManager.removeUpdates(lListener);
    }

    private void tryViewCreatedFirstSight() {
        // In a pager, the neighbouring page's view can be created while hidden: mViewCreated is
        // true, mUserSeen false, so nothing loads until the page is swiped into view and the hint
        // arrives.
        if (mUserSeen && mViewCreated) {
//            Do API Fetching here
            onLoadMainContent();
        }
    }

    void onLoadMainContent(){
        // Without a network, no request is sent and the offline layout is shown. The retry button
        // later calls back into this method.
        if(CheckNetworkStatus.isNetworkAvailable(context)){
//            if disconnected layout visible, hide first
            if(layout_disconnected.getVisibility() == View.VISIBLE){
//                hide disconnected layout
                layout_disconnected.setVisibility(View.GONE);
            }
//            by default, visible
            if(layout_header_menu.getVisibility() == View.GONE){
                layout_header_menu.setVisibility(View.VISIBLE);
            }
            if(layout_redirect_more_info.getVisibility() == View.GONE){
                layout_redirect_more_info.setVisibility(View.VISIBLE);
            }
            if(scrollView_contact.getVisibility() == View.GONE){
                scrollView_contact.setVisibility(View.VISIBLE);
            }

            // Bundle.getInt returns 0 when "intent_mode" is missing, so a fragment without
            // arguments loads the company endpoint.
            if(intent_mode == 0){
                // The company endpoint is built from the shared UniversalVariable.company_id.
                new ContactUsTask().execute(
                "https://www.merchant-directory.example/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id
                    + "/contact_us");
            } else{
                // The branch endpoint uses the same company id plus branch_id_value taken from the
                // arguments.
                new ContactUsTask().execute(
                "https://www.merchant-directory.example/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id
                    + "/branch/"
                    + branch_id_value);
            }
        } else{
            onNoWifiLayoutVisible();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view_contact_us = inflater.inflate(R.layout.contact_us_native, container, false);
        // Arguments are optional. Without them intent_mode stays 0, and branch_id_value and
        // contact_mode stay null.
        if(getArguments() != null){
//            set up intent for identification
            intent_mode = getArguments().getInt("intent_mode");
            if(getArguments().containsKey(INTENT_BRANCH_ID)){
//                request contact by branch ID as returning the store location, distance, address & other contacts
                branch_id_value = getArguments().getString(INTENT_BRANCH_ID);
            }
            if(getArguments().containsKey(INTENT_LOAD_CONTACT_MODE)){
//                contact mode on, the back action gets hidden
                contact_mode = getArguments().getString(INTENT_LOAD_CONTACT_MODE);
            }
        }

//        Relative Layout
        layout_header_menu = view_contact_us.findViewById(R.id.layout_header_menu);
        layout_disconnected = view_contact_us.findViewById(R.id.layout_disconnected);
        button_retry = view_contact_us.findViewById(R.id.button_retry);

//        Linear Layout
        layout_redirect_more_info = view_contact_us.findViewById(R.id.layout_redirect_more_info);

        textView_back_action = view_contact_us.findViewById(R.id.textView_back_action);
        textView_title = view_contact_us.findViewById(R.id.textView_title);
        textView_un_menu = view_contact_us.findViewById(R.id.textView_un_menu);

        button_fill_enquiry_form = view_contact_us.findViewById(R.id.button_fill_enquiry_form);
        button_locate_us = view_contact_us.findViewById(R.id.button_locate_us);

//        ScrollView
        scrollView_contact = view_contact_us.findViewById(R.id.scrollView_contact);

//        TextView (Text Mode)
        textView_redirect_to_map = view_contact_us.findViewById(R.id.textView_redirect_to_map);
        textView_com_full_title = view_contact_us.findViewById(R.id.textView_com_full_title);
        textView_com_address = view_contact_us.findViewById(R.id.textView_com_address);
        textView_distance = view_contact_us.findViewById(R.id.textView_distance);
        layout_time_schedule = view_contact_us.findViewById(R.id.layout_time_schedule);
        layout_operating_time = view_contact_us.findViewById(R.id.layout_operating_time);

//        RecyclerView
        list_contact = view_contact_us.findViewById(R.id.list_contact);

//        TextView (Icon Set)
        textView_logo_column = view_contact_us.findViewById(R.id.textView_logo_column);
        view_line_1st = view_contact_us.findViewById(R.id.view_line_1st);

//        ProgressBar
        progressBar_contact_list_load = view_contact_us.findViewById(R.id.progressBar_contact_list_load);

//        ---- initiate font variable ----
//        -- then ---- set up TypeFace to TextView for icon usage ----

        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
        typefaceFa = FontManager.getTypeface(context, "fontawesome-webfont.ttf");

//        =========================================================================
//        build bottom sheet dialog here

        dialog = new BottomSheetDialog(context);
        gpsDialog = new BottomSheetDialog(context);
        shareDialog = new BottomSheetDialog(context);

        //        pass view into dialog
        bottomSheetView = getLayoutInflater().inflate(R.layout.enquiry_form, null);
        // The view hierarchy must be in place before BottomSheetBehavior.from and findViewById
        // below. The behaviour is looked up on the content view's parent container.
        dialog.setContentView(bottomSheetView);
        bsBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        // A peek height equal to the screen height makes the enquiry sheet open fully expanded
        // rather than partly collapsed.
        bsBehavior.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);

        // Each lookup searches the content view set on that dialog, so ids are resolved inside the
        // enquiry form layout.
        imageView_close = dialog.findViewById(R.id.imageView_close);
        textView_send_main_title = dialog.findViewById(R.id.textView_send_main_title);
        number_hint = dialog.findViewById(R.id.number_hint);
        editText_name = dialog.findViewById(R.id.editText_name);
        editText_company_name = dialog.findViewById(R.id.editText_company_name);
        editText_email = dialog.findViewById(R.id.editText_email);
        editText_contact_number = dialog.findViewById(R.id.editText_contact_number);
        editText_enquiry = dialog.findViewById(R.id.editText_enquiry);
        editText_verification_code = dialog.findViewById(R.id.editText_verification_code);
        button_submit_enquiry = dialog.findViewById(R.id.button_submit_enquiry);

//        ---- initiate map choice bottom sheet dialog (share_dialog layout) ----
        bottomShareAppView = getLayoutInflater().inflate(R.layout.share_dialog, null);
        // The share_dialog layout is reused for the map-app choice, and its two text rows are
        // relabelled below.
        gpsDialog.setContentView(bottomShareAppView);
        contactBehavior = BottomSheetBehavior.from((View) bottomShareAppView.getParent());
        contactBehavior.setPeekHeight(bottomShareAppView.getLayoutParams().height);
        textView_send_email = gpsDialog.findViewById(R.id.textView_send_email);
        button_cancel = gpsDialog.findViewById(R.id.button_cancel);
        textView_send_sms = gpsDialog.findViewById(R.id.textView_send_sms);

//        set up text for gps map redirect
        textView_send_email.setText(getResources().getString(R.string.google_maps_menu_text));
        textView_send_sms.setText(getResources().getString(R.string.waze_maps_menu_text));

//        initiate bottom sheet contact us dialog
        bottomContactUsView = getLayoutInflater().inflate(R.layout.contact_bottom_dialog, null);
        // The contact_bottom_dialog layout backs the share-channel sheet.
        shareDialog.setContentView(bottomContactUsView);
        shareBehavior = BottomSheetBehavior.from((View) bottomContactUsView.getParent());
        shareBehavior.setPeekHeight(bottomShareAppView.getLayoutParams().height);

        textView_com_title = shareDialog.findViewById(R.id.textView_com_title);
        textView_call_us = shareDialog.findViewById(R.id.textView_call_us);
        textView_email_us = shareDialog.findViewById(R.id.textView_email_us);
        textView_share_apps_url = shareDialog.findViewById(R.id.textView_share_apps_url);
        // Same id as gpsDialog's cancel button, but searched inside shareDialog, so it is a
        // separate view with its own onClick branch.
        button_share_cancel = shareDialog.findViewById(R.id.button_cancel);

//        set up text content
        textView_com_title.setVisibility(View.GONE);
        textView_call_us.setText(getResources().getString(R.string.email_share_text));
        textView_email_us.setText(getResources().getString(R.string.sms_share_text));
        textView_share_apps_url.setText(getResources().getString(R.string.whatsapp_share_text));

        // Used only by the default branch of onSocialAppEventClick to copy values.
        clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

//        ====================================================
//        If contact mode on, hide back action
        if(contact_mode != null){
            textView_back_action.setVisibility(View.INVISIBLE);
        }

//        =================================================================
//        ON STATE THE BOTTOM SHEET DIALOG BEING CLOSED
        //        --- dismiss the dialog when the user swipes its sheet hidden
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The callback is shared by two sheets, so it cannot tell which sheet was hidden.
                // It dismisses the enquiry dialog when that one is showing, and otherwise the
                // map-app dialog.
                switch (newState) {
//                    closed the bottom sheet
                    case BottomSheetBehavior.STATE_HIDDEN:
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        } else {
                            gpsDialog.dismiss();
                        }
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };
//        --- set callback of dialog if user want to dismiss its view
//        bind same callback for both the enquiry and map dialogs
        bsBehavior.setBottomSheetCallback(bottomSheetCallback);
        // shareBehavior does not get this callback.
        contactBehavior.setBottomSheetCallback(bottomSheetCallback);

//        =================================================================
//        base of contact list
//        declare array list
        contact_list = new ArrayList<>();
        headerContactListAmt = 0;

//        initiate external redirect event
        if(getActivity()!=null){
            // When getActivity is null here, eaRedirect stays null.
            eaRedirect = new ExternalAppRedirect(getActivity(), context);
        }

//        -- background color for layout ---
        layout_header_menu.setBackgroundColor(Color.WHITE);

//        ------ RecyclerView initiate ------
        list_contact.setHasFixedSize(true);
//        ------ vertical layout manager with its own scrolling disabled ------
        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
//        apply llManager to default list_contact
        list_contact.setLayoutManager(llManager);

//        ------ Generates the random verification code for the enquiry form ------
        random = new Random();

//        dialog - set enquiry form spans
        SpannableString s = new SpannableString(getResources().getString(R.string.send_us_a_message_title) + " "
            + getResources().getString(R.string.fa_enquiry_send_ico));

        // The three spans cover only the last character, the glyph. For example, with a
        // 17-character title the span is [18, 19) of a 19-character string. This relies on the
        // glyph resource being a single char.
        s.setSpan(new CustomTypefaceSpan("", typefaceIco), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new RelativeSizeSpan(1.4f), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.deep_blue_424b55)),
                s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_send_main_title.setText(s);

//        dialog - set button sent font size by span
        SpannableString submitText = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) + " "
            + getResources().getString(R.string.btn_send_message_text));

        // Here the glyph comes first, so the range [0, 1) styles only the icon and leaves the
        // label in the default font.
        submitText.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        submitText.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_submit_enquiry.setText(submitText);

        SpannableString enquiryText = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) + " "
            + getResources().getString(R.string.send_enquiry_text));

        enquiryText.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        enquiryText.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_fill_enquiry_form.setText(enquiryText);

        // The label after the pin glyph is a literal rather than a string resource.
        SpannableString locationsText = new SpannableString(getResources().getString(R.string.fa_location_pin_ico) + " Locations");

        locationsText.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        locationsText.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_locate_us.setText(locationsText);

//        Contact us Icon Text Span
        textView_logo_column.setTypeface(typefaceIco);

//        ---- font-face icon on textView ----
        textView_back_action.setTypeface(typefaceFa);

//        ---- title set on textView ----
        textView_title.setText(getResources().getString(R.string.contact_us_title));

//        ---- right menu clickable icon default
        textView_un_menu.setText(getResources().getString(R.string.fa_share_post_ico));
        textView_un_menu.setTypeface(typefaceIco);
        // TextView.setTextSize(float) uses scaled pixels, so this is 20sp.
        textView_un_menu.setTextSize(20);

//        ---- TextView color ----
        textView_back_action.setTextColor(ContextCompat.getColor(context, R.color.edit_text_input_grey));
        textView_title.setTextColor(ContextCompat.getColor(context, R.color.edit_text_input_grey));
        textView_un_menu.setTextColor(ContextCompat.getColor(context, R.color.edit_text_input_grey));

//        ---- set up click listener ----
        textView_back_action.setOnClickListener(this);
        textView_un_menu.setOnClickListener(this);
        textView_redirect_to_map.setOnClickListener(this);
        button_fill_enquiry_form.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);
        button_locate_us.setOnClickListener(this);

        imageView_close.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        textView_send_email.setOnClickListener(this);
        textView_send_sms.setOnClickListener(this);

        button_share_cancel.setOnClickListener(this);
        textView_call_us.setOnClickListener(this);
        textView_email_us.setOnClickListener(this);
        textView_share_apps_url.setOnClickListener(this);

        button_retry.setOnClickListener(this);

        // The settings dialog is built last because it needs the attached context and resources.
        onBuildDialogUI();

    return view_contact_us;
    }

    /**
     * Also used when ContactUsTask returns an "Exception" result, so network errors during the
     * request show the same offline screen as having no connection.
     */
    public void onNoWifiLayoutVisible(){
//        all other layout should be gone visibility except for disconnected
        if(layout_disconnected.getVisibility() == View.GONE){
//                show disconnected layout
            layout_disconnected.setVisibility(View.VISIBLE);
        }
        if(layout_header_menu.getVisibility() == View.VISIBLE){
            layout_header_menu.setVisibility(View.GONE);
        }
        if(layout_redirect_more_info.getVisibility() == View.VISIBLE){
            layout_redirect_more_info.setVisibility(View.GONE);
        }
        if(scrollView_contact.getVisibility() == View.VISIBLE){
            scrollView_contact.setVisibility(View.GONE);
        }

        // The toast appears on every call, including each failed retry.
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs after onCallMapSync's getMapAsync. By then ContactUsTask has already set latLng,
        // and center and zoom when initialisation succeeded.
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // All gestures are off, so the map acts as a fixed preview of the merchant position.
        mMap.getUiSettings().setAllGesturesEnabled(false);
//        setup marker
        mMap.addMarker(new MarkerOptions()
            .position(latLng).title(MainActivity.com_name)).setDraggable(false);
//        remove google maps default button
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The camera jumps to the merchant position first, then animates to zoom level 16 as built
        // in ContactUsTask.
        mMap.moveCamera(center);
        mMap.animateCamera(zoom);

//        request location updates, or the location permission if it is missing
        locationPermissionGrantedEvent();
    }

    /**
     * A single listener instance is registered and removed by reference. Recreating it would break
     * removeUpdates in onDestroyView.
     */
    LocationListener lListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored so the lookup below starts from this fix.
            currentLat = location.getLatitude();
            currentLng = location.getLongitude();

            // A new CalculateDistanceTime is created per fix, given the current position and the
            // merchant latLng. Its completion listener writes the first result string into
            // textView_distance.
            CalculateDistanceTime cT = new CalculateDistanceTime(context);
            cT.getDirectionsUrl(new LatLng(currentLat, currentLng), latLng);
            cT.setLoadListener(new CalculateDistanceTime.taskCompleteListener() {
                @Override
                public void taskCompleted(String[] result) {
                // Only result[0] is shown; any further entries of the array are ignored here.
                textView_distance.setText(result[0]);
                }
            });
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Starts network location updates when the location permission is held, otherwise requests it.
     * From Android 8.0 both fine and coarse location are requested.
     */
    private void locationPermissionGrantedEvent(){
//        ---------------------------------------------------------------------
        LocationManager lManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

//        Android 8.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The request is made only when neither fine nor coarse is held. If either one is
            // granted, updates start directly.
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
//                no permission -  request the permission
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION_GROUP);
            } else {
                if (lManager != null){
                    // With minimum time 0 and minimum distance 0, every provider update is
                    // delivered. Registering the same listener again replaces its earlier
                    // registration, which is what the re-entry from the permission result relies
                    // on.
                    lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, lListener);
                }
            }
        } else {
//        below Android 8.0
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
//                no permission -  request the permission
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION_UNDER_O);
            } else {
                if (lManager != null){
                    lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, lListener);
                }
            }
        }
    }

    /**
     * Handles the location permission result.
     * If granted, location updates are started; if denied, a notice is shown,
     * or the settings dialog when the user chose not to be asked again.
     *
     * @param requestCode the request code passed to requestPermissions
     * @param permissions the requested permissions
     * @param grantResults the grant result for each requested permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
//        ---------------------------------- if else denied permission ------------------------------------------
        switch (requestCode) {
            // Either fine or coarse being granted counts as success. Re-entering
            // locationPermissionGrantedEvent then passes its check and registers the listener.
            case REQUEST_CODE_LOCATION_PERMISSION_GROUP: {
//                start location listener
                if (grantResults.length > 0
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
//                start Google map with Permission Granted
                    locationPermissionGrantedEvent();
//                one of the Permission Denied
                } else {
//                permission denied again but not select never ask again
                    if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                        || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)){
                        Toast.makeText(context, getResources().getString(R.string.location_permission_notice),Toast.LENGTH_SHORT).show();
                    } else {
//                    permission denied and select never ask again dialog call up
                        onRequestPermissionDialog();
                    }
                }
                break;
            }
            case (REQUEST_CODE_LOCATION_PERMISSION_UNDER_O): {
//                start location listener
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
//                start Google map with Permission Granted
                    locationPermissionGrantedEvent();
                } else {
//                permission denied again but not select never ask again
                    if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                        Toast.makeText(context, getResources().getString(R.string.location_permission_notice),Toast.LENGTH_SHORT).show();
                    } else{
//                    permission denied and select never ask again dialog call up
                        onRequestPermissionDialog();
                    }
                }
                break;
            }
        }
    }

    public void onRequestPermissionDialog(){
        // Shows the dialog built in onBuildDialogUI; no new dialog is created per denial.
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {

//        ----------------- TextView Call Action Trigger ------------
        if(view == textView_back_action){
//            ----------- back action ------------
            if(getActivity() != null){
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        }

        else if(view == textView_un_menu){
//            share dialog
            shareDialog.show();
        }

        else if(view == textView_redirect_to_map){
//            ----------- map trigger ------------
            gpsDialog.show();
        }

        else if(view == button_fill_enquiry_form){
//            ----- Bottom Sheet Dialog for Enquiry Form Call up Trigger -----
            dialog.show();

//            ---- refresh verification number ----------
            onSetRandomVerifiedCode();
        }

        else if(view == button_submit_enquiry){
//            Check if the network are connected first
            if(CheckNetworkStatus.isNetworkAvailable(context)){
//            checking field input
                if(editText_contact_number.getText().toString().trim().isEmpty()
                    && editText_email.getText().toString().trim().isEmpty()
                    && editText_enquiry.getText().toString().trim().isEmpty()
                    && editText_company_name.getText().toString().trim().isEmpty()
                    && editText_name.getText().toString().trim().isEmpty()){
//                all empty
                    Toast.makeText(context, getResources().getString(R.string.fill_in_uncompleted_notice), Toast.LENGTH_SHORT).show();
                } else{
                    // The trimmed input must match the shown text exactly. If "0042" is shown,
                    // typing "42" fails.
                    if(!editText_verification_code.getText().toString().trim().equals(number_hint.getText().toString())){
//                    setup the layout to retry the input
                        Toast.makeText(context, "Verification Code is incorrect, please retry", Toast.LENGTH_SHORT).show();
                        // A wrong code clears the input and shows a new code, so the next attempt
                        // must match the new one.
                        onSetRandomVerifiedCode();
                    } else{
//                    validation passed, send the enquiry
                        new EnquiryNativeTask().execute(
                        "https://www.merchant-directory.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id
                            + "/enquiry/send", UniversalVariable.android_device_id,
                            editText_contact_number.getText().toString().trim(), editText_email.getText().toString().trim(),
                            editText_enquiry.getText().toString().trim(), editText_company_name.getText().toString().trim(),
                            editText_name.getText().toString().trim());
                    }
                }
            } else{
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }

        }

        else if(view == button_locate_us){
//            route to IntentFragActivity for the branch locations
            Intent intent = new Intent(context, IntentFragActivity.class);
            // IntentFragActivity receives "data_type" = "location_intent" and "intent_mode" = 1 as
            // extras.
            intent.putExtra("data_type", "location_intent");
            intent.putExtra("intent_mode", 1);
            startActivity(intent);
        }

//        ----------- ImageView trigger ----------
        else if(view == imageView_close){
//            ----- Enquiry Sheet Dialog Close -----
            dialog.dismiss();
        }

//        ------------ Buttons trigger ------------
        else if(view == button_cancel){
//            ----------- map trigger ------------
            gpsDialog.dismiss();
        }

        else if(view == textView_send_sms){
//            --------------- Waze Map Trigger  ---------------
            if (lat_n_lng != null) {
                // The lat,lng placeholder in the URI template is replaced by the stored text. For
                // example, lat_n_lng "3.1,101.6" becomes ll=3.1,101.6. The package name and market
                // URI are passed along for the redirect helper.
                eaRedirect.onExternalAppRedirect("waze://?ll=lat,lng&navigate=yes".replace("lat,lng", lat_n_lng),
                    "com.waze", "market://details?id=com.waze");
                gpsDialog.dismiss();
            }
        }

        else if(view == textView_send_email){
//            ------------- Google Maps Trigger ---------------
            if (lat_n_lng != null) {
                // The map query URI is built with the same placeholder replacement as the
                // navigation branch above.
                eaRedirect.onExternalAppRedirect("https://maps.google.com.my/maps?q=lat,lng".replace("lat,lng", lat_n_lng),
                    "com.google.android.apps.maps", "market://details?id=com.google.android.apps.maps");
                gpsDialog.dismiss();
            }
        }

//        -------------- Share App Button Trigger --------------

        else if(view == button_share_cancel){
//            cancel button trigger for dismiss the sheet dialog
            shareDialog.dismiss();
        }

        else if(view == textView_call_us){
            // The message body is built at click time from the fields stored by the last
            // successful load.
            String sharedMessage = onReturnMessageBody();
//            ------------- Email Trigger ---------------
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps. The subject
            // adds the parsed company name after a fixed prefix.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Find me at " + com_name);
            intent.putExtra(Intent.EXTRA_TEXT, sharedMessage);
            startActivity(intent);
        }

        else if(view == textView_email_us){
            String sharedMessage = onReturnMessageBody();
//                        ------------- SMS Trigger ---------------
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", sharedMessage);
            // The MIME type and the "sms_body" extra target the SMS app, with the shared message
            // prefilled.
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
        }

        else if(view == textView_share_apps_url){
            String sharedMessage = onReturnMessageBody();
//                        ------------- WhatsApp Trigger ---------------
            String url = "whatsapp://send?text=Find me at " + sharedMessage;
//            Redirect action
            eaRedirect.onExternalAppRedirect(url.replaceAll("&", "%26"),
                    "com.whatsapp", "market://details?id=com.whatsapp");
        }

        else if(view == button_retry){
            // Retry reruns the full load, including the network check and the choice of endpoint.
            onLoadMainContent();
        }
    }

    private void onSetRandomVerifiedCode(){
//            empty the check box with holder value
        editText_verification_code.setText("");
//            ----- generate a new verification number -----
        verified_code = random.nextInt(9999);

//            ---- format to fixed 4 digit int ----
        String code = String.format("%04d", verified_code);

//            setup number hint text view
        number_hint.setText(code);
    }

    /**
     * Example: name "Acme", address "1 Main St", lat_n_lng "3.1,101.6", tel "03-123" and url
     * "acme.test" give "Acme\n1 Main St\nLatitude and Longitude: 3.1,101.6\n(Tel:
     * 03-123)\nacme.test". Blank fields are left out, except the coordinate line, which only needs
     * a non-null value.
     */
    private String onReturnMessageBody(){
        String sharedMessage = "";
        if(com_name != null){
            if(!com_name.trim().isEmpty()){
                sharedMessage += com_name;
            }
        }
        if(com_address != null){
            if(!com_address.trim().isEmpty()){
                sharedMessage += "\n" + com_address;
            }
        }
        if(lat_n_lng != null){
            sharedMessage += "\nLatitude and Longitude: " + lat_n_lng;
        }
        if(com_tel != null){
            if(!com_tel.trim().isEmpty()){
                sharedMessage += "\n(Tel: " + com_tel + ")";
            }
        }
        if(company_url != null){
            //                        show if not empty
            if(!company_url.trim().isEmpty()){
                // When a URL follows, ")" is removed from the text built so far and appended again
                // only if a telephone was added, so the tel bracket closes before the URL line.
                sharedMessage = sharedMessage.replace(")", "");
                if(com_tel != null){
                    if(!com_tel.trim().isEmpty()){
                        sharedMessage += ")";
                    }
                }
                sharedMessage += "\n" + company_url;
            }
        }

        return sharedMessage;
    }


    @Override
    public void onSocialAppEventClick(View v) {
        TextView textView_contact_logo = v.findViewById(R.id.textView_contact_logo);
        TextView textView_contact_mode = v.findViewById(R.id.textView_contact_mode);

        // The platform key and the raw value come from the content descriptions of the two row
        // views, so the adapter must store them there.
        String contact_platform = textView_contact_logo.getContentDescription().toString();
        String contact_value = textView_contact_mode.getContentDescription().toString();

        Intent htmlIntent;

        // The keys match the platform argument passed to onSetIconNContact in ContactUsTask. "fax"
        // and "web_url" have no case of their own and fall to the clipboard branch.
        switch (contact_platform){
            case "direct_call":
            case "tel":
                htmlIntent = new Intent(Intent.ACTION_DIAL);
//                parsing the tel: in line starting with +
                if(contact_value.startsWith("+")){
                    // Everything but digits is stripped, and a leading plus is kept. For example,
                    // "+60 3-1234 5678" dials "tel:+60312345678" and "(03) 1234 5678" dials
                    // "tel:0312345678".
                    htmlIntent.setData(Uri.parse("tel:" + "+" + contact_value.replaceAll("[^\\d]", "")));
                } else{
                    htmlIntent.setData(Uri.parse("tel:" + contact_value.replaceAll("[^\\d]", "")));
                }
                context.startActivity(htmlIntent);
                break;

            case "email":
                htmlIntent = new Intent(Intent.ACTION_SENDTO);
                // The stored value is appended after "mailto:" unchanged, so it must already be a
                // bare address.
                htmlIntent.setData(Uri.parse("mailto:" + contact_value));
                context.startActivity(htmlIntent);
                break;

            case "whatsapp":
                // The phone parameter gets a plus and the digits only. For example, "+60 12-345
                // 6789" becomes phone=+60123456789 after the fixed greeting text.
                eaRedirect.onExternalAppRedirect("whatsapp://send?text=Hello, I'm interested in your products and services on your business app.&phone=+"
                    + contact_value.replaceAll("[^\\d]", ""), "com.whatsapp", "market://details?id=com.whatsapp");
                break;

            case "facebook":
                eaRedirect.onExternalAppRedirect(contact_value, "com.facebook.katana", "market://details?id=com.facebook");
                break;

            case "messenger":
                // The host part of the stored profile link is swapped for the short messaging host
                // before the redirect.
                eaRedirect.onExternalAppRedirect(contact_value.replace("www.facebook.com", "m.me"),
                    "com.facebook.orca", "market://details?id=com.facebook.orca");
                break;

            case "twitter":
                eaRedirect.onExternalAppRedirect(contact_value, "com.twitter.android", "market://details?id=com.twitter");
                break;

            case "tumblr":
                eaRedirect.onExternalAppRedirect(contact_value, "com.tumblr", "market://details?id=com.tumblr");
                break;

            case "instagram":
                eaRedirect.onExternalAppRedirect(contact_value, "com.instagram.android", "market://details?id=com.instagram.android");
                break;

//            -------------- web based ---------------
            case "linkedin":
            case "wordpress":
            case "blogger":
                // These platforms open their stored link in whatever app handles ACTION_VIEW for
                // that URI, with no package preference.
                htmlIntent = new Intent(Intent.ACTION_VIEW);
                htmlIntent.setData(Uri.parse(contact_value));
                startActivity(htmlIntent);
                break;

//            --------------- copy the value for the rest ----------------
//            --------------- web page, wechat, fax etc ---------------
            case "wechat":
            default:
//                copy to clipboard

                ClipData clip = ClipData.newPlainText("copied_text", contact_value);

                clipboard.setPrimaryClip(clip);

                Toast.makeText(context, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Adds contact rows; mode "0" inserts a header row at the header position,
     * mode "1" appends a row counted in the header position, other modes only append.
     */
    void onSetIconNContact(String mode, String value,  String logo, String platform){
        // A comma-separated value becomes one row per piece; only mode "1" pieces add to
        // headerContactListAmt, so the header stays before the social rows.
        if(value.contains(",")){
//            String[] > HashMap
            String[] contact = value.split(",");
            // Example: mode "1" with "03-1111,03-2222" adds two rows and raises
            // headerContactListAmt by 2. Pieces are not trimmed, so "a, b" keeps the leading space
            // in " b".
            for(String child: contact){
                HashMap<String, String> contact_map = new HashMap<>();
                contact_map.put("contact_type", mode);
                contact_map.put("contact_logo", logo);
                contact_map.put("contact_number", child);
                contact_map.put("contact_platform", platform);
//                add rows bar
                contact_list.add(contact_map);
                if(mode.equals("1")) headerContactListAmt += 1;
            }
        } else{
            HashMap<String, String> contact_map = new HashMap<>();
            contact_map.put("contact_type", mode);
            contact_map.put("contact_logo", logo);
            contact_map.put("contact_number", value);
            contact_map.put("contact_platform", platform);
            if(mode.equals("0")){
                // Example: tel and email give rows 0 and 1 with the counter at 2. Social rows
                // append at 2 and 3, then the header inserted at index 2 pushes them to 3 and 4,
                // so the header sits between direct contacts and social links.
                contact_list.add(headerContactListAmt, contact_map);
            } else{
                contact_list.add(contact_map);
                if(mode.equals("1")){
                    headerContactListAmt += 1;
                }

            }
        }
    }

    void onClickEventTrigger(ContactListAdapter clAdapter){
        // Registers this fragment so the adapter forwards row clicks to onSocialAppEventClick.
        clAdapter.onItemClickListener(this);
    }

    void onCallMapSync(){
//                initiate google map support frag class here
        if(getActivity() != null){
            // The map fragment is inflated with this fragment's view, so it is looked up in the
            // child fragment manager by R.id.map_fragment.
            map_fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
            // The map is delivered asynchronously to onMapReady, which reads latLng, center and
            // zoom, so those must be set before this call.
            map_fragment.getMapAsync(this);
        }
    }

    //    ------- Submit enquiry form -------
    private class EnquiryNativeTask extends AsyncTask<String, Void, String> {
//        Pre-Execute
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same progress bar as the contact load is used, and onPostExecute hides it again.
            progressBar_contact_list_load.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mcrypt = new MCrypt();
                /* Encrypt */
                String payload = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                payload += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                    + URLEncoder.encode(strings[1], "UTF-8");

                payload += "&" + URLEncoder.encode("contact_no", "UTF-8") + "="
                    + URLEncoder.encode(strings[2], "UTF-8");

                payload += "&" + URLEncoder.encode("email", "UTF-8") + "="
                    + URLEncoder.encode(strings[3], "UTF-8");

                payload += "&" + URLEncoder.encode("message", "UTF-8") + "="
                    + URLEncoder.encode(strings[4], "UTF-8");

                payload += "&" + URLEncoder.encode("company_name", "UTF-8") + "="
                    + URLEncoder.encode(strings[5], "UTF-8");

                payload += "&" + URLEncoder.encode("name", "UTF-8") + "="
                    + URLEncoder.encode(strings[6], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection uc = url.openConnection();
                // Connect and read timeouts are each 15 seconds. A timeout throws and ends up in
                // the "Exception" result.
                uc.setConnectTimeout(15000);
                uc.setReadTimeout(15000);
                // setDoOutput(true) makes the HTTP connection send the body, which turns the
                // request into a POST.
                uc.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(payload);
                wr.flush();
                // The body must be written and closed before getInputStream, which sends the
                // request and reads the reply.
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                String text = sb.toString();
                // A literal "null" reply is treated as empty so onPostExecute shows the data_empty
                // toast.
                if(text.equals("null")){
                    text = "";
                }
                return text;
            } catch (Exception e) {
                e.printStackTrace();
                // The "Exception" prefix is the signal onPostExecute branches on to tell failures
                // from replies.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
//            the user has left the screen meanwhile
            if (!isAdded()) return;
            progressBar_contact_list_load.setVisibility(View.GONE);
            if (result.trim().isEmpty()) {
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                Toast.makeText(context, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
            } else {
                Log.i("enquiry", result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Status "1" means accepted. The five inputs are cleared while the
                    // verification input is reset below.
                    if (jObject.getString(TAG_STATUS).equals("1")) {
                        editText_contact_number.setText("");
                        editText_email.setText("");
                        editText_name.setText("");
                        editText_enquiry.setText("");
                        editText_company_name.setText("");
                        Toast.makeText(context, "Enquiry is submitted successfully", Toast.LENGTH_SHORT).show();
                    } else{
                        // On any other status, the server's message under "data" is shown as is.
                        Toast.makeText(context, jObject.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
            // On every path past the attachment check, including failures, a new code is shown and
            // the sheet closes, so the user reopens the form to try again.
            onSetRandomVerifiedCode();
            dialog.dismiss();
        }
    }

    //    ======================= AsyncTask get Store Main Address =========================
    private class ContactUsTask extends AsyncTask<String, Void, String> {
//        Pre-Execute
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_contact_list_load.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mcrypt = new MCrypt();
                /* Encrypt */
                String payload = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection uc = url.openConnection();
                uc.setConnectTimeout(15000);
                uc.setReadTimeout(15000);
                uc.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(payload);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                String text = sb.toString();
                if(text.equals("null")){
                    text = "";
                }
                return text;
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
//            the user has left the screen meanwhile
            if (!isAdded()) return;
            progressBar_contact_list_load.setVisibility(View.GONE);
            Log.i("result", result);
            if (result.trim().isEmpty()) {
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                // A transport failure swaps the page for the offline layout instead of a toast.
                onNoWifiLayoutVisible();
            } else {
                try {
                    JSONObject jObject = new JSONObject(result);

                    // Fields are read only when status is "1". Otherwise nothing is parsed, but
                    // the list binding below still runs on the current rows.
                    if (jObject.getString(TAG_STATUS).equals("1")) {

                        JSONObject json_contact_obj = jObject.getJSONObject(TAG_JSONOBJ_DATA);
//                        decode HTML in company name and address
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                            com_name = Html.fromHtml(json_contact_obj.getString(TAG_COM_NAME), Html.FROM_HTML_MODE_LEGACY).toString();
                            com_address = Html.fromHtml(json_contact_obj.getString(TAG_COM_ADDRESS), Html.FROM_HTML_MODE_LEGACY).toString();
                        } else{
                            com_name = Html.fromHtml(json_contact_obj.getString(TAG_COM_NAME)).toString();
                            com_address = Html.fromHtml(json_contact_obj.getString(TAG_COM_ADDRESS)).toString();
                        }

//                        business hours
                        JSONArray open_days = json_contact_obj.getJSONArray(TAG_COM_OPEN_DAYS_ARRAY);

                        // An empty array hides the whole schedule block.
                        if(open_days.length() > 0){
                            layout_time_schedule.setVisibility(View.VISIBLE);
                            for(int x = 0; x < open_days.length(); x++){
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Each day row is inflated without a parent and then added to
                                // layout_operating_time.
                                View businessHourView = inflater.inflate(R.layout.business_hour_custom, null, false);
                                TextView textView_working_days = businessHourView.findViewById(R.id.textView_working_days);
                                TextView textView_working_time = businessHourView.findViewById(R.id.textView_working_time);

                                JSONObject business_breakdown = open_days.getJSONObject(x);

//                        set up custom layout business hours static value modify
                                textView_working_days.setText(business_breakdown.getString(TAG_COM_BUSINESS_DAY));

                                // The comparison is exact and case-sensitive, so only "Closed"
                                // turns the period red.
                                if(business_breakdown.getString(TAG_COM_BUSINESS_PERIOD).equals("Closed")){
//                        output closed day
                                    textView_working_time.setTextColor(ContextCompat.getColor(context, R.color.red_d54e43));
                                } else{
                                    textView_working_time.setTextColor(ContextCompat.getColor(context, R.color.grey_7b8184));
                                }
                                textView_working_time.setText(business_breakdown.getString(TAG_COM_BUSINESS_PERIOD));
//                        add custom layout to the operating time list
                                layout_operating_time.addView(businessHourView);
                            }
                        } else{
                            layout_time_schedule.setVisibility(View.GONE);
                        }

                        // The raw text is kept for the share body and the map-app URIs.
                        lat_n_lng = json_contact_obj.getString(TAG_COM_LATLNG);

                        // Example: "3.15,101.71" splits into ["3.15", "101.71"] and becomes
                        // LatLng(3.15, 101.71).
                        latlong = json_contact_obj.getString(TAG_COM_LATLNG).split(",");
                        // Starts at 1 for the first social field. It is reset to 0 if that field
                        // is empty, and each later non-empty field adds 1, so it ends as the
                        // number of non-empty social links.
                        int post_contact_amt = 1;
                        latLng = new LatLng(Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));
                        // initialize returns a status code, and center and zoom are built only on
                        // SUCCESS.
                        if (MapsInitializer.initialize(context) == ConnectionResult.SUCCESS) {
                            center = CameraUpdateFactory.newLatLng(latLng);
                            zoom = CameraUpdateFactory.zoomTo(16);
                        } else {
                            Toast.makeText(context, "Google Play service not available", Toast.LENGTH_SHORT).show();
                        }
                        // Called only after latLng is set, because onMapReady and the location
                        // listener both read it.
                        onCallMapSync();

                        textView_com_full_title.setText(com_name);
                        textView_com_address.setText(com_address);

//                        handle contact mode platform set up here
                        if(!json_contact_obj.getString(TAG_COM_TEL).trim().isEmpty()){
                            onSetIconNContact("1", json_contact_obj.getString(TAG_COM_TEL),
                                    getResources().getString(R.string.fa_phone), "tel");
                            // The telephone text is kept untrimmed, including any commas, for the
                            // share body.
                            com_tel = json_contact_obj.getString(TAG_COM_TEL);
                        }

                        if(!json_contact_obj.getString(TAG_COM_FAX).trim().isEmpty()){
                            onSetIconNContact("1", json_contact_obj.getString(TAG_COM_FAX),
                                    getResources().getString(R.string.fa_fax_ico), "fax");
                        }

                        if(!json_contact_obj.getString(TAG_COM_DIRECT_CALL).trim().isEmpty()){
                            onSetIconNContact("1", json_contact_obj.getString(TAG_COM_DIRECT_CALL),
                                    getResources().getString(R.string.fa_phone_call_ico), "direct_call");
                        }

                        if(!json_contact_obj.getString(TAG_COM_EMAIL).trim().isEmpty()){
                            onSetIconNContact("1", json_contact_obj.getString(TAG_COM_EMAIL),
                                    getResources().getString(R.string.fa_envelop_ico), "email");
                        }

                        if(!json_contact_obj.getString(TAG_COM_WEB_URL).trim().isEmpty()){
                            onSetIconNContact("1", json_contact_obj.getString(TAG_COM_WEB_URL),
                                    getResources().getString(R.string.fa_globe), "web_url");
                            // Stored for the share body, where it also decides how the tel bracket
                            // is closed.
                            company_url = json_contact_obj.getString(TAG_COM_WEB_URL);
                        }

                        JSONObject json_social_link_obj = json_contact_obj.getJSONObject(TAG_COM_SOCIAL_LINK_OBJECT);

                        if(!json_social_link_obj.getString(TAG_WHATSAPP).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_WHATSAPP),
                                    getResources().getString(R.string.fa_whatsapp_ico), "whatsapp");
                        } else{
                            // Example: with the first social field empty and only facebook set,
                            // the count goes 0 then 1, which is still above zero, so the header is
                            // added.
                            post_contact_amt = 0;
                        }

                        if(!json_social_link_obj.getString(TAG_WECHAT).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_WECHAT),
                                    getResources().getString(R.string.fa_wechat_ico), "wechat");
                            post_contact_amt += 1;
                        }

                        if(!json_social_link_obj.getString(TAG_FACEBOOK).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_FACEBOOK),
                                    getResources().getString(R.string.fa_facebook), "facebook");
                            post_contact_amt += 1;
                        }

                        if(!json_social_link_obj.getString(TAG_MESSENGER).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_MESSENGER),
                                    getResources().getString(R.string.fa_messenger_ico), "messenger");
                            post_contact_amt += 1;
                        }

                        if(!json_social_link_obj.getString(TAG_INSTAGRAM).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_INSTAGRAM),
                                    getResources().getString(R.string.fa_instagram), "instagram");
                            post_contact_amt += 1;
                        }

                        if(!json_social_link_obj.getString(TAG_TWITTER).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_TWITTER),
                                    getResources().getString(R.string.fa_twitter_ico), "twitter");
                            post_contact_amt += 1;
                        }

                        if(!json_social_link_obj.getString(TAG_TUMBLR).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_TUMBLR),
                                    getResources().getString(R.string.fa_tumblr_ico), "tumblr");
                            post_contact_amt += 1;
                        }

                        if(!json_social_link_obj.getString(TAG_LINKED_IN).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_LINKED_IN),
                                    getResources().getString(R.string.fa_linkedin_ico), "linkedin");
                            post_contact_amt += 1;
                        }

                        if(!json_social_link_obj.getString(TAG_WORDPRESS).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_WORDPRESS),
                                    getResources().getString(R.string.fa_wordpress_ico), "wordpress");
                            post_contact_amt += 1;
                        }

                        if(!json_social_link_obj.getString(TAG_BLOGGER).trim().isEmpty()){
                            onSetIconNContact("2", json_social_link_obj.getString(TAG_BLOGGER),
                                    getResources().getString(R.string.fa_blogger_ico), "blogger");
                            post_contact_amt += 1;
                        }

//                        When social links are given, show the separator and a header row before them
                        if(post_contact_amt > 0){
                            view_line_1st.setVisibility(View.VISIBLE);
                            onSetIconNContact("0", "", "", "");
                        } else{
//                    no social links, hide separator
                            view_line_1st.setVisibility(View.GONE);
                        }
                    }

//                    bind the contact list and its click events
                    if(contact_list.size() > 0){
                        clAdapter = new ContactListAdapter(context, contact_list);
                        list_contact.setAdapter(clAdapter);
                        onClickEventTrigger(clAdapter);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A missing key or malformed JSON in the reply ends here with the
                    // data_exception toast.
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
