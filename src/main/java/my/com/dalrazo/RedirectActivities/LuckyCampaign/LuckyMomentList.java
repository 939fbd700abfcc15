package my.com.dalrazo.RedirectActivities.LuckyCampaign;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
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
 * Lists the prizes the member has won in the shake campaigns, fetched in one request.
 */
public class LuckyMomentList extends AppCompatActivity implements View.OnClickListener
{
    ProgressBar progressBar_loading;
    RelativeLayout layout_disconnected, layout_header_menu, layout_no_data;
    Button button_retry;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;

    ArrayList<HashMap<String, String>> prizeList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list);

        progressBar_loading = findViewById(R.id.progressBar_loading);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);
        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        layout_no_data = findViewById(R.id.layout_no_data);
        textView_font_sign = findViewById(R.id.textView_font_sign);
        textView_data_plain = findViewById(R.id.textView_data_plain);
        layout_refresh = findViewById(R.id.layout_refresh);
        recyclerView_item_list = findViewById(R.id.recyclerView_item_list);

        // The caller's colour is "" when its settings request failed, so the app theme is used then.
        String color = getIntent().getStringExtra("theme_color");
        if(color == null || color.trim().isEmpty())
        {
            color = MainActivity.theme_color;
        }
        layout_header_menu.setBackgroundColor(Color.parseColor(color));

        Typeface typeface = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        Typeface typefaceIco = FontManager.getTypeface(this, "icofont.ttf");
        textView_back_action.setTypeface(typeface);
        textView_font_sign.setTypeface(typefaceIco);
        textView_font_sign.setText(getResources().getString(R.string.fa_black_board_ico));
        textView_data_plain.setText(getResources().getString(R.string.no_lucky_moment_text));
        textView_bar_title.setText(getResources().getString(R.string.lucky_moment_title));

        // One request, no paging or pull to refresh
        imageView_more_menu.setVisibility(View.INVISIBLE);
        layout_refresh.setEnabled(false);
        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        prizeList = new ArrayList<>();

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        onLoadMainContent();
    }

    void onLoadMainContent()
    {
        if(CheckNetworkStatus.isNetworkAvailable(this))
        {
            layout_disconnected.setVisibility(View.GONE);
            layout_refresh.setVisibility(View.VISIBLE);
            new GetPrizeListTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/prizes");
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
        Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v)
    {
        if(v == textView_back_action)
        {
            finish();
        }
        else if(v == button_retry)
        {
            onLoadMainContent();
        }
    }

    private class GetPrizeListTask extends AsyncTask<String, Void, String>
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
                        tempMap.put("title", jsonObject1.getString("title"));
                        // The campaign title is HTML, as in the campaign list
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            tempMap.put("subtitle", Html.fromHtml(jsonObject1.getString("campaign"), Html.FROM_HTML_MODE_LEGACY).toString() + "\n" + jsonObject1.getString("date"));
                        }
                        else
                        {
                            tempMap.put("subtitle", Html.fromHtml(jsonObject1.getString("campaign")).toString() + "\n" + jsonObject1.getString("date"));
                        }
                        prizeList.add(tempMap);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(LuckyMomentList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }

            if(prizeList.size() > 0)
            {
                recyclerView_item_list.setAdapter(new PlainListAdapter(LuckyMomentList.this, prizeList));
            }
            else
            {
                layout_no_data.setVisibility(View.VISIBLE);
            }
        }
    }
}
