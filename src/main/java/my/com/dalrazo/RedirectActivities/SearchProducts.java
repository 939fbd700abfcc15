/*
 * Fragment that searches a merchant's products on a remote endpoint and shows the matches in a
 * paged RecyclerView. A query comes either from the fragment arguments or from a SearchView
 * submit, and both start from page 1 with a GetSearchResult task that POSTs an encrypted payload
 * and parses the JSON reply on the main thread. The first reply puts a placeholder header row at
 * index 0 and creates the adapter. Later pages add a null footer row while loading, remove it on
 * reply, and append to the same list the adapter holds. The fields loadPage, current_query,
 * isPageContinueLoaded and search_list carry state between the scroll listener, the task and the
 * refresh and retry handlers, and the no-data and disconnected layouts are switched to match each
 * outcome.
 */
package my.com.dalrazo.RedirectActivities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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

import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.Helper.MCrypt;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.PublicClassCall.StatusBarCustom;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.Adapter.SearchListAdapter;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for adapter row clicks, the retry button and swipe-to-refresh.
 */
public class SearchProducts extends Fragment implements SearchListAdapter.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Keys of each row map in search_list; the header row stores "-1" under all four.
     */
    public static final String TAG_PRO_ID = "promotion_id";
    public static final String TAG_PRO_TITLE = "title";
    public static final String TAG_PRO_URL = "url";
    public static final String TAG_PRO_PIC = "pic";
    /**
     * Argument key for a query that is searched as soon as the view is ready.
     */
    public static final String INTENT_QUERY = "intent_query";

    LinearLayout layout_header_menu;
    SearchView searchView_keyword;
    RecyclerView recyclerView_item_list;
    TextView textView_font_sign, textView_data_plain;
    ProgressBar progressBar_loading;
    RelativeLayout layout_content, layout_disconnected, layout_no_data;
    SwipeRefreshLayout layout_swipe_refresh;
    Button button_retry;
    Context context;

    /**
     * Backing list shared with SearchListAdapter; once a reply arrives index 0 is the header row,
     * and a null entry at the end marks a page still loading.
     */
    ArrayList<HashMap<String, String>> search_list;
    LinearLayoutManager llManager;
    SearchListAdapter slAdapter;
    DividerItemDecoration diDecoration;

    StatusBarCustom sbCustom;

    /**
     * isPageContinueLoaded turns false after an empty page, an empty body or a failure, which
     * stops further page requests until a page with data arrives. isSearchFromClick decides
     * whether device_id is sent.
     */
    boolean isPageContinueLoaded = true, restartMode = false, isSearchFromClick = false;
    String current_query = "";
    /**
     * 1-based page number appended to the request URL; every new search resets it to 1 and only
     * the scroll listener increases it.
     */
    int loadPage = 1;

    Handler handler;

    Typeface typefaceIco;

    /**
     * Both flags must be true before tryViewCreatedFirstSight runs the initial query;
     * onDestroyView resets both.
     */
    private boolean mUserSeen = false, mViewCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A query passed in arguments marks the search as coming from a click, so its first
        // request omits the device id.
        if (getArguments() != null) {
            current_query = getArguments().getString(INTENT_QUERY);
            isSearchFromClick = true;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onSetInitialQuery();
        }
    }

    void onSetInitialQuery() {
        loadPage = 1;
        // A blank query does nothing here and leaves the screen as inflated. With no network the
        // disconnected layout replaces the content and no request is sent.
        if (!current_query.trim().isEmpty()) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                // Fills the field without submitting, so onQueryTextSubmit does not send a second
                // request.
                searchView_keyword.setQuery(current_query, false);
                new GetSearchResult().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/" + "products/search/" + Uri.encode(current_query) + "/" + "1");

            } else {
                layout_disconnected.setVisibility(View.VISIBLE);
                layout_content.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the context stored in onAttach, so onAttach must have run first.
        View rootView = LayoutInflater.from(context).inflate(R.layout.search_layout, container, false);

        if (getActivity() != null) {
            sbCustom = new StatusBarCustom(getActivity());
            typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
        }

        layout_header_menu = rootView.findViewById(R.id.layout_header_menu);
        searchView_keyword = rootView.findViewById(R.id.searchView_keyword);
        recyclerView_item_list = rootView.findViewById(R.id.recyclerView_item_list);
        progressBar_loading = rootView.findViewById(R.id.progressBar_loading);
        layout_content = rootView.findViewById(R.id.layout_content);
        layout_disconnected = rootView.findViewById(R.id.layout_disconnected);
        button_retry = rootView.findViewById(R.id.button_retry);
        layout_no_data = rootView.findViewById(R.id.layout_no_data);

        textView_font_sign = rootView.findViewById(R.id.textView_font_sign);
        textView_data_plain = rootView.findViewById(R.id.textView_data_plain);

        layout_swipe_refresh = rootView.findViewById(R.id.layout_swipe_refresh);
        layout_swipe_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        layout_swipe_refresh.setOnRefreshListener(this);

        textView_data_plain.setText(getResources().getString(R.string.no_search_result_from_search_view));
        textView_font_sign.setText(getResources().getString(R.string.fa_folder_search_ico));
        textView_font_sign.setTypeface(typefaceIco);

        llManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        // theme_color must be a string Color.parseColor accepts, such as "#RRGGBB", or this throws
        // IllegalArgumentException.
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView_keyword.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        // Expanding the view and then clearing focus keeps the text field open at full header
        // width without it taking focus when the screen opens.
        searchView_keyword.setMaxWidth(Integer.MAX_VALUE);
        searchView_keyword.onActionViewExpanded();
        searchView_keyword.clearFocus();

        // These ids name views inside the support SearchView, restyled here for white text on the
        // header.
        SearchView.SearchAutoComplete textView = searchView_keyword.findViewById(R.id.search_src_text);
        textView.setHintTextColor(Color.WHITE);
        textView.setTextColor(Color.WHITE);
        textView.setHint(getResources().getString(R.string.search_product_hint));

        View searchPlate = searchView_keyword.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.searchview_box);

        ImageView searchCloseButtonImage = searchView_keyword.findViewById(R.id.search_close_btn);
        searchCloseButtonImage.setImageResource(R.drawable.ic_close_black_24dp);
        searchCloseButtonImage.setColorFilter(ContextCompat.getColor(context, R.color.default_snow));

        search_list = new ArrayList<HashMap<String, String>>();
        // A recreated view gets a new list, so the next result builds an adapter for both
        slAdapter = null;

        searchView_keyword.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // A typed submit clears isSearchFromClick, so page 1 of this search sends
                // device_id. Offline, the content is hidden behind the disconnected layout and no
                // request is made.
                current_query = query;
                isSearchFromClick = false;
                if (CheckNetworkStatus.isNetworkAvailable(context)) {
                    onLoadContent(current_query);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    layout_content.setVisibility(View.GONE);
                    layout_disconnected.setVisibility(View.VISIBLE);
                }

                searchView_keyword.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView; typing alone never
                // searches.
                return false;
            }
        });

        recyclerView_item_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The load-more listener is registered again on every scroll event and reads
                // slAdapter each time.
                slAdapter.setOnLoadMoreListener(new SearchListAdapter.OnLoadMoreListener() {
                    @Override
                    public void ScrollMore() {

                        // Requests the next page when the visible rows reach the item before the
                        // last. Example: first visible 5 plus 10 child views is 15, which equals
                        // 16 items minus 1, so loadPage goes from 1 to 2 and page 2 is fetched;
                        // otherwise loading_status is cleared.
                        if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() == slAdapter.getItemCount() - 1) {
                            // Once a page has ended paging, this blocks further requests until a
                            // new search returns data.
                            if (isPageContinueLoaded) {
                                loadPage++;
                                new GetSearchResult().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/" + "products/search/" + Uri.encode(current_query) + "/" + loadPage);
                            }
                        } else {
                            slAdapter.loading_status = false;
                        }
                    }
                });
            }
        });

        // Runs only after every view above is bound, since it writes to the SearchView and the
        // layouts.
        onSetInitialQuery();

        button_retry.setOnClickListener(this);

        return rootView;
    }

    /**
     * Starts a fresh search: the page goes back to 1 and the rows are cleared, so onPostExecute
     * finds an empty list and adds the header again; the disconnected notice is hidden.
     */
    void onLoadContent(String query) {
        loadPage = 1;

        // Without an adapter there is nothing to notify; in that case onPostExecute clears the
        // list itself.
        if (slAdapter != null) {
            search_list.clear();
            slAdapter.notifyDataSetChanged();
        }

        if (layout_disconnected.getVisibility() == View.VISIBLE) {
            layout_disconnected.setVisibility(View.GONE);
        }

        new GetSearchResult().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/" + "products/search/" + Uri.encode(query) + "/" + "1");
    }

    void onSetNoWifiNotice() {
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Retry repeats the last query from page 1; offline only the toast appears and the
        // disconnected layout stays.
        if (v == button_retry) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                onLoadContent(current_query);
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the placeholder first row that every fresh result list starts with, and hides the
     * full-screen spinner because a reply has arrived.
     */
    void onAddHeaderView() {

        progressBar_loading.setVisibility(View.GONE);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put(TAG_PRO_ID, "-1");
        headerMap.put(TAG_PRO_TITLE, "-1");
        headerMap.put(TAG_PRO_URL, "-1");
        headerMap.put(TAG_PRO_PIC, "-1");
        search_list.add(headerMap);
    }

    void setOnClickAction(SearchListAdapter adapter) {
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view) {
        // The page URL is read from the content description of the clicked row's title view and
        // passed to ContentLoadWebView as intent_url.
        TextView textview_title = view.findViewById(R.id.textView_title);

        Intent intent = new Intent(context, ContentLoadWebView.class);
        intent.putExtra("intent_url", textview_title.getContentDescription().toString());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The spinner stays visible for 2 seconds before the current query is searched again from
        // page 1. With no query yet there is nothing to reload.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_swipe_refresh.setRefreshing(false);
                if (!current_query.trim().isEmpty()) {
                    onLoadContent(current_query);
                }
            }
        }, 2000);
    }

    /**
     * Runs one page request: the UI is prepared on the main thread, the network I/O runs in the
     * background, and the list and layouts are updated back on the main thread.
     */
    private class GetSearchResult extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // In restart mode the no-data and disconnected notices are hidden and the list is
            // emptied behind the full-screen spinner.
            if (restartMode) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }
                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }
                if (slAdapter != null && search_list.size() > 0) {
                    search_list.clear();
                    slAdapter.notifyDataSetChanged();
                }
            } else {
                // Otherwise a non-empty list gets a null footer row as its loading item, while an
                // empty list or a missing adapter shows the full-screen spinner instead.
                if (slAdapter != null) {
                    if (search_list.size() > 0) {
                        search_list.add(null);
                        // The insertion notice is posted to the main thread's queue, so it runs
                        // after onPreExecute returns rather than inside it.
                        handler = new Handler();
                        Runnable run = new Runnable() {
                            public void run() {
                                slAdapter.notifyItemInserted(search_list.size() - 1);
                            }
                        };
                        handler.post(run);
                    } else {
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // encrypting request payload
                MCrypt mcrypt = new MCrypt();

                // Every request body carries payload, the hex form of an MCrypt-encrypted fixed
                // string, form-encoded.
                String post_data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("YOUR_API_PASSPHRASE")), "UTF-8");

                // device_id is added only on page 1 of a typed search; argument-driven searches
                // and later pages omit it.
                if (!isSearchFromClick && loadPage <= 1) {
                    post_data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                }

                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();

                // Connect and read each time out after 15 seconds; a timeout takes the exception
                // path below and returns the error string.
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                // setDoOutput makes the request a POST with the form data as its body.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(post_data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;

                // Lines are joined with no separators, which JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                // A literal "null" body becomes the empty string, so onPostExecute treats it as no
                // data.
                if (sb.toString().equals("null")) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures come back as text starting with "Exception", which onPostExecute routes
                // to the disconnected notice.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left while the request ran
            if (!isAdded()) return;

            Log.i("search", result);

            // Reconciles the list before parsing. With an adapter, a non-empty list loses its last
            // entry, the loading footer, while an empty list, as left by onLoadContent, gets the
            // header instead.
            if (slAdapter != null) {
                if (search_list.size() > 0) {
                    search_list.remove(search_list.size() - 1);
                    slAdapter.notifyItemRemoved(search_list.size());
                    slAdapter.loading_status = false;
                } else {
                    onAddHeaderView();
                }
            } else {
                // Without an adapter the list holds at most the header of a failed attempt
                search_list.clear();
                onAddHeaderView();
            }

            // remove cursor from edittext
            searchView_keyword.clearFocus();

            // check if retrieve data is empty
            if (result.trim().isEmpty()) {
                // An empty reply shows a toast and stops paging but leaves the existing rows in
                // place.
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else if (result.startsWith("Exception")) {
                // Any result starting with "Exception", including the background error string,
                // brings up the disconnected layout.
                onSetNoWifiNotice();
                isPageContinueLoaded = false;
            } else {
                try {
                    if (layout_content.getVisibility() == View.GONE) {
                        layout_content.setVisibility(View.VISIBLE);
                    }

                    // Parsed on the main thread. A status other than "1" adds no rows and shows no
                    // message, and a missing key or malformed JSON ends in the catch below with a
                    // toast.
                    JSONObject jsonObjResult = new JSONObject(result);

                    // check if retrieve data status is true
                    if (jsonObjResult.getString("status").equals("1")) {
                        JSONArray data_array = jsonObjResult.getJSONArray("data");

                        if (data_array.length() > 0) {
                            isPageContinueLoaded = true;

                            if (layout_no_data.getVisibility() == View.VISIBLE) {
                                layout_no_data.setVisibility(View.GONE);
                            }

                            if (recyclerView_item_list.getVisibility() == View.GONE) {
                                recyclerView_item_list.setVisibility(View.VISIBLE);
                            }

                            // Each entry must have promotion_id, title, pic and url; a missing key
                            // throws JSONException and ends the loop.
                            for (int index = 0; index < data_array.length(); index++) {
                                JSONObject jsonData = data_array.getJSONObject(index);

                                HashMap<String, String> map = new HashMap<>();

                                map.put(TAG_PRO_ID, jsonData.getString("promotion_id"));

                                // Titles arrive as HTML and are stored as plain text; API 24 and
                                // up use the flagged fromHtml, older versions the single-argument
                                // form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    map.put(TAG_PRO_TITLE, Html.fromHtml(jsonData.getString("title"), Html.FROM_HTML_MODE_LEGACY).toString());
                                } else {
                                    map.put(TAG_PRO_TITLE, Html.fromHtml(jsonData.getString("title")).toString());
                                }

                                map.put(TAG_PRO_PIC, jsonData.getString("pic"));

                                map.put(TAG_PRO_URL, jsonData.getString("url"));

                                search_list.add(map);
                            }

                            // The adapter, the click listener and the divider are set up once for
                            // each view. Later pages only notify the existing adapter.
                            if (slAdapter != null) {
                                slAdapter.notifyDataSetChanged();
                            } else {
                                slAdapter = new SearchListAdapter(context, search_list);
                                recyclerView_item_list.setAdapter(slAdapter);
                                setOnClickAction(slAdapter);
                                diDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                                recyclerView_item_list.addItemDecoration(diDecoration);
                            }

                        } else {
                            // An empty page while the list holds only the header, meaning page 1
                            // found no matches, swaps in the no-data layout and drops the header
                            // too. On later pages the existing rows stay.
                            if (search_list.size() <= 1) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                if (recyclerView_item_list.getVisibility() == View.VISIBLE) {
                                    recyclerView_item_list.setVisibility(View.GONE);
                                }
                                search_list.clear();
                                if (slAdapter != null) {
                                    slAdapter.notifyDataSetChanged();
                                }
                            }

                            isPageContinueLoaded = false;
                        }
                    }
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                    // The layout_content shown above stays visible even when parsing fails.
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
