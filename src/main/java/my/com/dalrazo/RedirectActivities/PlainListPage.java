/*
 * Base fragment for simple list pages that fetch their whole list in one POST. Subclasses supply
 * the URL, the title, the no-data text and the mapping from item to row, and optionally a header
 * colour and a row-click action. Loading waits until the view exists and the page has been shown.
 * onLoadMainContent then checks connectivity and runs GetListTask. GetListTask calls the static
 * post, expects {"status":"1","data":[...]}, refills itemList, which it shares with
 * PlainListAdapter, and switches between the list and the no-data notice. post is also called
 * directly by other screens for their own requests.
 */
package my.com.dalrazo.RedirectActivities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.Adapter.PlainListAdapter;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain list page (notifications, timeline, records, shakes, prizes): fetches its list from the
 * merchant API in one request and shows one row per item, with the no-data and disconnected
 * notices. Each page gives its URL, titles and how a reply item becomes a row.
 */
public abstract class PlainListPage extends Fragment implements View.OnClickListener, PlainListAdapter.OnItemClickListener
{
    /**
     * Set in onAttach, before onCreateView, so fonts, the adapter and toasts can use it.
     */
    Context context;
    Typeface typefaceFa, typefaceIco;
    RelativeLayout layout_header_menu, layout_content, layout_no_data, layout_disconnected;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    Button button_retry;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    ProgressBar progressBar_loading;

    /**
     * The same instance is handed to the adapter, so clearing, adding and then
     * notifyDataSetChanged updates the rows. A new list is made each time the view is created.
     */
    protected ArrayList<HashMap<String, String>> itemList;
    PlainListAdapter plAdapter;

    // The list loads once the view exists and the page has been seen, whichever comes second
    private boolean mUserSeen = false, mViewCreated = false;

    /** The merchant API address of the list. */
    protected abstract String onGetListUrl();

    /**
     * Text shown in the header bar.
     */
    protected abstract String onGetPageTitle();

    /** The notice shown when the list is empty. */
    protected abstract int onGetNoDataText();

    /** The row (keys "title" and "subtitle") for one item of the reply's data. */
    protected abstract HashMap<String, String> onReadItem(JSONObject item) throws JSONException;

    /**
     * Must return a string Color.parseColor accepts, or onCreateView throws. Subclasses override
     * it to use a colour passed by the caller.
     */
    protected String onGetThemeColor()
    {
        return MainActivity.theme_color;
    }

    /**
     * Does nothing by default, so rows do nothing on tap unless a subclass overrides this.
     */
    @Override
    public void onItemClick(int position)
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first true counts; later hints are ignored until onDestroyView resets the flag.
        if (!mUserSeen && isVisibleToUser)
        {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        // If the page was already marked seen, for example by setUserVisibleHint(true) right after
        // the fragment was added, loading starts here.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Both flags reset, so a recreated view loads again only after it is seen again.
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight()
    {
        // For example, add then setUserVisibleHint(true): seen is true but there is no view yet,
        // so nothing happens. onViewCreated then makes both true and the load runs once.
        if (mUserSeen && mViewCreated)
        {
            onLoadMainContent();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.plain_list, container, false);

        typefaceFa = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        textView_bar_title = view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_content = view.findViewById(R.id.layout_content);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        textView_font_sign = view.findViewById(R.id.textView_font_sign);
        textView_data_plain = view.findViewById(R.id.textView_data_plain);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);

        // Runs during view creation, which is why onGetThemeColor overrides can use getActivity.
        layout_header_menu.setBackgroundColor(Color.parseColor(onGetThemeColor()));
        textView_bar_title.setText(onGetPageTitle());
        textView_back_action.setTypeface(typefaceFa);
        // This page has no more menu
        imageView_more_menu.setVisibility(View.INVISIBLE);

        textView_font_sign.setText(getResources().getString(R.string.fa_newsletter_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(getResources().getString(onGetNoDataText()));

        // One request, no pull-to-refresh
        layout_refresh.setEnabled(false);
        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView_item_list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        itemList = new ArrayList<>();
        // The adapter gets this page as its click listener, so taps reach onItemClick.
        plAdapter = new PlainListAdapter(context, itemList);
        plAdapter.setOnItemClickListener(this);
        recyclerView_item_list.setAdapter(plAdapter);

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    void onLoadMainContent()
    {
        // When offline no task starts and the disconnected layout offers a retry.
        if (CheckNetworkStatus.isNetworkAvailable(context))
        {
            layout_content.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);
            new GetListTask().execute(onGetListUrl());
        }
        else
        {
            onNoWifiLayoutVisible();
        }
    }

    void onNoWifiLayoutVisible()
    {
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v)
    {
        if (v == button_retry)
        {
            onLoadMainContent();
        }
        else if (v == textView_back_action)
        {
            // getActivity is null once the fragment is detached, so the check avoids a crash on a
            // late tap.
            if (getActivity() != null)
            {
                getActivity().finish();
            }
        }
    }

    /**
     * POSTs the payload and the device id, then the given name/value pairs, to the merchant API.
     * Gives the reply ("" for "null"), or "Exception: ..." when the request fails.
     */
    public static String post(String link, String... fields)
    {
        // Builds a URL-encoded form body: payload, device_id, then the pairs. post(url, "name",
        // "A", "email", "b@c") sends "payload=...&device_id=...&name=A&email=b%40c". Any exception
        // becomes a returned string instead of being thrown.
        try
        {
            MCrypt mCrypt = new MCrypt();
            // A fixed string is encrypted with MCrypt and hex-encoded before being URL-encoded.
            String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
            data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
            // Fields are read as name/value pairs. With an odd count the last name has no value
            // and is skipped: 5 fields give 2 pairs.
            for (int i = 0; i + 1 < fields.length; i += 2)
            {
                data += "&" + URLEncoder.encode(fields[i], "UTF-8") + "=" + URLEncoder.encode(fields[i + 1], "UTF-8");
            }

            URL url = new URL(link);
            URLConnection conn = url.openConnection();
            // 15 seconds each for connecting and for reading.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // For an HTTP connection, enabling output makes the request a POST carrying the body
            // written below.
            conn.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so a reply spread over several lines is joined without
            // separators; JSON still parses that way.
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
            reader.close();

            String text = sb.toString();
            // A literal "null" body becomes "", which callers handle as an empty reply.
            return text.equals("null") ? "" : text;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Callers test the "Exception" prefix to tell a failed request from a reply.
            return "Exception: " + e.getMessage();
        }
    }

    private class GetListTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Only the URL is passed, so the body holds just the payload and the device id.
            return post(params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Log.i("plain_list", result);
            progressBar_loading.setVisibility(View.GONE);

            // An empty or "null" reply only toasts; the list keeps its current rows.
            if (result.trim().isEmpty())
            {
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }
            else if (result.startsWith("Exception"))
            {
                onNoWifiLayoutVisible();
            }
            else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1"))
                    {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Cleared before refilling, so a retry replaces the rows instead of
                        // appending to them.
                        itemList.clear();
                        for (int i = 0; i < data.length(); i++)
                        {
                            // If onReadItem throws, the remaining items are skipped and the catch
                            // below shows the data-exception toast.
                            itemList.add(onReadItem(data.getJSONObject(i)));
                        }
                        plAdapter.notifyDataSetChanged();

                        // An empty list shows the no-data notice instead of the list
                        layout_no_data.setVisibility(itemList.size() == 0 ? View.VISIBLE : View.GONE);
                        // The list area is hidden when the no-data notice shows, and shown
                        // otherwise.
                        layout_refresh.setVisibility(itemList.size() == 0 ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        // Any status other than "1" toasts a failure and leaves the list as it
                        // was.
                        Toast.makeText(context, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
