package my.com.dalrazo.Helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager
{
    private static final String FONT_FOLDER = "fonts/";

    /**
     * Loads the icon font of the given file name from the app's assets font folder.
     */
    public static Typeface getTypeface(Context context, String fileName)
    {
        return Typeface.createFromAsset(context.getAssets(), FONT_FOLDER + fileName);
    }
}
