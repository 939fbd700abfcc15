package my.com.dalrazo.PublicClassCall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import my.com.dalrazo.MainActivity;

/**
 * Tints the activity's status bar (Android 5.0 and later) with the theme colour, or with the
 * colour given.
 */
public class StatusBarCustom
{
    public StatusBarCustom(Activity activity)
    {
        this(activity, MainActivity.theme_color);
    }

    public StatusBarCustom(Activity activity, String color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }
}
