/*
 * Shows one news item entirely from extras set by the list that opened it: title, date,
 * description and, when given, a large picture loaded with Picasso. The header colour and title
 * come from the app's theme and strings. Tapping the link opens the item's URL in
 * ContentLoadWebView; the back text finishes the activity.
 */
package my.com.dalrazo.RedirectActivities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;

/**
 * One news item as handed over by NativeNewsList: title, date, picture and text, and a link that
 * opens the news page in ContentLoadWebView.
 */
public class NewsFullDetail extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Copied from the intent once in onCreate; news_url is kept for the link tap.
     */
    String news_title, news_date, news_big_pic, news_desc, news_url;

    RelativeLayout layout_header_menu;
    TextView textView_back_action, textView_bar_title, textView_full_news_title, textView_full_news_date, textView_full_news_desc, textView_full_news_link;
    ImageView imageView_full_news_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_full_detail);

        Intent intent = getIntent();
        news_title = intent.getStringExtra("intent_news_title");
        news_date = intent.getStringExtra("intent_news_date");
        news_big_pic = intent.getStringExtra("intent_news_big_pic");
        news_desc = intent.getStringExtra("intent_news_desc");
        news_url = intent.getStringExtra("intent_news_url");

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        textView_full_news_title = findViewById(R.id.textView_full_news_title);
        textView_full_news_date = findViewById(R.id.textView_full_news_date);
        imageView_full_news_picture = findViewById(R.id.imageView_full_news_picture);
        textView_full_news_desc = findViewById(R.id.textView_full_news_desc);
        textView_full_news_link = findViewById(R.id.textView_full_news_link);

        // Uses the app-wide theme colour; no colour is taken from the intent.
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_bar_title.setText(getResources().getString(R.string.latest_news_title));

        textView_full_news_title.setText(news_title);
        textView_full_news_date.setText(news_date);
        textView_full_news_desc.setText(news_desc);

        // Picasso refuses an empty path, so the picture shows only when one was sent
        if (news_big_pic != null && !news_big_pic.trim().isEmpty())
        {
            // Made visible only here, so without a picture the image view keeps the visibility the
            // layout gives it.
            imageView_full_news_picture.setVisibility(View.VISIBLE);
            Picasso.get().load(news_big_pic).into(imageView_full_news_picture);
        }

        textView_back_action.setOnClickListener(this);
        textView_full_news_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == textView_back_action)
        {
            finish();
        }
        else if (v == textView_full_news_link)
        {
            // The stored URL is passed unchanged under ContentLoadWebView.INTENT_URL, so the key
            // must match what that activity reads.
            Intent intent = new Intent(this, ContentLoadWebView.class);
            intent.putExtra(ContentLoadWebView.INTENT_URL, news_url);
            startActivity(intent);
        }
    }
}
