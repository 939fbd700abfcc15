/*
 * Opens the URL passed in the intent_url extra inside a WebView, under a header tinted with
 * MainActivity.theme_color. The back text, drawn with the Font Awesome font, closes the activity.
 */
package my.com.dalrazo.RedirectActivities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;

/**
 * Shows the web page named by the intent_url extra.
 */
public class ContentLoadWebView extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Key of the string extra that callers put on the launching intent.
     */
    public static final String INTENT_URL = "intent_url";

    RelativeLayout layout_header_menu;
    TextView textView_back_action, textView_bar_title;
    WebView webView_content;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_web_view);

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        webView_content = findViewById(R.id.webView_content);

        // Color.parseColor throws IllegalArgumentException when theme_color is not a colour string
        // it understands.
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_bar_title.setText(getResources().getString(R.string.app_name));

        // Links and redirects stay in this page instead of opening a browser
        webView_content.setWebViewClient(new WebViewClient());
        // getStringExtra returns null when the launching intent has no intent_url extra.
        webView_content.loadUrl(getIntent().getStringExtra(INTENT_URL));

        textView_back_action.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The activity is the only click listener here, so it compares the view to tell which
        // control was tapped.
        if (v == textView_back_action)
        {
            finish();
        }
    }
}
