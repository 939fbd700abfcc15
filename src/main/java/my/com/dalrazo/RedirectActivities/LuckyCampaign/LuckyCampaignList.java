/*
 * Shows a paged list of shake campaigns, or in shake-record mode the user's shake records, and
 * loads it lazily once the view exists and the page has been shown. Loading runs in a fixed chain:
 * onGenerateView starts GetSettingTask, whose reply stores the theme color and member flag, runs
 * the account check (which may open the personal-info bottom sheet or the phone verification
 * page), and then starts LuckyCampListTask for page 1. Later pages come from ScrollMore, with
 * loadPage, restartMode and isPageContinueLoaded deciding whether rows replace or extend the list
 * that is shared with the adapter. Registration goes from the bottom-sheet form to
 * ShakeAccVerifyPage, back through onActivityResult with the verified phone, then to
 * UpdateMemberTask, and ends with a reload.
 */
package my.com.dalrazo.RedirectActivities.LuckyCampaign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.Helper.MCrypt;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.PublicClassCall.NoticeDialog;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.LCAdapter.LuckyCampaignListAdapter;
import my.com.dalrazo.RedirectActivities.ShakeAccVerifyPage;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fragment acts as the adapter's item-click and load-more listener, the drag-and-tap handler
 * of the floating prize icon, the swipe-to-refresh listener and the notice dialog's cancel
 * handler, so all of these callbacks share the fields below.
 */
public class LuckyCampaignList extends Fragment implements View.OnClickListener, LuckyCampaignListAdapter.onCampaignClick, LuckyCampaignListAdapter.OnLoadMoreListener,
        View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {
    /**
     * Only the presence of this argument key is checked; any value, even null, switches the page
     * into shake-record mode.
     */
    public static final String INTENT_SHAKE_MODE = "intent_shake_mode";
    /**
     * When this argument holds a non-null string, the back action is hidden.
     */
    public static final String INTENT_LOAD_SHAKE_MODE = "load_shake_mode";

    Context context;
    RelativeLayout layout_no_data;
    RelativeLayout layout_disconnected;
    LinearLayoutManager llManager;
    ProgressBar progressBar_loading, progressBar_update_info;
    public ProgressBar progress_bar_processing;
    RelativeLayout layout_header_menu;
    Typeface typeface, typefaceIco;

    /**
     * Loading starts only when both flags are true. onDestroyView resets both, and onPause may set
     * mUserSeen back to true.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;
    /**
     * Set once in onCreateView. It picks the header texts, hides the prize icon, builds the
     * adapter in mode 1, reads total_records instead of session fields, and skips the reload in
     * onResume.
     */
    boolean isInShakeMode = false;
    /**
     * Keeps the first onResume from reloading, since the lazy first-sight load already requests
     * page 1.
     */
    boolean isFirstLoaded = true;
    /**
     * Lets the bottom sheet or the verification page open at most once per cycle; the login click
     * and item clicks set it back to true before they check the account.
     */
    boolean isFirstLoadShake = true;
    /**
     * Page number appended to the list URL. Restarts reset it to 1, ScrollMore adds 1, and an
     * empty page takes 1 back off.
     */
    int loadPage = 1;
    /**
     * Cleared when a list reply is empty or starts with "Exception", which stops ScrollMore. It is
     * set again when a page brings rows.
     */
    boolean isPageContinueLoaded = true;
    /**
     * True when the next list reply must replace the rows; false when it is appended after a
     * footer row.
     */
    boolean restartMode = false;
    String intent_mode;
    /**
     * Theme color string taken from the settings reply and handed to every child activity. It
     * stays empty until settings load.
     */
    String color = "";

    /**
     * Request codes that onActivityResult uses to tell which child page returned.
     */
    private final int RESULT_AFTER_RETURN = 285;
    private final int RESULT_RETURN_FROM_VERIFICATION = 286;
    public final int RESULT_UPDATE_INFO_PAGE = 287;
    public final int RESULT_LUCKY_MOMENT_PAGE = 288;

    Handler handler;
    /**
     * Static, so every instance sees the same value. It is "1" when the member already has
     * personal details; GetSettingTask and UpdateMemberTask write it, and
     * onDetectAccountVerified(1) reads it.
     */
    public static String member_status = "0";
    /**
     * The adapter stays null until the first page with rows arrives. It shares luckyCampaignList
     * by reference, where a trailing null entry stands for the loading footer row.
     */
    LuckyCampaignListAdapter lclAdapter;
    ArrayList<HashMap<String, String>> luckyCampaignList;
    NoticeDialog nDialog;

    TextView textView_login, textView_close, textView_back_action, textView_bar_title;
    Button button_submit, button_retry;
    EditText editText_participant_name, editText_participant_email, editText_participant_address;
    ImageView imageView_prize, imageView_more_menu;
    /**
     * Bottom sheet holding the personal-info form. It is built once per view and reused for every
     * prompt.
     */
    private BottomSheetDialog dialog;
    View bottomSheetView;
    BottomSheetBehavior bsBehavior;
    RecyclerView recyclerView_item_list;
    SwipeRefreshLayout layout_refresh;
    TextView textView_font_sign, textView_data_plain;

    GestureDetector gestureDetector;
    /**
     * dX and dY hold the offset between the prize icon and the finger at touch-down. The
     * boundaries cap where a drag may place the icon.
     */
    int dX, dY, boundaryY, boundaryX, SCREEN_HEIGHT, touch_action, SCREEN_WIDTH;
    String banned_phone_number = "";
    /**
     * 0 while the form still needs phone verification, 1 after the verification page returns
     * RESULT_OK. onHandleInfoSubmission branches on it.
     */
    int submit_mode = 0;
    /**
     * Verified phone number returned by ShakeAccVerifyPage and sent with the registration.
     */
    String intended_phone_number = "";

    /**
     * Becomes 1 once a verified number has come back; the notice dialog's cancel then closes the
     * bottom sheet. It goes back to 0 after a child page returns 999 or 9999.
     */
    int dialog_action_mode = 0;

    public LuckyCampaignList() {

    }

    /**
     * Keeps the host context, which the tasks, dialogs and toasts use later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The first true hint marks the page as seen. Later hints are ignored until onDestroyView
     * clears the flag, so swiping back to the tab does not load again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if(mUserSeen || !isVisibleToUser){
            return;
        }
        mUserSeen = true;

        tryViewCreatedFirstSight();
    }

    /**
     * Marks the view as ready. If the page was already seen, the load starts here; otherwise it
     * waits for the visibility hint.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState){
        mViewCreated = true;

        tryViewCreatedFirstSight();
    }

    /**
     * Clearing both flags makes a recreated view wait again until it is both built and seen.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Called from both callbacks, so whichever arrives second starts the load. For example, a hint
     * of true before the view exists sets only mUserSeen; onViewCreated then sets mViewCreated and
     * the load runs.
     */
    private void tryViewCreatedFirstSight(){
        if(mUserSeen && mViewCreated){
            //do lazy load

            //here load what is shown to user
            onLoadMainContent();
        }
    }

    /**
     * Starts a full reload. GetSettingTask's reply itself sets restartMode and page 1, so this
     * path always replaces the list instead of appending.
     */
    void onLoadMainContent(){
        onGenerateView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.plain_list, container, false);

        //get intent value
        Bundle bundle = getArguments();

        // With no arguments the page stays in campaign-list mode and the back action stays
        // visible.
        if (bundle != null) {
            if (bundle.containsKey(INTENT_SHAKE_MODE)) {
                isInShakeMode = true;
            }
            if (bundle.containsKey(INTENT_LOAD_SHAKE_MODE)) {
                intent_mode = getArguments().getString(INTENT_LOAD_SHAKE_MODE);
            }
        }

        progressBar_loading = rootView.findViewById(R.id.progressBar_loading);
        layout_disconnected = rootView.findViewById(R.id.layout_disconnected);
        button_retry = rootView.findViewById(R.id.button_retry);
        layout_header_menu = rootView.findViewById(R.id.layout_header_menu);
        textView_back_action = rootView.findViewById(R.id.textView_back_action);
        textView_bar_title = rootView.findViewById(R.id.textView_bar_title);
        imageView_more_menu = rootView.findViewById(R.id.imageView_more_menu);
        textView_login = rootView.findViewById(R.id.textView_login);
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        textView_font_sign = rootView.findViewById(R.id.textView_font_sign);
        textView_data_plain = rootView.findViewById(R.id.textView_data_plain);
        imageView_prize = rootView.findViewById(R.id.imageView_prize);
        layout_refresh = rootView.findViewById(R.id.layout_refresh);
        recyclerView_item_list = rootView.findViewById(R.id.recyclerView_item_list);
        // The same manager is later read by ScrollMore to find the visible positions.
        llManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        // Four equal colors keep the refresh spinner red throughout its animation.
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        layout_refresh.setOnRefreshListener(this);

        // Screen size in pixels, used for the prize icon's drag limits and for snapping it to an
        // edge.
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        typeface = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
        //load resource
        textView_back_action.setTypeface(typeface);
        textView_login.setTypeface(typeface);
        textView_font_sign.setText(getResources().getString(R.string.fa_black_board_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(getResources().getString(R.string.no_campaign_list));

        // Campaign-list mode shows login and the prize icon; record mode hides both and uses the
        // record title.
        if (!isInShakeMode) {
            textView_login.setVisibility(View.VISIBLE);
            imageView_more_menu.setVisibility(View.GONE);
            textView_bar_title.setText(getResources().getString(R.string.shake_campaign_title));
            imageView_prize.setVisibility(View.VISIBLE);
        } else {
            textView_login.setVisibility(View.GONE);
            imageView_more_menu.setVisibility(View.INVISIBLE);
            textView_bar_title.setText(getResources().getString(R.string.shake_record_text));
            imageView_prize.setVisibility(View.GONE);
        }

        luckyCampaignList = new ArrayList<>();
        // A recreated view gets a new list, so the next page 1 builds an adapter for both
        lclAdapter = null;


        //bottom sheet behavior setting
        bottomSheetView = getLayoutInflater().inflate(R.layout.dialog_fill_personal_info, null);
        // setContentView has to come before BottomSheetBehavior.from, because the behavior is
        // taken from the content's parent container, which exists only once content is set.
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(bottomSheetView);
        bsBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        // The form views are looked up in the dialog, not in rootView, since they live in the
        // sheet layout.
        textView_close = dialog.findViewById(R.id.textView_close);
        editText_participant_name = dialog.findViewById(R.id.editText_participant_name);
        editText_participant_email = dialog.findViewById(R.id.editText_participant_email);
        editText_participant_address = dialog.findViewById(R.id.editText_participant_address);
        button_submit = dialog.findViewById(R.id.button_submit);
        progressBar_update_info = dialog.findViewById(R.id.progressBar_update_info);

        textView_close.setTypeface(typefaceIco);
        //set peak height to same as screen size
        bsBehavior.setPeekHeight(context.getResources().getDisplayMetrics().heightPixels);

        //initialize notice dialog
        nDialog = new NoticeDialog(context);
        // Registers this fragment so the notice dialog's cancel reaches onCancelHandleListener.
        onSetDialogAction(nDialog);

        // SingleTapConfirm makes the detector report single taps, which onTouch treats as clicks
        // as opposed to drags.
        gestureDetector = new GestureDetector(getActivity(), new SingleTapConfirm());

        if(intent_mode != null){
            textView_back_action.setVisibility(View.INVISIBLE);
        }

        //set listener
        BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            // When the user swipes the sheet away, the dialog is dismissed and any row spinner
            // left on by an item click is hidden.
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        dialog.dismiss();
                        //dismiss the progress bar
                        if (progress_bar_processing != null) {
                            if (progress_bar_processing.getVisibility() == View.VISIBLE) {
                                progress_bar_processing.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
        //set listener
        bsBehavior.setBottomSheetCallback(mBottomSheetCallback);
        textView_login.setOnClickListener(this);
        textView_close.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        button_submit.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        imageView_prize.setOnTouchListener(this);
        // The scroll listener dims the prize icon while the list is dragged.
        recyclerView_item_list.addOnScrollListener(new CustomScrollListener());
        //set typeface of name filed when necessary
        editText_participant_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field uses the light font for its hint and typed text uses the regular
                // font; the email and address fields below follow the same rule.
                if (s.length() > 0) {
                    editText_participant_name.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                } else {
                    editText_participant_name.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        });

        //set typeface of email filed when necessary
        editText_participant_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    editText_participant_email.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                } else {
                    editText_participant_email.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        });

        editText_participant_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    editText_participant_address.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                } else {
                    editText_participant_address.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                }
            }
        });

        return rootView;
    }

    public boolean isEmailValid(String email) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }



    //initialize cancel action override method
    private void onSetDialogAction(NoticeDialog dialog) {
        // Hands this fragment to the dialog as the receiver of its cancel action.
        dialog.onGetCancelActionInterface(this);
    }

    /**
     * Only mode 1, set after a verified number comes back, closes the bottom sheet; in mode 0 the
     * cancel does nothing here.
     */
    @Override
    public void onCancelHandleListener() {
        //cancel dialog action
        switch (dialog_action_mode) {
            case 1:
                //detect return from shake acc verify page
                dialog.dismiss();

                break;
        }
    }

    //handle the response toward shake campaign
    private class UpdateMemberTask extends AsyncTask<String, Void, String> {


        /**
         * Shows the spinner inside the bottom sheet for as long as the registration request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_update_info.setVisibility(View.VISIBLE);
        }

        /**
         * params holds, in order, the URL, name, email, phone and address. Every failure is
         * returned as text starting with "Exception: ", so onPostExecute can branch on that prefix
         * rather than catch anything.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                //encrypt the confidential string
                MCrypt mCrypt = new MCrypt();
                //pass encrypted string to be payload value
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                //insert api token rules
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                // Each value is URL-encoded on its own and joined with & into a form body.
                data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                data += "&" + URLEncoder.encode("handphone", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                data += "&" + URLEncoder.encode("address", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8");


                //start go server URL pass string param
                URL url = new URL(params[0]);
                // Both timeouts are 15 seconds. setDoOutput makes an HTTP connection send the body
                // as a POST.
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                //required if pass any params to server
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                //pass the string to server
                wr.write(data);
                wr.flush();
                wr.close();

                // Lines are joined with no separator, so the JSON arrives as one string whatever
                // its line breaks.
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String text = sb.toString();
                // A body of the literal text null turns into an empty string, which the caller
                // treats as a failure.
                return text.equals("null") ? "" : text;
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The page was left while the request ran
            if (!isAdded()) return;
            // The sheet spinner is hidden whatever the outcome, and every outcome ends with a
            // reload.
            progressBar_update_info.setVisibility(View.GONE);
            // Status "1" marks success: both copies of the member flag become "1", the form is
            // cleared and the server's data text is toasted. Any other status expects data to be
            // an object with an error field.
            if (result != null) {
                if (!result.startsWith("Exception") && !result.trim().isEmpty()) {
                    try {
                        //parse JSON format from string
                        JSONObject jsonObject = new JSONObject(result);

                        //check its status and data to know are there any error
                        if (jsonObject.getString("status").equals("1")) {
                            //save the local memory of member details
                            MainActivity.member_status = "1";
                            // Setting the flag here makes the reload that follows, and
                            // onDetectAccountVerified(1), treat the user as having details.
                            member_status = "1";
                            nDialog.onSetNoticeDialogTitle("Successful", "Lucky shake campaign registration has successful");
                            //notify success message
                            Toast.makeText(context, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();

                            editText_participant_name.setText("");
                            editText_participant_email.setText("");
                            editText_participant_address.setText("");
                        } else {
                            // If data is a plain string instead of an object, getJSONObject
                            // throws, and the catch below shows the generic failure toast.
                            JSONObject mJObject = jsonObject.getJSONObject("data");

                            Toast.makeText(context, "Error(s): " + mJObject.getString("error"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
            }

            //reload the page content
            onLoadMainContent();
        }
    }

    //configure setting
    private class GetSettingTask extends AsyncTask<String, Void, String> {

        /**
         * Sends the encrypted payload, the OS type and the device id; the reply carries the theme
         * and member settings.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                //encrypt the confidential string
                MCrypt mCrypt = new MCrypt();
                //pass encrypted string to be payload value
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                //insert api token rules
                data += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                //start go server URL pass string param
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                //required if pass any params to server
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                //pass the string to server
                wr.write(data);
                wr.flush();
                wr.close();

                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String text = sb.toString();
                return text.equals("null") ? "" : text;
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * doInBackground never returns null, so result can be trimmed directly.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The page was left while the request ran
            if (!isAdded()) return;
            if (!result.trim().isEmpty() && !result.startsWith("Exception")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Only status "1" with a data object updates color and member status;
                    // otherwise the earlier values stay.
                    if (jsonObject.getString("status").equals("1")) {
                        //retrieve the data if there are
                        JSONObject settings = jsonObject.getJSONObject("data");

                        //sync color settings
                        color = settings.getString("mobile_theme");
                        //store member status
                        member_status = settings.getString("member_has_details");
                        //also store the member status value for main menu (MainActivity.member_status)
                        MainActivity.member_status = settings.getString("member_has_details");

                        // Color.parseColor needs a form such as #RRGGBB, which mobile_theme is
                        // expected to hold.
                        layout_header_menu.setBackgroundColor(Color.parseColor(color));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("exception", "true");
            }

            // Runs after every settings reply, parsed or not, using MainActivity's copy of the
            // member flag; this can open the sheet or the verification page before the list loads.
            onDetectAccountVerified(0);

            // The list is requested only after settings, so color and member status are set before
            // any row is clicked.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                restartMode = true;
                loadPage = 1;
                new LuckyCampListTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaigns/" + 1);
            } else {
                onNoWifiLayoutVisible();
            }
        }
    }

    //retrieve the shake campaign list result
    private class LuckyCampListTask extends AsyncTask<String, Void, String> {

        /**
         * A restart shows the full-page spinner, hides the empty and offline layouts and clears
         * the old rows. An append adds a null footer row, or shows the full spinner when there are
         * no rows yet.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //ensure if here is restarting mode
            if (restartMode) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }
                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }

                if (lclAdapter != null) {
                    if (luckyCampaignList.size() > 0) {
                        luckyCampaignList.clear();
                        lclAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (lclAdapter != null) {
                    if (luckyCampaignList.size() > 0) {
                        //adding null object for allocated mProgressBar row display
                        luckyCampaignList.add(null);
                        handler = new Handler();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                lclAdapter.notifyItemInserted(luckyCampaignList.size() - 1);
                            }
                        };
                        handler.post(runnable);
                    } else {
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Posts the payload and device id to the page URL; its failure and null handling match the
         * other tasks.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                //encrypt the confidential string
                MCrypt mCrypt = new MCrypt();
                //pass encrypted string to be payload value
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                //insert api token rules
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                //start go server URL pass string param
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                //required if pass any params to server
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                //pass the string to server
                wr.write(data);
                wr.flush();
                wr.close();

                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                String text = sb.toString();
                return text.equals("null") ? "" : text;
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * The loading indicator is taken down first, then the reply is parsed and rows are
         * appended.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The page was left while the request ran
            if (!isAdded()) return;
            Log.i("lucky_list", result);
            if (lclAdapter != null) {
                // A restart's reply replaces the rows, also those of a reload that came back first
                if (restartMode && luckyCampaignList.size() > 0) {
                    luckyCampaignList.clear();
                    lclAdapter.notifyDataSetChanged();
                }
                // On an append, the last entry is the null footer from onPreExecute. With 10 rows
                // plus the footer, index 10 is removed and notifyItemRemoved(10) follows; clearing
                // loading_status lets the adapter ask for more again.
                if (luckyCampaignList.size() > 0) {
                    //removing null object for load row
                    luckyCampaignList.remove(luckyCampaignList.size() - 1);
                    lclAdapter.notifyItemRemoved(luckyCampaignList.size());
                    //cancel the upcoming loading progress
                    lclAdapter.loading_status = false;
                } else {
                    // With an adapter but no rows, the full-page spinner was the indicator, so it
                    // is hidden here.
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }
            // An empty reply stops paging and leaves the rows as they are.
            if (!result.trim().isEmpty()) {
                if (!result.startsWith("Exception")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // A status other than "1" leaves the screen unchanged. A string in data
                        // means there are no campaigns at all.
                        if (jsonObject.getString("status").equals("1")) {
                            if (jsonObject.get("data") instanceof String) {
                                layout_no_data.setVisibility(View.VISIBLE);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    // Rows on this page allow ScrollMore to ask for the next one.
                                    isPageContinueLoaded = true;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject campaign = jsonArray.getJSONObject(i);

                                        HashMap<String, String> tempMap = new HashMap<>();

                                        tempMap.put("id", campaign.getString("id"));
                                        tempMap.put("banner", campaign.getString("banner"));
                                        tempMap.put("thumbnails", campaign.getString("thumbnails"));
                                        // The date_start key stores the whole range as "start -
                                        // end".
                                        tempMap.put("date_start", campaign.getString("date_start") + " - " + campaign.getString("date_end"));
                                        tempMap.put("prize_on_off", campaign.getString("prize_on_off"));
                                        //restore back the html english characters (advance usage) version
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            tempMap.put("title", Html.fromHtml(campaign.getString("title"), Html.FROM_HTML_MODE_LEGACY).toString());
                                            tempMap.put("details", Html.fromHtml(campaign.getString("details"), Html.FROM_HTML_MODE_LEGACY).toString());
                                        } else {
                                            tempMap.put("title", Html.fromHtml(campaign.getString("title")).toString());
                                            tempMap.put("details", Html.fromHtml(campaign.getString("details")).toString());
                                        }

                                        // The two modes read different fields. A missing field
                                        // throws JSONException, which shows the no-data layout and
                                        // a toast.
                                        if (!isInShakeMode) {
                                            tempMap.put("current_session", campaign.getString("current_session"));
                                            tempMap.put("current_chances", campaign.getString("current_chances"));
                                            tempMap.put("next_session", campaign.getString("next_session"));
                                            tempMap.put("next_chances", campaign.getString("next_chances"));
                                            tempMap.put("status", campaign.getString("status"));
                                        } else {
                                            tempMap.put("total_records", campaign.getString("total_records"));
                                        }

                                        //handle the multiple delivery options
                                        JSONArray deliveryOptions = campaign.getJSONArray("delivery_options");
                                        StringBuilder str = new StringBuilder();
                                        for (int j = 0; j < deliveryOptions.length(); j++) {
                                            str.append(deliveryOptions.get(j));

                                            str.append(",");
                                        }
                                        tempMap.put("delivery_options", str.toString());

                                        luckyCampaignList.add(tempMap);
                                    }
                                    // Later pages only notify the existing adapter. The first page
                                    // with rows creates it and registers the click and load-more
                                    // callbacks.
                                    if (lclAdapter != null) {
                                        //simply update the data set
                                        lclAdapter.notifyDataSetChanged();
                                    } else {
                                        //recyclerview must be initialized
                                        if (!isInShakeMode) {
                                            // Mode 0 shows campaign rows and mode 1 shows shake
                                            // record rows. The adapter is built once for each view,
                                            // and later pages only notify it.
                                            lclAdapter = new LuckyCampaignListAdapter(context, luckyCampaignList, 0);
                                        } else {
                                            lclAdapter = new LuckyCampaignListAdapter(context, luckyCampaignList, 1);
                                        }
                                        recyclerView_item_list.setAdapter(lclAdapter);
                                        onSetClickItemAction(lclAdapter);
                                    }
                                } else {
                                    // An empty page shows the no-data layout only when the list
                                    // has no rows. Taking loadPage back makes the next scroll ask
                                    // for the same number again: page 3 empty sets it to 2, and
                                    // the next ScrollMore requests 3.
                                    if (luckyCampaignList.size() <= 0) {
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }
                                    loadPage -= 1;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is treated like an empty list.
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A network failure swaps the list for the offline layout and stops paging
                    // until a retry or refresh restarts it.
                    layout_refresh.setVisibility(View.GONE);
                    layout_disconnected.setVisibility(View.VISIBLE);
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    isPageContinueLoaded = false;
                }
            } else {
                // An empty reply stops further page requests.
                isPageContinueLoaded = false;
            }
        }
    }

    //handle validating shake campaign account
    boolean onDetectAccountVerified(int source) {
        //initialize status of member 1:member 0:anonymous
        String temp_member_status = "0";

        if (source == 0) {
            temp_member_status = MainActivity.member_status;
        } else {
            temp_member_status = member_status;
        }


        // Any value other than "1" lands in the last branch, which records banned_phone and offers
        // the form.
        if (UniversalVariable.shake_account.equals("1")) {
            if (temp_member_status.equals("1")) {
                //already had personal details
                if (UniversalVariable.phone_verified_state.equals("1")) {
                    //already verified his/her phone number
                    if (!isInShakeMode) {
                        imageView_prize.setVisibility(View.VISIBLE);
                    } else {
                        imageView_prize.setVisibility(View.GONE);
                    }
                    Log.i("status", "0");
                    return true;
                } else {
                    //request user to verify before update his/her personal info details
                    imageView_prize.setVisibility(View.GONE);
                    // An unverified phone sends the user to ShakeAccVerifyPage, like the sheet once
                    // per isFirstLoadShake cycle. Its result comes back under
                    // RESULT_RETURN_FROM_VERIFICATION.
                    if (isFirstLoadShake) {
                        // The verification page opens without checking mUserSeen, unlike the
                        // bottom sheet below. Its reply arrives in onActivityResult.
                        startActivityForResult(new Intent(context, ShakeAccVerifyPage.class), RESULT_RETURN_FROM_VERIFICATION);
                        isFirstLoadShake = false;
                    }
                    Log.i("status", "1");
                    return false;
                }
            } else {
                //as the first time no detail record, detailed this as new member
                submit_mode = 0;
                imageView_prize.setVisibility(View.GONE);

                // The sheet opens only once the page has been seen, so a tab loading off screen
                // does not pop it up.
                if(mUserSeen && isFirstLoadShake){
                    dialog.show();
                    isFirstLoadShake = false;
                }
                Log.i("status", "2");
                return false;
            }
        } else {
            //new account with default activating
            banned_phone_number = UniversalVariable.banned_phone;
            imageView_prize.setVisibility(View.GONE);
            if(mUserSeen && isFirstLoadShake){
                dialog.show();
                isFirstLoadShake = false;
            }
            Log.i("status", "3");
            return false;
        }

    }

    /**
     * The spinner stays for 2 seconds, and only then does the restart begin, with its own loading
     * indicator.
     */
    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_refresh.setRefreshing(false);
                onRestartAction();
            }
        }, 2000);
    }

    /**
     * The prize icon can be dragged within limits and snaps to the nearer side edge when released.
     * A confirmed tap snaps it as well and opens LuckyMomentList.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == imageView_prize.getId()) {
            if (gestureDetector.onTouchEvent(event)) {
                // For SCREEN_WIDTH 1080 and an icon 200 wide at x 600, 600 >= 540, so the icon
                // moves to x 880; an x below 540 moves it to 1.
                if (v.getX() >= SCREEN_WIDTH / 2) {
                    v.setX(SCREEN_WIDTH - v.getWidth());
                } else {
                    v.setX(1);
                }
                Intent intent = new Intent(context, LuckyMomentList.class);
                intent.putExtra("theme_color", color);
                startActivityForResult(intent, RESULT_LUCKY_MOMENT_PAGE);
                return true;
            } else {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The offset keeps the icon under the same point of the finger: with the
                        // icon at x 100 and the finger at raw x 150, dX is -50, and moving the
                        // finger to 400 places the icon at 350.
                        dX = (int) v.getX() - (int) event.getRawX();
                        dY = (int) v.getY() - (int) event.getRawY();
                        touch_action = MotionEvent.ACTION_DOWN;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // x must stay strictly between 0 and the screen width minus the icon
                        // width. y is also capped 18% of the screen height above the bottom:
                        // height 1920 and icon height 200 give a limit of 1720 - 345.6 = 1374.4.
                        boundaryX = SCREEN_WIDTH - v.getWidth();
                        boundaryY = SCREEN_HEIGHT - v.getHeight();
                        if (event.getRawX() + dX > 0 && event.getRawX() + dX < boundaryX) {
                            v.setX((int) event.getRawX() + dX);
                        }
                        if (event.getRawY() + dY > 0 && event.getRawY() + dY < (boundaryY - SCREEN_HEIGHT * 0.18)) {
                            v.setY((int) event.getRawY() + dY);
                        }
                        touch_action = MotionEvent.ACTION_MOVE;
                        return true; // Consumed
                    case MotionEvent.ACTION_UP:
                        // Snapping on release reuses the boundaryX stored by the last ACTION_MOVE.
                        if (v.getX() >= SCREEN_WIDTH / 2) {
                            v.setX(boundaryX);
                        } else {
                            v.setX(1);
                        }
                        touch_action = MotionEvent.ACTION_UP;
                        return true;
                    // Other actions are not consumed.
                    default:
                        return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Reopens the prompt gate, so an incomplete account sees the sheet or verification page
        // again; only a fully verified member goes on to UpdateInfo.
        if (v == textView_login) {
            //clear dialog show up check status
            isFirstLoadShake = true;

            if (onDetectAccountVerified(1)) {
                onIntentUpdateInfo();
            }
        } else if (v == textView_close) {
            // Closing the sheet by hand does the same cleanup as swiping it away.
            dialog.dismiss();
            //dismiss the progress bar
            if (progress_bar_processing != null) {
                if (progress_bar_processing.getVisibility() == View.VISIBLE) {
                    progress_bar_processing.setVisibility(View.GONE);
                }
            }
        } else if (v == textView_back_action) {
            if(getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == button_submit) {
            // Submits with the current stage and the phone number stored from verification.
            onHandleInfoSubmission(submit_mode, intended_phone_number);
        } else if (v == button_retry) {
            onRestartAction();
        }
    }

    //intent update info
    void onIntentUpdateInfo() {
        // Opens the details page with the theme color; a reply of 999 or 9999 reloads this list.
        Intent intent = new Intent(context, UpdateInfo.class);
        intent.putExtra("theme_color", color);
        startActivityForResult(intent, RESULT_UPDATE_INFO_PAGE);
    }

    /**
     * Called only when the adapter is created, so each adapter gets its listeners once.
     */
    private void onSetClickItemAction(LuckyCampaignListAdapter mAdapter) {
        //assign the interface of on click item listener
        mAdapter.onSetItemClickListener(this);
        mAdapter.setOnLoadMoreListener(this);
    }

    /**
     * Record mode never reloads here. In list mode the first resume is skipped, and any later
     * resume, such as coming back from a child page, restarts from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isInShakeMode) {
            //only call when main lucky campaign list
            if (isFirstLoaded) {
                //avoid duplicate item inserting
                isFirstLoaded = false;
            } else {
                onRestartAction();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking a shown page as seen on pause lets a view recreated later load as soon as
        // onViewCreated runs, without another visibility hint. A tab page not shown yet stays unseen.
        if (getUserVisibleHint()) {
            mUserSeen = true;
        }
    }

    /**
     * Marks a replacing load of page 1 and rebuilds; GetSettingTask's reply sets the same two
     * values again before the list request.
     */
    public void onRestartAction(){
        restartMode = true;
        loadPage = 1;
        onGenerateView();
    }

    //generate layout for lucky campaign list page
    private void onGenerateView() {
        // Without a network nothing is requested and the disconnected layout is shown.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            // With a network, any offline layout left from an earlier failure is replaced by the
            // list before settings are requested.
            if (layout_disconnected.getVisibility() == View.VISIBLE) {
                layout_disconnected.setVisibility(View.GONE);
            }
            if (layout_refresh.getVisibility() == View.GONE) {
                layout_refresh.setVisibility(View.VISIBLE);
            }
            new GetSettingTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id);
        } else onNoWifiLayoutVisible();
    }

    //generate no wifi connect UI
    public void onNoWifiLayoutVisible() {
        // Hides the list and shows the offline layout with its retry button.
        layout_refresh.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    //handle item click action
    @Override
    public void onItemClick(View v, int position, int viewType) {
        ImageView imageView_lucky_campaign_banner = v.findViewById(R.id.imageView_lucky_campaign_banner);
        progress_bar_processing = v.findViewWithTag("progress_bar_" + position);

        TextView textView_campaign_title, textView_campaign_date;

        if (viewType == 0) {
            textView_campaign_title = v.findViewById(R.id.textView_campaign_title);
            textView_campaign_date = v.findViewById(R.id.textView_campaign_date);
        } else {
            textView_campaign_title = v.findViewById(R.id.textView_cam_title);
            textView_campaign_date = v.findViewById(R.id.textView_cam_date);
        }
        //clear dialog show up check status
        isFirstLoadShake = true;

        if (onDetectAccountVerified(1)) {
            //filter the intent cautious
            onIntentFilter(viewType, imageView_lucky_campaign_banner, textView_campaign_title, textView_campaign_date);
            //set progress state on
            progress_bar_processing.setVisibility(View.VISIBLE);
        }
    }

    //intent filter
    void onIntentFilter(int viewType, ImageView imageView_lucky_campaign_banner, TextView textView_campaign_title, TextView textView_campaign_date) {
        // Campaign rows carry their values in the views' content descriptions and tags: the banner
        // description holds the picture, the title's description the id and its tag the delivery
        // options, the date's description the details and its tag the prize mode.
        if (viewType == 0) {
            Intent intent = new Intent(context, LuckyCampAllEvents.class);
            intent.putExtra("lc_pic", imageView_lucky_campaign_banner.getContentDescription().toString());
            intent.putExtra("lc_title", textView_campaign_title.getText().toString());
            intent.putExtra("lc_full_date", textView_campaign_date.getText().toString());
            intent.putExtra("lc_id", textView_campaign_title.getContentDescription().toString());
            intent.putExtra("lc_details", textView_campaign_date.getContentDescription().toString());
            intent.putExtra("delivery_options_intent", textView_campaign_title.getTag().toString());
            intent.putExtra("prize_list_mode", textView_campaign_date.getTag().toString());
            intent.putExtra("theme_color", color);
            startActivityForResult(intent, RESULT_AFTER_RETURN);
        } else {
            // Record rows open IntentFragActivity for the shake records of the campaign whose id
            // is in the title's content description.
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra("data_type", "user_shake_record");
            intent.putExtra("intent_shake_record", textView_campaign_title.getContentDescription().toString());
            intent.putExtra("intent_cam_title_for_record_list", textView_campaign_title.getText().toString());
            intent.putExtra("color_intent", color);
            startActivityForResult(intent, RESULT_AFTER_RETURN);
        }
    }


    /**
     * A page is fetched when the first visible position plus the number of visible children equals
     * the item count minus one. For example, 5 + 4 == 10 - 1 requests loadPage + 1; otherwise
     * loading_status is cleared so the adapter can ask again.
     */
    @Override
    public void ScrollMore() {

        if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() == lclAdapter.getItemCount() - 1) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                if (isPageContinueLoaded) {
                    //go next page
                    restartMode = false;
                    loadPage += 1;
                    new LuckyCampListTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaigns/" + loadPage);
                }

            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            lclAdapter.loading_status = false;
        }
    }

    //filter the detail submission method
    private void onHandleInfoSubmission(int submitMode, String mPhoneNumber) {
        // Stage 0 checks name and email and then opens phone verification. Stage 1 also needs the
        // phone number and sends the registration. The name length counts untrimmed text, so it
        // must be longer than 2 characters to pass.
        if (submitMode == 0) {
            if (editText_participant_name.getText().toString().trim().isEmpty() || editText_participant_email.getText().toString().trim().isEmpty()) {
                Toast.makeText(context, getResources().getString(R.string.fill_in_uncompleted_notice), Toast.LENGTH_SHORT).show();
            } else {
                if (isEmailValid(editText_participant_email.getText().toString().trim()) && editText_participant_name.getText().length() > 2) {

                    startActivityForResult(new Intent(context, ShakeAccVerifyPage.class), RESULT_RETURN_FROM_VERIFICATION);
                } else {
                    // Both field errors can show at once when both checks fail.
                    if (!isEmailValid(editText_participant_email.getText().toString().trim())) {
                        editText_participant_email.setError("Please enter your email in valid form");
                    }

                    if (editText_participant_name.getText().length() <= 2) {
                        editText_participant_name.setError("Please enter at least 3 characters for your name");
                    }
                }
            }
        } else {
            if (editText_participant_name.getText().toString().trim().isEmpty() || editText_participant_email.getText().toString().trim().isEmpty() || mPhoneNumber.trim().isEmpty()) {
                Toast.makeText(context, getResources().getString(R.string.fill_in_uncompleted_notice), Toast.LENGTH_SHORT).show();
            } else {
                if (isEmailValid(editText_participant_email.getText().toString().trim()) && editText_participant_name.getText().length() > 2) {
                    if (CheckNetworkStatus.isNetworkAvailable(context)) {
                        // Arguments follow UpdateMemberTask's order of URL, name, email, phone and
                        // address; an empty address is allowed.
                        new UpdateMemberTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/member/register", editText_participant_name.getText().toString().trim(), editText_participant_email.getText().toString().trim(), mPhoneNumber, editText_participant_address.getText().toString().trim());
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!isEmailValid(editText_participant_email.getText().toString().trim())) {
                        editText_participant_email.setError("Please enter your email in valid form");
                    }
                    if (editText_participant_name.getText().length() <= 2) {
                        editText_participant_name.setError("Please enter at least 3 characters for your name");
                    }
                }
            }
        }
    }

    //handle the result after return to this page
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_AFTER_RETURN) {
            if(progress_bar_processing != null) {
                progress_bar_processing.setVisibility(View.GONE);
            }
            if (resultCode == 999 || resultCode == 9999) {
                //refresh the list
                onLoadMainContent();
                //reset to default value to prevent conflict error
                dialog_action_mode = 0;
            }
        } else if (requestCode == RESULT_RETURN_FROM_VERIFICATION) {
            // RESULT_OK moves the form to stage 1. With data present, the verified number is
            // stored and the registration is sent at once with the form values still in the sheet.
            if (resultCode == Activity.RESULT_OK) {
                //get the argument from account verification (phone number verified)
                submit_mode = 1;

                if (data != null) {
                    //ensure shake account verification action
                    dialog_action_mode = 1;

                    intended_phone_number = data.getStringExtra("return_phone_number");

                    onHandleInfoSubmission(submit_mode, intended_phone_number);
                } else {
                    Toast.makeText(context, "Number is missing", Toast.LENGTH_SHORT).show();
                }
            } else {
                //reset back value
                submit_mode = 0;
            }
        } else if (requestCode == RESULT_UPDATE_INFO_PAGE) {
            if (resultCode == 999 || resultCode == 9999) {
                //refresh the list
                onLoadMainContent();
                //reset to default value to prevent conflict error
                dialog_action_mode = 0;
            }
        } else if (requestCode == RESULT_LUCKY_MOMENT_PAGE) {
            if (resultCode == 999 || resultCode == 9999) {
                //refresh the list
                onLoadMainContent();
                //reset to default value to prevent conflict error
                dialog_action_mode = 0;
            }
        }
    }

    /**
     * Dims the prize icon to 20% opacity while the user drags the list and restores it when
     * scrolling stops; settling leaves it as it is. onScrolled only logs the direction.
     */
    public class CustomScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if(dy > 0) {
                System.out.println("Scrolled Downwards");
            } else if(dy < 0) {
                System.out.println("Scrolled Upwards");
            } else {
                System.out.println("No Vertical Scrolled");
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    imageView_prize.setAlpha(0.2F);
                    break;
                }
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    break;
                }
                case RecyclerView.SCROLL_STATE_IDLE: {
                    imageView_prize.setAlpha(1.0F);
                    break;
                }
            }
        }
    }
    /**
     * Returning true on a single tap makes gestureDetector.onTouchEvent report the tap, which
     * onTouch turns into opening LuckyMomentList; drags return false and are handled as moves.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

    }


}
