package my.com.dalrazo.RedirectActivities;

import android.content.Context;
import android.content.Intent;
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
 * Lists the merchant's notifications in one request. A row opens NotificationDetail for its push
 * id.
 */
public class NotificationList extends Fragment implements View.OnClickListener, PlainListAdapter.OnItemClickListener
{
    public static final String TAG_PUSH_ID = "push_id";

    Context context;
    Typeface typefaceFa, typefaceIco;
    RelativeLayout layout_header_menu, layout_content, layout_no_data, layout_disconnected;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    Button button_retry;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    ProgressBar progressBar_loading;

    ArrayList<HashMap<String, String>> notificationList;
    PlainListAdapter plAdapter;

    // The list loads once the view exists and the page has been seen, whichever comes second
    private boolean mUserSeen = false, mViewCreated = false;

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
        if (!mUserSeen && isVisibleToUser)
        {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight()
    {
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

        layout_header_menu = (RelativeLayout) view.findViewById(R.id.layout_header_menu);
        textView_back_action = (TextView) view.findViewById(R.id.textView_back_action);
        textView_bar_title = (TextView) view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = (ImageView) view.findViewById(R.id.imageView_more_menu);
        layout_content = (RelativeLayout) view.findViewById(R.id.layout_content);
        layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);
        textView_font_sign = (TextView) view.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView) view.findViewById(R.id.textView_data_plain);
        layout_disconnected = (RelativeLayout) view.findViewById(R.id.layout_disconnected);
        button_retry = (Button) view.findViewById(R.id.button_retry);
        layout_refresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = (RecyclerView) view.findViewById(R.id.recyclerView_item_list);
        progressBar_loading = (ProgressBar) view.findViewById(R.id.progressBar_loading);

        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        textView_bar_title.setText(getResources().getString(R.string.menu_notifications_text));
        textView_back_action.setTypeface(typefaceFa);
        // This page has no more menu
        imageView_more_menu.setVisibility(View.INVISIBLE);

        textView_font_sign.setText(getResources().getString(R.string.fa_newsletter_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(getResources().getString(R.string.no_notification_text));

        // One request, no pull-to-refresh
        layout_refresh.setEnabled(false);
        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView_item_list.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        notificationList = new ArrayList<>();
        plAdapter = new PlainListAdapter(context, notificationList);
        plAdapter.setOnItemClickListener(this);
        recyclerView_item_list.setAdapter(plAdapter);

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    void onLoadMainContent()
    {
        if (CheckNetworkStatus.isNetworkAvailable(context))
        {
            layout_content.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);
            new GetNotificationListTask().execute("https://www.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/notifications");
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
            if (getActivity() != null)
            {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onItemClick(int position)
    {
        Intent intent = new Intent(context, NotificationDetail.class);
        intent.putExtra("push_id", notificationList.get(position).get(TAG_PUSH_ID));
        startActivity(intent);
    }

    private class GetNotificationListTask extends AsyncTask<String, Void, String>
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
            try
            {
                MCrypt mCrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }

                return sb.toString().equals("null") ? "" : sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Log.i("notification_list", result);
            progressBar_loading.setVisibility(View.GONE);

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
                        notificationList.clear();
                        for (int i = 0; i < data.length(); i++)
                        {
                            JSONObject json = data.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put(TAG_PUSH_ID, json.getString(TAG_PUSH_ID));
                            map.put("title", json.getString("title"));
                            map.put("subtitle", json.getString("date"));
                            notificationList.add(map);
                        }
                        plAdapter.notifyDataSetChanged();

                        // An empty list shows the no-data notice instead of the list
                        if (notificationList.size() == 0)
                        {
                            layout_no_data.setVisibility(View.VISIBLE);
                            layout_refresh.setVisibility(View.GONE);
                        }
                        else
                        {
                            layout_no_data.setVisibility(View.GONE);
                            layout_refresh.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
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
