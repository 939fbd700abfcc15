package my.com.dalrazo.RedirectActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;
import my.com.dalrazo.UniversalVariable;

/**
 * Takes the member's phone number for the shake campaign. A number is returned to the caller as
 * "return_phone_number" with RESULT_OK only when it starts with one of the country codes in
 * UniversalVariable.phone_prefix and is not one of UniversalVariable.banned_phone.
 */
public class ShakeAccVerifyPage extends AppCompatActivity implements View.OnClickListener
{
    RelativeLayout layout_header_menu;
    TextView textView_back_action, textView_bar_title;
    EditText editText_phone_number;
    Button button_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_acc_verify);

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        editText_phone_number = findViewById(R.id.editText_phone_number);
        button_submit = findViewById(R.id.button_submit);

        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        textView_back_action.setTypeface(FontManager.getTypeface(this, "fontawesome-webfont.ttf"));
        textView_bar_title.setText(getResources().getString(R.string.phone_verify_title));

        textView_back_action.setOnClickListener(this);
        button_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if(v == textView_back_action)
        {
            // Leaving without a number gives the caller RESULT_CANCELED, the same as the back key.
            finish();
        }
        else if(v == button_submit)
        {
            String phone_number = editText_phone_number.getText().toString().trim();

            if(!isPrefixAllowed(phone_number))
            {
                Toast.makeText(this, getResources().getString(R.string.phone_prefix_notice), Toast.LENGTH_SHORT).show();
            }
            else if(isBanned(phone_number))
            {
                Toast.makeText(this, getResources().getString(R.string.phone_banned_notice), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("return_phone_number", phone_number);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    // phone_prefix holds the country codes each followed by ",", e.g. "60,65,"
    boolean isPrefixAllowed(String phone_number)
    {
        for(String prefix : UniversalVariable.phone_prefix.split(","))
        {
            if(!prefix.trim().isEmpty() && phone_number.startsWith(prefix.trim()))
            {
                return true;
            }
        }
        return false;
    }

    // banned_phone holds the banned numbers separated by ","
    boolean isBanned(String phone_number)
    {
        for(String banned : UniversalVariable.banned_phone.split(","))
        {
            if(banned.trim().equals(phone_number))
            {
                return true;
            }
        }
        return false;
    }
}
