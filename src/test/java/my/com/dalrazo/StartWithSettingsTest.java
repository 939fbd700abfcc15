/*
 * Robolectric test for a start with the server's settings: the splash shows the server's image,
 * then MainActivity applies the theme colour, title, banner and the shake account and phone prefix
 * values. showsServerImage tells a downloaded image from bundled art by its bitmap size, and
 * pumpUntil waits for each image to load.
 */
package my.com.dalrazo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartWithSettingsTest
{
    // The server stand-in's images are 64 x 64; the bundled splash art is 90 x 160
    static boolean showsServerImage(ImageView view)
    {
        Drawable drawable = view.getDrawable();
        // Drawables without a bitmap, such as colours or vectors, are not the server's image.
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Matching the width and the height both keeps bundled art of another size from passing.
        return bitmap != null && bitmap.getWidth() == 64 && bitmap.getHeight() == 64;
    }

    @Test
    public void startShowsServerSplashThenHomeWithSettings() throws Exception
    {
        AppHost host = new AppHost();
        host.start(host.launcherIntent());
        final ImageView splash = (ImageView) host.top().findViewById(R.id.splash_screen);
        // pumpUntil returns whether the condition came true, so the message shows when the image
        // never loads.
        assertTrue("splash shows the server's image", host.pumpUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return showsServerImage(splash);
            }
        }));

        final MainActivity home = host.waitFor(MainActivity.class);
        assertEquals("#8E24AA", MainActivity.theme_color);
        // The header's background is a ColorDrawable whose colour must equal the parsed theme
        // string.
        assertEquals(Color.parseColor("#8E24AA"), ((ColorDrawable) home.findViewById(R.id.layout_header_menu).getBackground()).getColor());
        assertEquals("Dalrazo Trading", ((TextView) home.findViewById(R.id.textView_bar_title)).getText().toString());
        // Both are static values stored from the settings, which later phone checks and account
        // flows read.
        assertEquals("1", UniversalVariable.shake_account);
        assertEquals("60,65,", UniversalVariable.phone_prefix);
        final ImageView banner = (ImageView) home.findViewById(R.id.imageView_banner);
        // The banner is shown, then filled with the downloaded image.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue("banner from the server", host.pumpUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return showsServerImage(banner);
            }
        }));
    }
}
