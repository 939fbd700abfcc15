package my.com.dalrazo.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
 * Lists the user's shakes in one campaign (argument "intent_shake"), titled with the campaign
 * title, fetched in one request.
 */
public class FragShakeList extends Fragment implements View.OnClickListener
{
    Context context;

    ProgressBar progressBar_loading;
    RelativeLayout layout_disconnected, layout_header_menu, layout_no_data;
    Button button_retry;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;

    ArrayList<HashMap<String, String>> shakeList;
    String cam_id;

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
        // Only the first switch to visible counts, and later visibility changes do not reload.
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
        // Both flags are reset, so a recreated view loads again only once it is seen again.
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * setUserVisibleHint can arrive before or after view creation. Whichever of the two comes
     * second triggers the load.
     */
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

        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        textView_bar_title = view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        textView_font_sign = view.findViewById(R.id.textView_font_sign);
        textView_data_plain = view.findViewById(R.id.textView_data_plain);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);

        // IntentFragActivity always puts the three arguments; its colour is null when it got none.
        String color = getArguments().getString("theme_color");
        if(color == null || color.trim().isEmpty())
        {
            color = MainActivity.theme_color;
        }
        cam_id = getArguments().getString("intent_shake");
        layout_header_menu.setBackgroundColor(Color.parseColor(color));
        textView_bar_title.setText(getArguments().getString("intent_record_cam_title"));

        Typeface typeface = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        Typeface typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
        textView_back_action.setTypeface(typeface);
        textView_font_sign.setTypeface(typefaceIco);
        textView_font_sign.setText(getResources().getString(R.string.fa_black_board_ico));
        textView_data_plain.setText(getResources().getString(R.string.no_shake_record_text));

        // One request, no paging or pull to refresh
        imageView_more_menu.setVisibility(View.INVISIBLE);
        layout_refresh.setEnabled(false);
        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        shakeList = new ArrayList<>();

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        return view;
    }

    void onLoadMainContent()
    {
        if(CheckNetworkStatus.isNetworkAvailable(context))
        {
            layout_disconnected.setVisibility(View.GONE);
            layout_refresh.setVisibility(View.VISIBLE);
            new GetShakeListTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/shakes");
        }
        else
        {
            onNoWifiLayoutVisible();
        }
    }

    void onNoWifiLayoutVisible()
    {
        layout_refresh.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v)
    {
        if(v == textView_back_action)
        {
            if(getActivity() != null)
            {
                getActivity().finish();
            }
        }
        else if(v == button_retry)
        {
            onLoadMainContent();
        }
    }

    private class GetShakeListTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                //encrypt the confidential string
                MCrypt mCrypt = new MCrypt();
                //pass encrypted string to be payload value
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                URL url1 = new URL(params[0]);
                URLConnection conn = url1.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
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
            progressBar_loading.setVisibility(View.GONE);

            if(result.startsWith("Exception"))
            {
                onNoWifiLayoutVisible();
                return;
            }

            try
            {
                JSONObject jsonObject = new JSONObject(result);

                if(jsonObject.getString("status").equals("1"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        HashMap<String, String> tempMap = new HashMap<>();
                        // A shake without a prize has "" as its prize
                        tempMap.put("title", jsonObject1.getString("date"));
                        tempMap.put("subtitle", jsonObject1.getString("prize").isEmpty() ? jsonObject1.getString("status") : jsonObject1.getString("status") + ": " + jsonObject1.getString("prize"));
                        shakeList.add(tempMap);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }

            if(shakeList.size() > 0)
            {
                recyclerView_item_list.setAdapter(new PlainListAdapter(context, shakeList));
            }
            else
            {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }
}
