/*
 * Drives the home screen end to end under Robolectric through an AppHost that starts activities,
 * pumps the looper, reads the screen's text and records outbound intents in its external list. The
 * first test waits for the banner, visits each pager tab, picks every entry of the contact dialog
 * and opens each page from the popup menu, going back to home after each. The second starts home
 * with contact extras and checks that the dialog lists only the contact that was set. Every helper
 * reads the shared host field, so each test assigns it before calling one.
 */
package my.com.dalrazo;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    /**
     * Assigned at the start of each test; a helper called before that throws NullPointerException.
     */
    AppHost host;

    boolean shows(final String text)
    {
        // Returns false when pumpUntil gives up without the text appearing, so callers wrap it in
        // assertTrue.
        return host.pumpUntil(() -> host.screen().contains(text));
    }

    // The view of the page the pager shows (FragmentPagerAdapter's tag)
    static View page(MainActivity home)
    {
        int shown = ((ViewPager) home.findViewById(R.id.viewPager_main)).getCurrentItem();
        // FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and the
        // position, so the current item picks the shown page's fragment; if that page was never
        // added, findFragmentByTag returns null and getView throws.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_main + ":" + shown).getView();
    }

    // Robolectric does not draw, so the pager's scroll to the selected tab is stepped as drawing would
    void settle(MainActivity home)
    {
        host.pump(500);
        home.findViewById(R.id.viewPager_main).computeScroll();
        home.findViewById(R.id.viewPager_main).computeScroll();
    }

    // Shows the dialog from the shown tab's more-info icon and picks each item; returns the items
    String[] pickEachContact(MainActivity home)
    {
        View more = page(home).findViewById(R.id.imageView_more_menu);
        more.performClick();
        // The latest dialog must be an AlertDialog built with a list, since its ListView is read
        // directly.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first opening fixes how many rounds run, one per item.
        String[] labels = new String[items.getCount()];
        for (int i = 0; i < labels.length; i++)
        {
            // Clicking a list item in an AlertDialog dismisses it, so each later round reopens the
            // dialog and reads the fresh list.
            if (i > 0) more.performClick();
            items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            labels[i] = items.getItemAtPosition(i).toString();
            // Fires the list's item listener for position i; the pump lets the intent it starts
            // reach the host's external list.
            items.performItemClick(null, i, i);
            host.pump(200);
        }
        return labels;
    }

    @Test
    public void homeShowsTabsThatLoadWhenShownAndMenuOpensEachPage() throws Exception
    {
        host = new AppHost();
        host.start(host.launcherIntent());
        MainActivity home = host.waitFor(MainActivity.class);
        // The rows stay on screen once the banner has come (it squeezed the pager out of sight)
        assertTrue(shows("Shake Fest is on"));
        // Pumping three more seconds checks that the rows stay visible rather than only flashing
        // into view.
        host.pump(3000);
        assertTrue(host.screen(), host.screen().contains("Shake Fest is on"));

        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabLayout_main);
        // Expected text for tabs 1 to 3, so tab i is checked against shown[i - 1]; tab 0 is
        // checked after the loop.
        String[] shown = {"Store Opening", "(3.13900, 101.68690)", "Mid-Year Shake Fest"};
        for (int i = 1; i < 4; i++)
        {
            tabs.getTabAt(i).select();
            settle(home);
            assertTrue(host.screen(), shows(shown[i - 1]));
            host.pump(500);
            // Tab mode: no back action
            assertEquals(View.INVISIBLE, page(home).findViewById(R.id.textView_back_action).getVisibility());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        tabs.getTabAt(0).select();
        settle(home);
        assertEquals(View.INVISIBLE, page(home).findViewById(R.id.textView_back_action).getVisibility());

        // Labels come back in dialog order, e.g. four contacts give these four names.
        assertEquals(Arrays.asList("Call", "E-mail", "WhatsApp", "Messenger"), Arrays.asList(pickEachContact(home)));
        // Only the last four recorded intents are compared, in pick order, so earlier recordings
        // don't count; the dial and send-to intents are recorded in Intent URI form with their
        // action.
        assertEquals(Arrays.asList("tel:+60321234567#Intent;action=android.intent.action.DIAL;end",
            "mailto:hello@vendor.example#Intent;action=android.intent.action.SENDTO;end",
            "https://api.whatsapp.com/send?phone=60123456700", "https://m.me/dalrazo.store"), host.external.subList(host.external.size() - 4, host.external.size()));

        // Parallel arrays: menu item i must open a fragment whose simple class name is pages[i].
        int[] items = {R.id.menu_notifications, R.id.menu_search, R.id.menu_timeline, R.id.menu_records, R.id.menu_shake_records, R.id.menu_locate_us};
        String[] pages = {"NotificationList", "SearchProducts", "TimelineFrag", "RecordGetListPage", "LuckyCampaignList", "FragmentLocate"};
        for (int i = 0; i < items.length; i++)
        {
            home.findViewById(R.id.textView_main_menu).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(items[i], 0);
            host.pump(300);
            // The top activity's first fragment is taken as the page the menu item opened.
            Fragment fragment = ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0);
            assertEquals(pages[i], fragment.getClass().getSimpleName());
            // Index 4, the shake-records item, opens the campaign list page with a mode argument.
            if (i == 4) assertEquals("shake_record", fragment.getArguments().getString("intent_shake_mode"));
            host.back();
            // Back must land on the same home instance, not a new one.
            assertTrue(host.top() == home);
        }
    }

    @Test
    public void contactDialogOffersOnlyTheContactsSet() throws Exception
    {
        host = new AppHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The number is given with a plus sign, spaces and a hyphen; the expected link carries
        // only the digits 60123456700.
        intent.putExtra(Splashscreen.TAG_WHATSAPP, "+60 12-345 6700");
        intent.putExtra(Splashscreen.TAG_EMAIL, "");
        MainActivity home = (MainActivity) host.start(intent);
        assertTrue(shows("Shake Fest is on"));
        assertEquals(Arrays.asList("WhatsApp"), Arrays.asList(pickEachContact(home)));
        // The whole list is compared, so this pick is the only external intent recorded since
        // start.
        assertEquals(Arrays.asList("https://api.whatsapp.com/send?phone=60123456700"), host.external);
    }
}
