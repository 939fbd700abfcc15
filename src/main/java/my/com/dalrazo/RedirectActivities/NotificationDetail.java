/*
 * Shows one notification, fetched from the merchant API using the push id in the intent. onCreate
 * binds the views, styles the header and calls onLoadMainContent. onLoadMainContent either starts
 * GetNotificationTask or switches to the disconnected layout, whose retry button calls it again.
 * The task posts through PlainListPage.post. On status "1" it fills the title, date, message and
 * an optional picture; other replies only toast.
 */
package my.com.dalrazo.RedirectActivities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one notification, fetched by the push_id extra: title, date, message and picture.
 */
public class NotificationDetail extends AppCompatActivity implements View.OnClickListener
{
    /**
     * NotificationList sets the same literal "push_id", so the two must stay equal.
     */
    public static final String INTENT_PUSH_ID = "push_id";

    String push_id;
    RelativeLayout layout_header_menu, layout_disconnected;
    View layout_content;
    TextView textView_back_action, textView_bar_title, textView_notification_title, textView_notification_date, textView_notification_message;
    ImageView imageView_notification_picture;
    Button button_retry;
    ProgressBar progressBar_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail);

        // Appended directly to the request path, so each notification has its own endpoint.
        push_id = getIntent().getStringExtra(INTENT_PUSH_ID);

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        layout_content = findViewById(R.id.layout_content);
        textView_notification_title = findViewById(R.id.textView_notification_title);
        textView_notification_date = findViewById(R.id.textView_notification_date);
        imageView_notification_picture = findViewById(R.id.imageView_notification_picture);
        textView_notification_message = findViewById(R.id.textView_notification_message);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);
        progressBar_loading = findViewById(R.id.progressBar_loading);

        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_bar_title.setText(getResources().getString(R.string.menu_notifications_text));

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        onLoadMainContent();
    }

    /**
     * Shows the content area and hides the disconnected notice before the request, so a retry
     * after a failure starts from the content view.
     */
    void onLoadMainContent()
    {
        if (CheckNetworkStatus.isNetworkAvailable(this))
        {
            layout_content.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);
            new GetNotificationTask().execute("https://www.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/notification/" + push_id);
        }
        else
        {
            onNoWifiLayoutVisible();
        }
    }

    /**
     * Shared by the offline check and by a failed request: it hides the content, shows the retry
     * layout and toasts.
     */
    void onNoWifiLayoutVisible()
    {
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
        Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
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
            finish();
        }
    }

    private class GetNotificationTask extends AsyncTask<String, Void, String>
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
            // Only the link is passed, so the body holds just the payload and the device id.
            return PlainListPage.post(params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Log.i("notification_detail", result);
            progressBar_loading.setVisibility(View.GONE);

            // post turns a literal "null" body into "", so a "null" reply and an empty one both
            // land here. The views stay unfilled.
            if (result.trim().isEmpty())
            {
                Toast.makeText(NotificationDetail.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }
            else if (result.startsWith("Exception"))
            {
                // A failed request gets the same disconnected layout and retry button as being
                // offline.
                onNoWifiLayoutVisible();
            }
            else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than "1" shows the generic failure toast and leaves the
                    // fields empty.
                    if (jsonObject.getString("status").equals("1"))
                    {
                        JSONObject data = jsonObject.getJSONObject("data");
                        textView_notification_title.setText(data.getString("title"));
                        textView_notification_date.setText(data.getString("date"));
                        textView_notification_message.setText(data.getString("message"));

                        // Picasso refuses an empty path, so the picture shows only when one was sent
                        if (!data.getString("picture").trim().isEmpty())
                        {
                            imageView_notification_picture.setVisibility(View.VISIBLE);
                            // getString is called again here, returning the same value that passed
                            // the emptiness check.
                            Picasso.get().load(data.getString("picture")).into(imageView_notification_picture);
                        }
                    }
                    else
                    {
                        Toast.makeText(NotificationDetail.this, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // Reached on a body that is not JSON or that lacks one of the keys read above.
                    Toast.makeText(NotificationDetail.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
