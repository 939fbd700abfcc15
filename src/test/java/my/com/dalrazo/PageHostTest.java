/*
 * Robolectric tests open IntentFragActivity with the extras its callers send. They check which
 * fragment it hosts for each data_type, the arguments passed to it, and the status bar colour.
 * They also check what the notification, timeline and records pages show online, when the reply is
 * empty, and when offline. setUp makes a new AppHost and sets the device id before each test; open
 * builds the intent, starts it and pumps briefly, and shows waits on the host's screen text.
 */
package my.com.dalrazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.NotificationDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageHostTest
{
    AppHost host;

    @Before
    public void setUp() throws Exception
    {
        host = new AppHost();
        UniversalVariable.android_device_id = "0123456789abcdef"; // as Splashscreen sets it
    }

    // IntentFragActivity with extras as its callers put them ("int:" before a number: an int)
    Activity open(String... extras) throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class);
        // Extras come as key, value pairs. A value prefixed "int:" is parsed, so the page receives
        // an int: "record_list", "int:1" puts the int 1. An odd number of strings throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2)
        {
            if (extras[i + 1].startsWith("int:")) intent.putExtra(extras[i], Integer.parseInt(extras[i + 1].substring(4)));
            else intent.putExtra(extras[i], extras[i + 1]);
        }
        Activity page = host.start(intent);
        // A short pump lets the fragment transaction and first layout run before the caller
        // inspects the page.
        host.pump(200);
        return page;
    }

    static Fragment page(Activity activity)
    {
        // The page is whichever fragment sits in the layout_fragment container, or null if none
        // was added.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    boolean shows(final String text)
    {
        // Returns pumpUntil's result so tests can assert on it; it is true once the text is on
        // screen.
        return host.pumpUntil(() -> host.screen().contains(text));
    }

    @Test
    public void eachDataTypeOpensItsPageWithItsExtras() throws Exception
    {
        // page, its arguments, the extras its callers pass
        String[][] cases = {
            {"LuckyCampaignList", "null"},
            {"NotificationList", "null", "data_type", "notification_intent"},
            {"SearchProducts", "{intent_query=shirt}", "data_type", "search_pro_intent", "intent_query", "shirt"},
            {"TimelineFrag", "null", "data_type", "timeline_intent"},
            {"RecordGetListPage", "{record_title=Redemptions, record_list=1}", "data_type", "record_list_intent", "record_list", "int:1", "record_title", "Redemptions"},
            {"FragmentLocate", "{intent_mode=1}", "data_type", "location_intent", "intent_mode", "int:1"},
            {"ContactUsNative", "{intent_mode=1, branch_id_intent=2}", "data_type", "contact_us", "intent_mode", "int:1", "branch_id_intent", "2"},
            {"NativeNewsList", "{intent_frag_news=1, intent_frag_news_tab_title=}", "data_type", "latest_news_intent"},
            {"NativeGalleryList", "{intent_gallery_title=, intent_frag_gallery=1}", "data_type", "gallery_page"},
            {"LuckyCampaignList", "null", "data_type", "shake_cam_list", "color_intent", "#8E24AA"},
            {"LuckyCampaignList", "{intent_shake_mode=shake_record}", "data_type", "shake_record"},
            {"FragShakeList", "{intent_shake=11, theme_color=#8E24AA, intent_record_cam_title=Mid-Year}", "data_type", "user_shake_record",
                "intent_shake_record", "11", "intent_cam_title_for_record_list", "Mid-Year", "color_intent", "#8E24AA"}};
        // The first case passes no extras at all, so an intent without a data_type must still open
        // a page.
        for (int i = 0; i < cases.length; i++)
        {
            // copyOfRange skips the page name and the expected arguments, leaving only the extras.
            Fragment fragment = page(open(Arrays.copyOfRange(cases[i], 2, cases[i].length)));
            assertEquals(cases[i][0], fragment.getClass().getSimpleName());
            // The Bundle's toString is cut from "Bundle[{...}]" to "{...}"; "null" means no
            // arguments. The comparison is on strings, so the expected text must match the
            // Bundle's key order.
            assertEquals(cases[i][1], String.valueOf(fragment.getArguments()).replace("Bundle[", "").replace("}]", "}"));
            // The page must be added and marked visible, as a pager page in view would be.
            assertTrue(fragment.isAdded() && fragment.getUserVisibleHint());
            // News and gallery without a title show their default title
            if (i == 7 || i == 8) assertEquals(i == 7 ? "Latest News" : "Gallery", ((TextView) fragment.getView().findViewById(R.id.textView_bar_title)).getText().toString());
        }
    }

    @Test
    public void recreatedHostKeepsItsOnePage() throws Exception
    {
        open("data_type", "timeline_intent");
        // After recreation the activity must hold exactly one fragment, not a second page added
        // over the restored one.
        assertEquals(1, ((FragmentActivity) host.recreate()).getSupportFragmentManager().getFragments().size());
        assertTrue(host.screen(), shows("Timeline | Joined Shake Fest"));
    }

    @Test
    public void statusBarTakesThemeColourElseIntentColour() throws Exception
    {
        // A set MainActivity.theme_color wins over color_intent. With it set back to null, the
        // intent's #00FF00 is used, which equals Color.GREEN.
        MainActivity.theme_color = "#8E24AA";
        assertEquals(Color.parseColor("#8E24AA"), open("data_type", "shake_cam_list", "color_intent", "#00FF00").getWindow().getStatusBarColor());
        MainActivity.theme_color = null;
        assertEquals(Color.GREEN, open("data_type", "user_shake_record", "intent_shake_record", "11", "color_intent", "#00FF00").getWindow().getStatusBarColor());
    }

    @Test
    public void notificationRowOpensItsDetail() throws Exception
    {
        open("data_type", "notification_intent");
        // "You won" is for this device only: the page posts the device id
        assertTrue(host.screen(), shows("You won"));
        RecyclerView list = (RecyclerView) host.top().findViewById(R.id.recyclerView_item_list);
        // The fourth row on screen is the notification with push id 54, and its detail receives
        // that id as the push_id extra.
        list.getChildAt(3).performClick();
        assertEquals("54", host.waitFor(NotificationDetail.class).getIntent().getStringExtra("push_id"));
        assertTrue(host.screen(), shows("You won"));
    }

    @Test
    public void timelineAndRecordsListTheirItems() throws Exception
    {
        open("data_type", "timeline_intent");
        assertTrue(host.screen(), shows("Timeline | Joined Shake Fest | 02 Jun 2025 You took part in Mid-Year Shake Fest. | Won a voucher"));
        open("data_type", "record_list_intent", "record_list", "int:1", "record_title", "Redemptions");
        assertTrue(host.screen(), shows("Redemptions | Redeemed | 05 Jun 2025 RM10 voucher | Redeemed | 18 Jun 2025 Tumbler"));
        // With record_list 1, the purchase entry that the default records list shows must be
        // absent.
        assertTrue(!host.screen().contains("Purchase"));
    }

    @Test
    public void emptyReplyShowsNoDataAndOfflineShowsNoticeUntilRetry() throws Exception
    {
        UniversalVariable.company_id = "729029"; // a merchant that has published nothing yet
        open("data_type", "timeline_intent");
        assertTrue(host.screen(), shows("Timeline | ☰ | Nothing on the timeline yet"));
        // Set back so the records below come from a merchant that has data.
        UniversalVariable.company_id = "729028";

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("data_type", "record_list_intent");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.layout_disconnected).getVisibility());
        // Opening offline also shows the check-connection toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.top().findViewById(R.id.button_retry).performClick();
        // Without record_title or record_list, the page shows the default Records title and the
        // purchase entry.
        assertTrue(host.screen(), shows("Records | Purchase | 28 May 2025 Linen Shirt Navy, 120 points"));
    }
}
