/*
 * Shows a paged list of news for the merchant in UniversalVariable.company_id, fetching each page
 * from a remote JSON endpoint on a background AsyncTask. Loading waits until the view exists and
 * the fragment has been shown to the user; setUserVisibleHint and onViewCreated both go through
 * tryViewCreatedFirstSight, which calls onLoadMainContent. GetNewsListTask posts an encoded
 * payload and returns either the body or an "Exception:" string, and its onPostExecute parses the
 * rows into the shared newsList, building LatestNewsListAdapter on the first page that has rows.
 * Scrolling near the end asks for the next page, while pull-to-refresh and retry reload page 1;
 * loadPage, isPageRefresh and isPageContinueLoaded carry this paging state between the callbacks
 * and the task. Tapping a row opens NewsFullDetail with fields read back from that row's views.
 */
package my.com.dalrazo.RedirectActivities;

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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.Helper.MCrypt;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.PublicClassCall.ContactDialog;
import my.com.dalrazo.PublicClassCall.StatusBarCustom;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.Adapter.LatestNewsListAdapter;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, row-click and refresh listener, so all three interfaces route back to
 * methods in this class.
 */
public class NativeNewsList extends Fragment implements View.OnClickListener, LatestNewsListAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Argument key for an int read in onCreateView; a value of 0 hides the back control, and
     * without arguments the mode stays 1.
     */
    public static final String INTENT_NEWS_MODE = "intent_frag_news";
    /**
     * Argument key for the header title; a blank value falls back to the latest_news_title string.
     */
    public static final String INTENT_NEWS_TAB_TITLE = "intent_frag_news_tab_title";

    /**
     * Set in onAttach and used for inflation, fonts, toasts and network checks, so those steps
     * rely on the fragment being attached.
     */
    Context context;
    StatusBarCustom sbCustom;
    ContactDialog contactDialog;

    Typeface typefaceFa,typefaceIco;
    RelativeLayout layout_header_menu;
    TextView textView_back_action, textView_bar_title, textView_font_sign,textView_data_plain;
    ImageView imageView_more_menu;
    RelativeLayout layout_content, layout_no_data, layout_disconnected;
    Button button_retry;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    ProgressBar progressBar_loading;

    /**
     * Vertical layout manager whose first-visible position and child count drive the load-more
     * check in the scroll listener.
     */
    LinearLayoutManager llManager;
    RecyclerView.ItemDecoration decoration;

    //recycler view
    ArrayList<HashMap<String, String>> newsList;
    /**
     * Stays null until the first page with rows arrives; GetNewsListTask branches on null to
     * choose between showing the progress bar and editing list rows.
     */
    LatestNewsListAdapter lnlAdapter;

    //handler
    Handler handler;

    //first-sight tracking (view created and visible to user)
    private boolean mUserSeen = false;
    /**
     * Both flags must be true before the first load runs, and the hint may arrive before or after
     * onViewCreated; whichever comes second triggers the load.
     */
    private boolean mViewCreated = false;

    //page loader
    int loadPage = 1;
    /**
     * isPageContinueLoaded is cleared by an empty or failed response and gates further scroll
     * loads; isPageRefresh tells onPreExecute whether to clear the list (true) or append a null
     * loading row (false).
     */
    boolean isPageContinueLoaded = true,isPageRefresh = false;

    int frag_mode = 1;
    String tab_news_title = "";

    /**
     * Each TAG_ constant is both the JSON key read from a data item and the map key stored in
     * newsList, so renaming one changes both sides.
     */
    public static final String TAG_NEWS_URL = "url";
    public static final String TAG_NEWS_DATE = "date";
    public static final String TAG_NEWS_DESC = "desc";
    public static final String TAG_NEWS_ID = "id";
    public static final String TAG_NEWS_PICTURE = "picture";
    public static final String TAG_NEWS_THUMBNAIL = "thumbnail";
    public static final String TAG_NEWS_TITLE = "title";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first true hint counts; later hints while the view lives do not reload, because
        // mUserSeen stays true until onDestroyView.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    private void tryViewCreatedFirstSight() {

        // if view only created || visible to user only
        if (!mUserSeen || !mViewCreated) {
            return;
        }

        // if view created && visible to user
        onLoadMainContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags means a fragment whose view is rebuilt fetches page 1 again the next
        // time it is both created and shown.
        mViewCreated = false;
        mUserSeen = false;
    }

    void onLoadMainContent(){
        // Resets the page to 1 but leaves isPageRefresh as it is; callers that must replace
        // existing rows set it first, as onRefresh does.
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            layout_content.setVisibility(RelativeLayout.VISIBLE);
            layout_disconnected.setVisibility(RelativeLayout.GONE);
            loadPage = 1;
            new GetNewsListTask().execute("https://www.webportal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/newses/" + loadPage);
        }else{
            onNoWifiLayoutVisible();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.plain_list, container, false);

        if(getActivity() != null){
            // Both helpers need an Activity, so they stay null when none is attached; the
            // more-menu click relies on contactDialog.
            sbCustom = new StatusBarCustom(getActivity());
            contactDialog = new ContactDialog(getActivity(),context);
        }

        if (getArguments() != null) {
            frag_mode = getArguments().getInt(INTENT_NEWS_MODE);
            tab_news_title = getArguments().getString(INTENT_NEWS_TAB_TITLE);
        }


        typefaceFa = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        textView_bar_title = view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);

        layout_no_data = view.findViewById(R.id.layout_no_data);
        textView_font_sign = view.findViewById(R.id.textView_font_sign);
        textView_data_plain  = view.findViewById(R.id.textView_data_plain);

        textView_font_sign.setText(getResources().getString(R.string.fa_newsletter_ico));
        textView_data_plain.setText(getResources().getString(R.string.no_news_list_text));

        textView_back_action.setTypeface(typefaceFa);
        textView_font_sign.setTypeface(typefaceIco);

        if(tab_news_title.trim().isEmpty()){
            textView_bar_title.setText(getResources().getString(R.string.latest_news_title));
        }else{
            textView_bar_title.setText(tab_news_title);
        }
        // Color.parseColor throws IllegalArgumentException if MainActivity.theme_color is not a
        // colour string it accepts, such as "#RRGGBB".
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        layout_content = view.findViewById(R.id.layout_content);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);


        llManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView_item_list.setLayoutManager(llManager);

        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED,Color.RED);
        layout_refresh.setOnRefreshListener(this);

        newsList = new ArrayList<HashMap<String, String>>();
        // A new view gets a new list, so its adapter is made again on the first load
        lnlAdapter = null;
        /*
        * IF MODE = 0, BACK BUTTON NOT REQUIRED FOR THIS PAGE
        */
        if(frag_mode == 0){
            textView_back_action.setVisibility(TextView.INVISIBLE);
        }

        recyclerView_item_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event installs a fresh load-more listener on the adapter; the
                // adapter decides when ScrollMore is called.
                lnlAdapter.setOnLoadMoreListener(new LatestNewsListAdapter.OnLoadMoreListener() {
                    @Override
                    public void ScrollMore() {
                        // Requests a page once the last visible position reaches one less than the
                        // adapter's count. Example: first visible 4 with 6 children gives 10,
                        // which matches an item count of 11.
                        if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() == lnlAdapter.getItemCount() - 1) {
                            if (isPageContinueLoaded) {
                                loadPage++;
                                // Clearing isPageRefresh makes onPreExecute append a null loading
                                // row instead of clearing the list.
                                isPageRefresh = false;
                                new GetNewsListTask().execute("https://www.webportal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/newses/" + loadPage);
                            }
                        }else {
                            // When the end is not reached no request is made and the adapter's
                            // loading flag is reset, as onPostExecute also does after a page
                            // arrives.
                            lnlAdapter.loading_status = false;
                        }
                    }
                });
            }
        });

        button_retry.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        return view;
    }

    //get item click
    @Override
    public void onItemClick(View v) {
        // Each row carries more than it shows: the id sits in the description's content
        // description, the date value in the date view's content description, the large picture in
        // the title's content description and the URL in the description's tag; each is read with
        // toString, so the row binding must set all four.
        TextView textView_news_date = v.findViewById(R.id.textView_news_date);
        TextView textView_news_title = v.findViewById(R.id.textView_news_title);
        TextView textView_description = v.findViewById(R.id.textView_description);

        Intent intent = new Intent(context, NewsFullDetail.class);
        intent.putExtra("intent_news_id", textView_description.getContentDescription().toString());
        intent.putExtra("intent_news_title", textView_news_title.getText().toString());
        intent.putExtra("intent_news_date", textView_news_date.getContentDescription().toString());
        intent.putExtra("intent_news_big_pic", textView_news_title.getContentDescription().toString());
        intent.putExtra("intent_news_desc", textView_description.getText().toString());
        intent.putExtra("intent_news_url", textView_description.getTag().toString());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner shows for a fixed 2000 ms and is hidden before the reload starts;
        // progress during the reload comes from progressBar_loading instead.
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run can outlive the fragment's attachment, so the reload is skipped
                // once there is no Activity.
                if (getActivity() == null) return;
                layout_refresh.setRefreshing(false);
                // Set before onLoadMainContent so page 1 replaces the current rows rather than
                // being appended to them.
                isPageRefresh = true;
                onLoadMainContent();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields bound in onCreateView.
        if(v == button_retry){
            if(CheckNetworkStatus.isNetworkAvailable(context)){
                onRefreshList();
            }else{
                onNoWifiLayoutVisible();
            }
        }else if(v == textView_back_action){
            if(getActivity() != null) {
                // finish closes the whole hosting Activity, not only this fragment.
                getActivity().finish();
            }
        }else if(v == imageView_more_menu){
            contactDialog.onDialogShow();
        }
    }

    /**
     * Retry after a disconnect restarts from page 1 and shows the content layout again. It sets
     * isPageRefresh, so page 1 replaces the rows already shown instead of being appended.
     */
    void onRefreshList(){
        layout_content.setVisibility(RelativeLayout.VISIBLE);
        layout_disconnected.setVisibility(RelativeLayout.GONE);
        loadPage = 1;
        isPageRefresh = true;
        new GetNewsListTask().execute("https://www.webportal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/newses/" + loadPage);
    }

    /**
     * Registers this fragment as the row click target; called once, when the adapter is first
     * built.
     */
    void setOnClickAction(LatestNewsListAdapter lnlAdapter){
        lnlAdapter.setOnItemClickListener(this);
    }

    void onNoWifiLayoutVisible(){
        // Visibility is only swapped when needed, but the toast shows on every call, including
        // each retry made while offline.
        if(layout_content.getVisibility() == RelativeLayout.VISIBLE){
            layout_content.setVisibility(RelativeLayout.GONE);
        }
        if(layout_disconnected.getVisibility() == RelativeLayout.GONE) {
            layout_disconnected.setVisibility(RelativeLayout.VISIBLE);
        }
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs one page request: onPreExecute adjusts the list and progress on the UI thread,
     * doInBackground makes the network call, and onPostExecute merges the result into newsList.
     */
    private class GetNewsListTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(lnlAdapter != null) {
                // Three cases: a refresh over existing rows clears them; a follow-on page over
                // existing rows appends a null footer row; with no adapter or no rows only the
                // progress bar is shown.
                if (newsList.size() > 0) {
                    if (isPageRefresh) {
                        newsList.clear();
                        // The change notice is posted to the main looper, so it runs on a later
                        // pass of the main thread rather than inside the scroll callback that may
                        // have started this task.
                        handler = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                lnlAdapter.notifyDataSetChanged();
                            }
                        };
                        handler.post(r);

                        progressBar_loading.setVisibility(ProgressBar.VISIBLE);
                    } else {
                        // Example: with 10 rows the null goes to index 10 and
                        // notifyItemInserted(10) is posted; onPostExecute later removes that last
                        // entry.
                        newsList.add(null);
                        handler = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                lnlAdapter.notifyItemInserted(newsList.size() - 1);
                            }
                        };
                        handler.post(r);
                    }
                } else {
                    progressBar_loading.setVisibility(ProgressBar.VISIBLE);
                }
            }else{
                progressBar_loading.setVisibility(ProgressBar.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String text;
            try {
                //build encrypted payload
                MCrypt mcrypt = new MCrypt();

                // The body is built from a fixed string passed through mcrypt.encrypt and then
                // MCrypt.bytesToHex, so it is the same for every page; only the page number in the
                // URL changes.
                String encryptedPayload = MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER"));
                // Form-encoded as payload=<hex>, the only field sent.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encryptedPayload, "UTF-8");
                URL requestUrl = new URL(params[0]);
                URLConnection conn = requestUrl.openConnection();

                // Connecting and reading may each wait up to 15 seconds before an exception ends
                // up in the catch below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Enabling output makes the connection send a body; for an HTTP URL this turns the
                // request into a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so a multi-line body is joined into one line; JSON
                // parsing is unaffected.
                while((text = reader.readLine()) != null){
                    sb.append(text);
                }
                reader.close();

                text = sb.toString();
                // A literal "null" body becomes an empty string, which onPostExecute treats as no
                // data and which stops further paging.
                if(text.equals("null")){
                    return "";
                }else{
                    return text;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures come back as text with this prefix rather than being thrown;
                // onPostExecute recognises the prefix and shows the disconnected layout.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The task can finish after the fragment has detached; returning here avoids touching
            // resources and views with no Activity.
            if (getActivity() == null) return;
            Log.i("news_list",response);
            if(lnlAdapter != null) {
                // Undoes onPreExecute: with rows present, the last entry, normally the null
                // footer, is removed. Example: size 11 drops to 10 and notifyItemRemoved(10)
                // matches the inserted index. After a refresh the list was cleared, so the
                // progress bar is hidden instead.
                if (newsList.size() > 0) {
                    newsList.remove(newsList.size() - 1);
                    lnlAdapter.notifyItemRemoved(newsList.size());
                    lnlAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(ProgressBar.GONE);
                }
            }else{
                progressBar_loading.setVisibility(ProgressBar.GONE);
            }

            // Empty and failed responses both clear isPageContinueLoaded, so the scroll listener
            // stops requesting pages until a later response with rows sets it back to true.
            if (response.trim().isEmpty()) {
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else if (response.startsWith("Exception")) {
                onNoWifiLayoutVisible();
                isPageContinueLoaded = false;
            } else {
                try {
                    if (layout_content.getVisibility() == RelativeLayout.GONE) {
                        layout_content.setVisibility(RelativeLayout.VISIBLE);
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "status" of "1" counts as success; any other value shows
                    // failed_reached_data and leaves the list unchanged. A missing status or data
                    // key throws JSONException and reaches the catch below.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            isPageContinueLoaded = true;
                            //load
                            if (layout_no_data.getVisibility() == RelativeLayout.VISIBLE) {
                                layout_no_data.setVisibility(RelativeLayout.GONE);
                            }
                            if (layout_refresh.getVisibility() == RelativeLayout.GONE) {
                                layout_refresh.setVisibility(RelativeLayout.VISIBLE);
                            }
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject json = data.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(TAG_NEWS_DATE, json.getString(TAG_NEWS_DATE));
                                map.put(TAG_NEWS_ID, json.getString(TAG_NEWS_ID));
                                map.put(TAG_NEWS_PICTURE, json.getString(TAG_NEWS_PICTURE));
                                map.put(TAG_NEWS_URL, json.getString(TAG_NEWS_URL));
                                map.put(TAG_NEWS_THUMBNAIL, json.getString(TAG_NEWS_THUMBNAIL));
                                // Title and description arrive as HTML;
                                // Html.fromHtml(...).toString() keeps only the text, using
                                // FROM_HTML_MODE_LEGACY on API 24 and later and the one-argument
                                // form before that.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    map.put(TAG_NEWS_TITLE, Html.fromHtml(json.getString(TAG_NEWS_TITLE), Html.FROM_HTML_MODE_LEGACY).toString());
                                    map.put(TAG_NEWS_DESC, Html.fromHtml(json.getString(TAG_NEWS_DESC), Html.FROM_HTML_MODE_LEGACY).toString());
                                } else {
                                    map.put(TAG_NEWS_TITLE, Html.fromHtml(json.getString(TAG_NEWS_TITLE)).toString());
                                    map.put(TAG_NEWS_DESC, Html.fromHtml(json.getString(TAG_NEWS_DESC)).toString());
                                }
                                newsList.add(map);
                            }

                            //when loaded
                            if (lnlAdapter != null) {
                                // Later pages only notify the adapter that was built from newsList
                                // on the first page.
                                lnlAdapter.notifyDataSetChanged();
                            } else {
                                //when created
                                lnlAdapter = new LatestNewsListAdapter(context, newsList);
                                recyclerView_item_list.setAdapter(lnlAdapter);
                                decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                                // The divider is added only on this branch, so it is not stacked
                                // again for each page.
                                recyclerView_item_list.addItemDecoration(decoration);
                                //set on click action
                                setOnClickAction(lnlAdapter);

                            }

                        } else {
                            // An empty page shows the no-data layout only when nothing is listed
                            // yet; rows already shown stay visible.
                            if (newsList.size() == 0) {
                                layout_no_data.setVisibility(RelativeLayout.VISIBLE);
                                if (layout_refresh.getVisibility() == RelativeLayout.VISIBLE) {
                                    layout_refresh.setVisibility(RelativeLayout.GONE);
                                }
                            }
                            // Undoes the increment made by the scroll listener so the same page
                            // number is asked for again. Example: page 3 comes back empty,
                            // loadPage returns to 2, and the next scroll asks for 3 again.
                            loadPage = loadPage - 1;
                        }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A bad item stops the loop, so items added to newsList before it stay, and no
                    // adapter notice is sent for them.
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
