/*
 * Robolectric tests for a start without the server's settings, first offline and then with a
 * merchant id the server refuses. Either way the splash still leads to MainActivity, which gets no
 * intent extras and keeps the default theme colour and the app's name as title.
 */
package my.com.dalrazo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void offlineStartOpensHomeWithoutSettings() throws Exception
    {
        AppHost host = new AppHost();
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        host.start(host.launcherIntent());
        // The launcher shows the splash first, even offline.
        assertEquals(Splashscreen.class, host.top().getClass());

        MainActivity home = host.waitFor(MainActivity.class);
        // No extras means no settings were handed to home.
        assertNull(home.getIntent().getExtras());
        // The default theme colour, kept because no settings arrived.
        assertEquals("#3F51B5", MainActivity.theme_color);
        assertEquals(context.getString(R.string.app_name), ((TextView) home.findViewById(R.id.textView_bar_title)).getText().toString());
    }

    @Test
    public void refusedSettingsOpenHomeWithoutThem() throws Exception
    {
        AppHost host = new AppHost();
        UniversalVariable.company_id = "1"; // a merchant the server doesn't know: status "0"
        host.start(host.launcherIntent());
        assertNull(host.waitFor(MainActivity.class).getIntent().getExtras());
    }
}
