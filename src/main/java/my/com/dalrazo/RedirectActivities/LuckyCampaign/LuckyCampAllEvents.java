/*
 * Shows one lucky campaign using only the extras of the launching intent, with no network request.
 * onCreate binds the views and colours the header from the passed theme colour, or from the
 * app-wide colour when none is passed. It then loads the banner with Picasso, fills in the title,
 * date and details, and turns the comma-terminated delivery options into a readable line. The only
 * interaction is the back text, which finishes the activity.
 */
package my.com.dalrazo.RedirectActivities.LuckyCampaign;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;

/**
 * Shows the campaign LuckyCampaignList hands over: banner, title, date range, details and
 * delivery options.
 */
public class LuckyCampAllEvents extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Bound once in onCreate; onClick tells the back text apart by comparing view identity, so
     * these references must stay the ones found in this layout.
     */
    RelativeLayout layout_header_menu;
    TextView textView_back_action, textView_bar_title;
    ImageView imageView_campaign_banner;
    TextView textView_campaign_title, textView_campaign_date, textView_campaign_details, textView_delivery_options;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_cam_all_events);

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_campaign_banner = findViewById(R.id.imageView_campaign_banner);
        textView_campaign_title = findViewById(R.id.textView_campaign_title);
        textView_campaign_date = findViewById(R.id.textView_campaign_date);
        textView_campaign_details = findViewById(R.id.textView_campaign_details);
        textView_delivery_options = findViewById(R.id.textView_delivery_options);

        // The caller's colour is "" when its settings request failed, so the app theme is used then.
        String color = getIntent().getStringExtra("theme_color");
        // The fallback covers a missing extra (null) as well as a blank one, because
        // Color.parseColor throws on anything that is not a colour string such as "#RRGGBB".
        if(color == null || color.trim().isEmpty())
        {
            color = MainActivity.theme_color;
        }
        layout_header_menu.setBackgroundColor(Color.parseColor(color));
        // The back text is drawn with the icon font loaded from the app's assets, so its character
        // shows as an icon instead of a letter.
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_bar_title.setText(getResources().getString(R.string.shake_campaign_title));

        // Picasso refuses an empty path, so a campaign without a banner keeps the placeholder.
        String picture = getIntent().getStringExtra("lc_pic");
        if(!picture.trim().isEmpty())
        {
            Picasso.get().load(picture).into(imageView_campaign_banner);
        }

        textView_campaign_title.setText(getIntent().getStringExtra("lc_title"));
        textView_campaign_date.setText(getIntent().getStringExtra("lc_full_date"));
        textView_campaign_details.setText(getIntent().getStringExtra("lc_details"));

        // The options come as "a,b," (each followed by a comma); "" means none.
        String delivery_options = getIntent().getStringExtra("delivery_options_intent");
        // Trimming treats an all-space value as empty too, and GONE frees the row's space instead
        // of leaving a blank label.
        if(delivery_options.trim().isEmpty())
        {
            textView_delivery_options.setVisibility(View.GONE);
        }
        else
        {
            // String.split drops trailing empty strings, so "a,b," becomes ["a","b"], joins to "a,
            // b" and fills the delivery_options_text format.
            textView_delivery_options.setText(getResources().getString(R.string.delivery_options_text, TextUtils.join(", ", delivery_options.split(","))));
        }

        textView_back_action.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Identity comparison: any other view routed here is ignored.
        if(v == textView_back_action)
        {
            finish();
        }
    }
}
