/*
 * Lets the member send their name, e-mail and address to the shake-campaign member endpoint. A
 * submit tap checks the required fields and connectivity, then starts UpdateMemberTask. That task
 * shows the progress bar, posts through PlainListPage.post off the main thread, and reads the JSON
 * reply. On status "1" it toasts the server's message, sets result 999 and finishes. Every other
 * outcome only toasts and leaves the form open for another try.
 */
package my.com.dalrazo.RedirectActivities.LuckyCampaign;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.PlainListPage;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the member's name, e-mail and address to the server. On success the caller gets result
 * 999, which makes LuckyCampaignList reload.
 */
public class UpdateInfo extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Views bound once in onCreate and used from onClick and from the task's callbacks.
     */
    RelativeLayout layout_header_menu;
    TextView textView_back_action, textView_bar_title;
    EditText editText_participant_name, editText_participant_email, editText_participant_address;
    Button button_submit;
    ProgressBar progressBar_update_info;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_info);

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        editText_participant_name = findViewById(R.id.editText_participant_name);
        editText_participant_email = findViewById(R.id.editText_participant_email);
        editText_participant_address = findViewById(R.id.editText_participant_address);
        button_submit = findViewById(R.id.button_submit);
        progressBar_update_info = findViewById(R.id.progressBar_update_info);

        // The caller's colour is "" when its settings request failed, so the app theme is used then.
        String color = getIntent().getStringExtra("theme_color");
        // The fallback covers both a missing extra and a blank one, because Color.parseColor
        // throws on anything that is not a colour string.
        if(color == null || color.trim().isEmpty())
        {
            color = MainActivity.theme_color;
        }
        layout_header_menu.setBackgroundColor(Color.parseColor(color));
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_bar_title.setText(getResources().getString(R.string.update_info_title));

        textView_back_action.setOnClickListener(this);
        button_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if(v == textView_back_action)
        {
            finish();
        }
        else if(v == button_submit)
        {
            // As in the register sheet, name and e-mail are required and the address may be empty.
            if(editText_participant_name.getText().toString().trim().isEmpty() || editText_participant_email.getText().toString().trim().isEmpty())
            {
                // The checks trim first, so a field holding only spaces counts as empty and no
                // request is sent.
                Toast.makeText(this, getResources().getString(R.string.fill_in_uncompleted_notice), Toast.LENGTH_SHORT).show();
            }
            else if(CheckNetworkStatus.isNetworkAvailable(this))
            {
                // Arguments: URL, name, email, address
                new UpdateMemberTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/member/update", editText_participant_name.getText().toString().trim(), editText_participant_email.getText().toString().trim(), editText_participant_address.getText().toString().trim());
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An inner (non-static) class, so its callbacks can reach the activity's views, setResult and
     * finish.
     */
    private class UpdateMemberTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressBar_update_info.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The params order follows the execute call (URL, name, email, address). post appends
            // name, email and address as form fields after its payload and device id.
            return PlainListPage.post(params[0], "name", params[1], "email", params[2], "address", params[3]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            progressBar_update_info.setVisibility(View.GONE);

            // post returns text starting "Exception" for any failure, such as a timeout or an I/O
            // error, so that prefix is shown as a connection problem.
            if(result.startsWith("Exception"))
            {
                Toast.makeText(UpdateInfo.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
            else
            {
                try
                {
                    // The reply is read as {"status": ..., "data": ...}. On success data is a
                    // message string; on failure it is an object holding "error".
                    JSONObject jsonObject = new JSONObject(result);

                    if(jsonObject.getString("status").equals("1"))
                    {
                        Toast.makeText(UpdateInfo.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                        // 999 makes LuckyCampaignList reload its list
                        setResult(999);
                        finish();
                    }
                    else
                    {
                        // The server's error text is shown with an "Error(s): " prefix, and the
                        // form keeps what the member typed.
                        Toast.makeText(UpdateInfo.this, "Error(s): " + jsonObject.getJSONObject("data").getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    // Reached on a body that is not JSON or that lacks one of the keys read above.
                    e.printStackTrace();
                    Toast.makeText(UpdateInfo.this, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
