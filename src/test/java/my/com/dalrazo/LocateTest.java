/*
 * Exercises the branch-locating page, hosted by IntentFragActivity, through the shadow
 * LocationManager for grants, providers and fixes, with AppHost to start, pump, go back and record
 * outbound intents. setUp must run first in each test since it makes the host and sets grants and
 * both providers; rows then waits until the adapter and the laid-out list both hold four rows, and
 * fix feeds one network location. The tests cover listing and distances, the branch-contact mode,
 * permission and provider prompts, view recreation with the listener count, offline retry, odd
 * replies and the header icons.
 */
package my.com.dalrazo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import my.com.dalrazo.RedirectActivities.ContactUsNative;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.MapAndLocation;
import my.com.dalrazo.RedirectActivities.NotificationList;
import my.com.dalrazo.RedirectActivities.SearchProducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Locate us (FragmentLocate) against the server stand-in; tall screen so all four branch rows are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LocateTest
{
    /**
     * Requested together by the page; the permission test also passes them as the names in its
     * simulated results.
     */
    private static final String[] BOTH = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same application's location manager the page uses, so shadow provider changes and fixes
     * reach it.
     */
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private AppHost host;

    /**
     * granted false leaves both permissions ungranted so the page must request them; locationOn
     * sets the GPS and network providers alike.
     */
    private void setUp(boolean granted, boolean locationOn) throws Exception
    {
        host = new AppHost();
        if (granted) shadowOf(app).grantPermissions(BOTH);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
    }

    // The page as home's menu opens it
    private Activity openLocate()
    {
        // The data_type extra selects which fragment IntentFragActivity hosts.
        return host.start(new Intent(app, IntentFragActivity.class).putExtra("data_type", "location_intent"));
    }

    private RecyclerView rows(Activity page)
    {
        final RecyclerView rows = (RecyclerView) page.findViewById(R.id.recyclerView_all_location);
        assertTrue(host.pumpUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Both counts are needed: the adapter can report four items before four child
                // views are laid out, and tests index children 0 to 3; the tall screen qualifier
                // leaves room for all four.
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4 && rows.getChildCount() == 4;
            }
        }));
        return rows;
    }

    private void fix(double lat, double lng)
    {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to registered update listeners; the pump lets the rows
        // redraw with distances.
        shadowOf(lm).simulateLocation(location);
        host.pump(200);
    }

    private String text(Activity page, int id)
    {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void positive()
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump(200);
    }

    @Test
    public void listsBranchesFillsDistancesAndOpensMapDetails() throws Exception
    {
        setUp(true, true);
        Activity page = openLocate();
        RecyclerView rows = rows(page);
        String screen = host.screen();
        assertTrue(screen, screen.contains("Dalrazo HQ | HQ | Lot 12, Jalan Ampang, 50450 Kuala Lumpur | +60321234567"));
        assertTrue(screen, screen.contains("Dalrazo Penang (opening soon) | 3, Lebuh Pantai, 10300 George Town"));
        // Before any fix, no row shows a distance.
        assertFalse(screen, screen.contains(" km"));

        fix(3.15, 101.70);
        screen = host.screen();
        // A row's telephone is followed by its distance, then the next row's name, so the first
        // row is 1.90 km from the fix (3.15, 101.70).
        assertTrue(screen, screen.contains("+60321234567 | 1.90 km | Dalrazo Petaling Jaya"));
        assertTrue(screen, screen.contains("+6072241234 | 295.68 km | Dalrazo Penang"));

        rows.getChildAt(1).performClick();
        Activity map = host.waitFor(MapAndLocation.class);
        host.pump(200);
        assertEquals("Dalrazo Petaling Jaya", text(map, R.id.textView_bar_title));
        assertEquals("8, Jalan SS 2/24,\n47300 Petaling Jaya", text(map, R.id.textView_location_address));
        assertEquals("+60378761234,+60378761235", text(map, R.id.textView_location_tel));
        // The map screen ends with the marker: a triangle, the branch name and its coordinates to
        // five decimals.
        assertTrue(host.screen(), host.screen().endsWith("▼ Dalrazo Petaling Jaya (3.11790, 101.62220)"));
        host.back();

        // A branch without coordinates or telephone: its details without a number or a marker
        rows.getChildAt(3).performClick();
        map = host.waitFor(MapAndLocation.class);
        host.pump(200);
        assertEquals("Dalrazo Penang (opening soon)", text(map, R.id.textView_bar_title));
        // The row without a telephone passes no tel extra, and without coordinates no marker is
        // drawn.
        assertFalse(map.getIntent().hasExtra("tel"));
        assertFalse(host.screen(), host.screen().contains("▼"));
    }

    @Test
    public void contactModeOpensBranchContactPageAndHqRowCloses() throws Exception
    {
        setUp(true, true);
        // In contact mode the locate button opens the same list, but rows open branch contact
        // pages.
        Activity contactUs = host.start(new Intent(app, IntentFragActivity.class).putExtra("data_type", "contact_us"));
        host.pump(200);
        contactUs.findViewById(R.id.button_locate_us).performClick();
        host.pump(200);
        Activity page = host.top();
        RecyclerView rows = rows(page);

        rows.getChildAt(1).performClick();
        host.pump(200);
        Activity branch = host.top();
        // Row 1 passes its branch id as a string extra.
        assertEquals("2", branch.getIntent().getStringExtra("branch_id_intent"));
        assertTrue(((FragmentActivity) branch).getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof ContactUsNative);
        assertTrue(host.pumpUntil(() -> host.screen().contains("Dalrazo Petaling Jaya | 8, Jalan SS 2/24")));
        host.back();

        rows.getChildAt(0).performClick();
        host.pump(200);
        // In contact mode the first row closes the list instead of opening a page, returning to
        // the contact page.
        assertTrue(page.isDestroyed());
        assertEquals(contactUs, host.top());
    }

    @Test
    public void permissionAndLocationPrompts() throws Exception
    {
        setUp(false, true);
        // Missing: both requested; denied: the app-settings prompt
        Activity page = openLocate();
        rows(page);
        // Both permissions are requested in one call.
        assertEquals(2, shadowOf(page).getLastRequestedPermission().requestedPermissions.length);
        int code = shadowOf(page).getLastRequestedPermission().requestCode;
        // Denying both leads to the rationale prompt for the app-settings screen.
        page.onRequestPermissionsResult(code, BOTH, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        host.pump(200);
        assertTrue(host.screen().contains(app.getString(R.string.location_rationale_prompting)));
        positive();
        String settings = host.external.get(host.external.size() - 1);
        // The positive button opens the application-details settings for this package.
        assertTrue(settings, settings.startsWith("package:my.com.dalrazo#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;"));
        host.back();
        // Cleared so the later null check sees only dialogs from the next opening.
        ShadowDialog.reset();

        // Approximate only (Android 12+): enough, as for the check; no prompt, distances follow
        page = openLocate();
        RecyclerView rows = rows(page);
        code = shadowOf(page).getLastRequestedPermission().requestCode;
        // Coarse is granted in the shadow too, so a later permission check agrees with the
        // simulated result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        page.onRequestPermissionsResult(code, BOTH, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        rows(page);
        // No dialog: coarse alone counts as enough.
        assertNull(ShadowDialog.getLatestDialog());
        fix(3.15, 101.70);
        assertEquals("1.90 km", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_distance)).getText().toString());
        host.back();

        // Location off: the location-settings prompt
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        page = openLocate();
        rows(page);
        assertTrue(host.screen().contains(app.getString(R.string.location_disable_notice)));
        positive();
        assertTrue(host.external.toString(), host.external.get(host.external.size() - 1).contains("action=android.settings.LOCATION_SOURCE_SETTINGS"));

        // Back from the settings with location on: the updates start, and the next fix fills each distance
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The page is handed the settings screen's result, canceled as that screen returns; rows
        // then lists again with location on.
        shadowOf(page).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
        rows = rows(page);
        fix(3.15, 101.70);
        // One entry per row in list order, each with two decimals; e.g. the second branch is about
        // 9.35 km from the fix, and the last branch, with no coordinates, keeps an empty distance.
        String[] distances = {"1.90 km", "9.35 km", "295.68 km", ""};
        for (int i = 0; i < distances.length; i++)
        {
            assertEquals(distances[i], ((TextView) rows.getChildAt(i).findViewById(R.id.textView_distance)).getText().toString());
        }
    }

    @Test
    public void recreatedViewListsAgainWithOneLocationListenerUntilLeft() throws Exception
    {
        setUp(true, true);
        FragmentActivity page = (FragmentActivity) openLocate();
        rows(page);
        // Exactly one update listener while the page is shown.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        // As a pager does: the view is destroyed and made again, then seen again
        FragmentManager fm = page.getSupportFragmentManager();
        Fragment locate = fm.findFragmentById(R.id.layout_fragment);
        // Detach then attach destroys and recreates the fragment's view; the visibility hint then
        // marks it seen, as a pager would.
        fm.beginTransaction().detach(locate).commitNow();
        fm.beginTransaction().attach(locate).commitNow();
        locate.setUserVisibleHint(true);
        rows(page);
        // Still one listener, so recreating the view added none.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        fix(3.15, 101.70);
        assertTrue(host.screen(), host.screen().contains("+60321234567 | 1.90 km | Dalrazo Petaling Jaya"));

        host.back();
        // Leaving the page removes its listener.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void offlineShowsNoticeAndRetryLoadsOnceNetworkIsBack() throws Exception
    {
        setUp(true, true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline checks.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity page = openLocate();
        host.pump(200);
        assertTrue(host.screen().endsWith(app.getString(R.string.check_connection) + " | Retry"));

        page.findViewById(R.id.button_retry).performClick();
        host.pump(200);
        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        // Retrying while offline only toasts and lists no rows.
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.recyclerView_all_location)).getChildCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        page.findViewById(R.id.button_retry).performClick();
        rows(page);
        // Once the network is back, retry lists the four rows and hides the notice and its button.
        assertFalse(host.screen().contains("Retry"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyReplyAndNonArrayReplyToast() throws Exception
    {
        setUp(true, true);
        // The merchant that has no branches yet: the server answers "null"
        UniversalVariable.company_id = "729029";
        openLocate();
        assertTrue(host.pumpUntil(() -> app.getString(R.string.data_empty).equals(ShadowToast.getTextOfLatestToast())));
        host.back();

        // An unknown merchant: an object, not the list
        UniversalVariable.company_id = "1";
        openLocate();
        assertTrue(host.pumpUntil(() -> app.getString(R.string.data_exception).equals(ShadowToast.getTextOfLatestToast())));
        host.back();

        // Left before the empty reply came: it is dropped
        UniversalVariable.company_id = "729029";
        // hold keeps the reply back until release, so the page is left before it arrives.
        host.hold();
        openLocate();
        host.back();
        int toasts = ShadowToast.shownToastCount();
        host.release();
        host.pump(300);
        // No toast is added once the held reply comes in after leaving.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void headerIconsOpenNotificationsSearchAndContactDialog() throws Exception
    {
        setUp(true, true);
        Activity page = openLocate();
        rows(page);
        page.findViewById(R.id.textView_notification).performClick();
        host.pump(200);
        // The notification icon opens a page hosting NotificationList.
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof NotificationList);
        host.back();

        page.findViewById(R.id.textView_search_activity).performClick();
        host.pump(200);
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof SearchProducts);
        host.back();

        page.findViewById(R.id.btn_more_info).performClick();
        host.pump(200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The more-info icon shows the contact dialog, its title last on screen.
        assertTrue(host.screen(), host.screen().endsWith(app.getString(R.string.contact_us_title)));
    }
}
