/*
 * Robolectric tests that drive the shake campaign pages through an AppHost and check row counts,
 * shown texts, dialogs, toasts and the draggable prize image. A page is reached in one of two
 * ways: IntentFragActivity started with a data_type extra, or the fourth tab of MainActivity
 * started from the launcher intent. Every helper goes through the host field, so each test assigns
 * a new AppHost before calling any of them. The device field differs for each instance through
 * System.nanoTime and is written as ANDROID_ID or into UniversalVariable.android_device_id, so a
 * member registered in one test is not the member of another. Tests also set static
 * UniversalVariable fields directly to pick the merchant, phone prefixes and account state.
 */
package my.com.dalrazo;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import my.com.dalrazo.Helper.MCrypt;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.LuckyCampAllEvents;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.LuckyMomentList;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.UpdateInfo;
import my.com.dalrazo.RedirectActivities.ShakeAccVerifyPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shake campaign list (LuckyCampaignList), the member flow and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class ShakeCampaignTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its Robolectric shadow lets a test clear the active network and later put the saved
     * NetworkInfo back.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Null until a test assigns it; page, list, scrollToEnd, open and shakeTab all dereference it,
     * so they throw a NullPointerException if called first.
     */
    private AppHost host;
    // The server keeps members by device
    private final String device = "shake" + System.nanoTime();

    private Fragment page()
    {
        // Reads the fragment in layout_fragment of whichever activity is on top; the cast fails if
        // that activity is not a FragmentActivity.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    private RecyclerView list(View page)
    {
        final RecyclerView list = page.findViewById(R.id.recyclerView_item_list);
        // Rows arrive asynchronously, so this waits for both an adapter and at least one laid-out
        // row; a list that stays empty never meets the condition.
        host.pumpUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private int scrollToEnd(RecyclerView list)
    {
        // Scrolling to the last row is what the tests expect to ask for the next page; after
        // pumping 3000 ms the returned count shows whether rows were added, e.g. 4 before and 5
        // after page 2, still 5 after an empty page 3.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        host.pump(3000);
        return list.getAdapter().getItemCount();
    }

    private View open(String type)
    {
        // The data_type extra picks the page, e.g. shake_cam_list for campaigns or shake_record
        // for records; page() then reads the fragment of the activity now on top.
        host.start(new Intent(app, IntentFragActivity.class).putExtra("data_type", type));
        return page().getView();
    }

    private View shakeTab()
    {
        // Written before the launcher starts so the app starts with this test's device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        host.start(host.launcherIntent());
        MainActivity home = host.waitFor(MainActivity.class);
        ((TabLayout) home.findViewById(R.id.tabLayout_main)).getTabAt(3).select();
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so
        // position 3 is the fragment of the tab just selected.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_main + ":3").getView();
    }

    /** Registers this device's member on the server, with details. */
    private void register() throws Exception
    {
        // Creates this device's member directly on the server, without the sheet, so the test
        // starts with a member who already has details.
        URLConnection register = new URL("https://www.merchant-api.example/customer/native_api/v2/merchant/729028/shake_campaign/member/register").openConnection();
        // With doOutput set, HttpURLConnection sends the written body as a POST.
        register.setDoOutput(true);
        // The payload is MCrypt output in hex; the e-mail is already percent-encoded, with %40 for
        // the at sign.
        register.getOutputStream().write(("payload=" + MCrypt.bytesToHex(new MCrypt().encrypt("PAYLOAD_SECRET_PLACEHOLDER")) + "&device_id=" + device + "&name=Bob&email=bob%40mail.com&handphone=60111").getBytes());
        // Opening the response stream is what makes the request complete; it is closed right away
        // because only the side effect is needed.
        register.getInputStream().close();
    }

    /** Leaves the page while the requests that the action sends stall, then fails them. */
    private void leaveWhileOut(Runnable action) throws Exception
    {
        // The back press runs inside the same block, right after the action, so the page is
        // already left when its requests fail; the test passes if nothing throws then.
        host.stallThenFail(() -> {
            action.run();
            host.back();
        });
    }

    private static void touch(View view, int action, float x)
    {
        long now = SystemClock.uptimeMillis();
        // One pointer, down and event time both now, y fixed at 300 and no meta state, so only x
        // and the action vary between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
    }

    @Test
    public void campaignListPagesUntilAnEmptyPageAndRefreshStartsOver() throws Exception
    {
        host = new AppHost();
        View page = open("shake_cam_list");
        RecyclerView list = list(page);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(host.texts().containsAll(Arrays.asList("Mid-Year Shake Fest", "01 Jun 2025 - 30 Jun 2025")));

        // page 2 holds the fifth campaign; page 3 is empty and ends paging (no loading row left)
        assertEquals(5, scrollToEnd(list));
        assertEquals(5, scrollToEnd(list));

        // A pull to refresh starts at the top of the list
        list.scrollToPosition(0);
        host.pump(300);
        ((LuckyCampaignList) page()).onRefresh();
        host.pump(3000);
        // The refresh replaces the five rows with page 1's four instead of adding to them.
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.layout_refresh)).isRefreshing());
        // Paging runs again after the refresh, so the refresh also resets which page comes next.
        assertEquals(5, scrollToEnd(list));
    }

    @Test
    public void recordRowsNoCampaignStringAndNoNetworkWithRetry() throws Exception
    {
        host = new AppHost();
        list(open("shake_record"));
        // Each record row pairs a campaign's title with its count of records.
        assertTrue(host.texts().containsAll(Arrays.asList("Mid-Year Shake Fest", "3 records", "Coffee Lovers", "1 records")));
        host.back();

        // a merchant without campaigns: the server's data is a string
        UniversalVariable.company_id = "729029";
        View page = open("shake_cam_list");
        host.pumpUntil(() -> page.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertTrue(host.texts().contains(app.getString(R.string.no_campaign_list)));
        host.back();
        UniversalVariable.company_id = "729028";

        // no network: the disconnected layout, and retry loads once the network is back
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the page is expected to show its disconnected layout and a toast
        // instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View lost = open("shake_cam_list");
        host.pumpUntil(() -> lost.findViewById(R.id.layout_disconnected).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry is pressed only after the network is restored, so its load succeeds and the
        // disconnected layout is hidden.
        lost.findViewById(R.id.button_retry).performClick();
        assertEquals(4, list(lost).getAdapter().getItemCount());
        assertEquals(View.GONE, lost.findViewById(R.id.layout_disconnected).getVisibility());
    }

    @Test
    public void memberWithoutDetailsFillsTheSheetPassesThePhoneCheckAndIsRegistered() throws Exception
    {
        host = new AppHost();
        shakeTab();
        // For a member without details the sheet opens by itself once the shake tab shows; the
        // test waits until it is both created and showing.
        host.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText name = sheet.findViewById(R.id.editText_participant_name), email = sheet.findViewById(R.id.editText_participant_email);
        name.setText("Al");
        email.setText("al@mail");
        sheet.findViewById(R.id.button_submit).performClick();
        host.pump(500);
        // Both fields get an error, so the short name and the e-mail without a domain fail the
        // sheet's checks.
        assertNotNull(name.getError());
        assertNotNull(email.getError());

        name.setText("Alice");
        email.setText("alice@mail.com");
        sheet.findViewById(R.id.button_submit).performClick();
        // Valid details move on to the phone page instead of registering at once.
        ShakeAccVerifyPage verify = host.waitFor(ShakeAccVerifyPage.class);
        EditText phone = verify.findViewById(R.id.editText_phone_number);
        // the settings' country codes are 60 and 65; 60123456789 is banned
        phone.setText("44123456789");
        // 44 matches neither allowed prefix, so the prefix notice comes first.
        verify.findViewById(R.id.button_submit).performClick();
        assertEquals(app.getString(R.string.phone_prefix_notice), ShadowToast.getTextOfLatestToast());
        phone.setText("60123456789");
        verify.findViewById(R.id.button_submit).performClick();
        assertEquals(app.getString(R.string.phone_banned_notice), ShadowToast.getTextOfLatestToast());
        phone.setText("65111222333");
        // 65 is an allowed prefix and this number is not banned, so registration goes ahead and
        // control returns to MainActivity.
        verify.findViewById(R.id.button_submit).performClick();

        host.waitFor(MainActivity.class);
        host.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(host.texts().contains("Lucky shake campaign registration has successful"));
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        // closing the notice closes the sheet
        ShadowDialog.getLatestDialog().dismiss();
        host.pump(300);
        assertFalse(sheet.isShowing());

        // the next start's settings say the member has details
        host = new AppHost();
        shakeTab();
        // member_status is static, so it holds the value set by the second start's settings.
        assertEquals("1", MainActivity.member_status);
    }

    @Test
    public void memberWithDetailsOpensCampaignRecordsUpdateInfoAndPrizesAndDragsThePrize() throws Exception
    {
        host = new AppHost();
        // Registering before the tab opens makes the settings report a member with details, so no
        // sheet blocks the list.
        register();

        View page = shakeTab();
        RecyclerView list = list(page);
        list.getChildAt(0).performClick();
        ImageView banner = host.waitFor(LuckyCampAllEvents.class).findViewById(R.id.imageView_campaign_banner);
        assertTrue(host.texts().containsAll(Arrays.asList("Mid-Year Shake Fest", "01 Jun 2025 - 30 Jun 2025", "Shake to win vouchers every day.", "Delivery options: pickup, post")));
        // pumpUntil returns whether the condition came true, so the assertion fails if the banner
        // image never loads.
        assertTrue(host.pumpUntil(() -> banner.getDrawable() != null));
        host.back();

        // For a member with details this link opens UpdateInfo instead of the sheet.
        page.findViewById(R.id.textView_login).performClick();
        UpdateInfo update = host.waitFor(UpdateInfo.class);
        EditText email = update.findViewById(R.id.editText_participant_email);
        ((EditText) update.findViewById(R.id.editText_participant_name)).setText("Bobby");
        email.setText("bobby@");
        update.findViewById(R.id.button_submit).performClick();
        // The server rejects the e-mail, and its error text reaches the user as a toast.
        host.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error(s): Invalid e-mail address", ShadowToast.getTextOfLatestToast());
        email.setText("bobby@mail.com");
        update.findViewById(R.id.button_submit).performClick();
        host.waitFor(MainActivity.class);
        // A successful update finishes UpdateInfo with result code 999.
        assertEquals(999, shadowOf(update).getResultCode());
        // reloaded for 999 and on resume: page 1 once
        host.pump(3000);
        // Reloading for 999 and on resume would show page 1 twice if both loads appended rows, so
        // four rows means page 1 was listed once.
        assertEquals(4, list.getAdapter().getItemCount());

        // a tap opens the prizes won and leaves the image on its side
        View prize = page.findViewById(R.id.imageView_prize);
        // The prize image starts on the right side; its x is the reference for the checks below.
        float right = prize.getX();
        touch(prize, MotionEvent.ACTION_DOWN, right + 10);
        // Down and up at the same x make a tap, not a drag.
        touch(prize, MotionEvent.ACTION_UP, right + 10);
        host.waitFor(LuckyMomentList.class);
        host.pumpUntil(() -> host.texts().contains("Free coffee"));
        assertTrue(host.texts().contains("RM10 voucher"));
        host.back();
        // The tap left the image where it was.
        assertEquals(right, prize.getX(), 0.5);

        // it follows the finger; released, it goes to the nearer side
        float[][] drags = {{right + 10, right - 40, 60, 1}, {10, 120, 200, right}};
        for (float[] drag : drags)
        {
            float from = prize.getX();
            touch(prize, MotionEvent.ACTION_DOWN, drag[0]);
            touch(prize, MotionEvent.ACTION_MOVE, drag[1]);
            touch(prize, MotionEvent.ACTION_MOVE, drag[2]);
            // While dragged the image moves by the last move x minus the down x, counted from
            // where it was before the touch.
            assertEquals(from + drag[2] - drag[0], prize.getX(), 0.5);
            touch(prize, MotionEvent.ACTION_UP, drag[2]);
            assertEquals(drag[3], prize.getX(), 0.5);
        }

        // shake records from home's menu: a row lists the user's shakes in that campaign
        host.top().findViewById(R.id.textView_main_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric shows no popup to tap, so the item's click listener is called directly with
        // the records item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_shake_records));
        host.waitFor(IntentFragActivity.class);
        list(page().getView()).getChildAt(0).performClick();
        host.pumpUntil(() -> host.texts().contains("Won: RM10 voucher"));
        assertTrue(host.texts().containsAll(Arrays.asList("Mid-Year Shake Fest", "03 Jun 2025 11:40 AM", "No prize")));
    }

    @Test
    public void theSheetWaitsUntilTheShakeTabIsShown() throws Exception
    {
        host = new AppHost();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        host.start(host.launcherIntent());
        // Leaving home for the timeline before the shake tab is ever selected.
        host.waitFor(MainActivity.class).onMenuItemClick(new RoboMenuItem(R.id.menu_timeline));
        host.waitFor(IntentFragActivity.class);
        host.back();
        host.pump(3000);
        // Even after coming back and pumping, no sheet opened, because the shake tab was never
        // shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void anInactiveAccountsSheetOpensOnceAndOnTapsAndRegistrationReloadsPageOneOnce() throws Exception
    {
        host = new AppHost();
        // This test opens the list without the launcher, so the device id and the allowed prefix
        // 65 are set directly.
        UniversalVariable.android_device_id = device;
        UniversalVariable.phone_prefix = "65,";
        View page = open("shake_cam_list");
        list(page);
        // For this new device the sheet opens after the first page loads.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.dismiss();
        // Dismissing does not stop it; the login link shows the same sheet again.
        page.findViewById(R.id.textView_login).performClick();
        assertTrue(sheet.isShowing());

        // a view recreated from the back stack lists page 1 again
        ((FragmentActivity) host.top()).getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, new Fragment()).addToBackStack(null).commit();
        host.pump(300);
        host.back();
        // The rebuilt view lists page 1 again, four rows, rather than nothing.
        assertEquals(4, list(page().getView()).getAdapter().getItemCount());
        host.back();

        // shake records: the sheet's registration reloads page 1 in place, and later loads leave the sheet closed
        page = open("shake_record");
        // On the records page the same sheet opens on the first load.
        RecyclerView list = list(page);
        sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editText_participant_name)).setText("Carol");
        ((EditText) sheet.findViewById(R.id.editText_participant_email)).setText("carol@mail.com");
        sheet.findViewById(R.id.button_submit).performClick();
        ShakeAccVerifyPage verify = host.waitFor(ShakeAccVerifyPage.class);
        ((EditText) verify.findViewById(R.id.editText_phone_number)).setText("65111222333");
        verify.findViewById(R.id.button_submit).performClick();
        host.waitFor(IntentFragActivity.class);
        host.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        host.pump(3000);
        // The registration reloads page 1 in place: four rows while the notice shows, not page 1
        // added twice.
        assertEquals(4, list.getAdapter().getItemCount());
        notice.dismiss();
        ((LuckyCampaignList) page()).onRefresh();
        host.pump(3000);
        // After registration, a refresh's load no longer reopens the sheet.
        assertFalse(sheet.isShowing());

        // a tap opens it again; leaving while a registration is out
        list.getChildAt(0).performClick();
        // A row tap still shows the sheet, since this test left registration unfinished from the
        // sheet's point of view.
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.editText_participant_name)).setText("Carol");
        ((EditText) sheet.findViewById(R.id.editText_participant_email)).setText("carol@mail.com");
        View submit = sheet.findViewById(R.id.button_submit);
        // The submit button is read first because the lambda needs an effectively final value.
        leaveWhileOut(() -> submit.performClick());
    }

    @Test
    public void anUnverifiedPhoneIsAskedForOnceAndLeavingWhileARequestIsOutIsSafe() throws Exception
    {
        host = new AppHost();
        register();
        UniversalVariable.android_device_id = device;
        // An account state of 1 sends this registered member to the phone check.
        UniversalVariable.shake_account = "1";
        View page = open("shake_cam_list");
        // The phone page opens by itself when the list opens.
        host.waitFor(ShakeAccVerifyPage.class);
        host.back();
        host.pump(3000);
        // Back from the phone page leaves the list on top; pumping 3000 ms more shows the page
        // does not open a second time.
        assertEquals(IntentFragActivity.class, host.top().getClass());
        // A tap on the login link asks for the phone again.
        page.findViewById(R.id.textView_login).performClick();
        host.waitFor(ShakeAccVerifyPage.class);
        host.back();

        // leaving while the next page loads, then while the settings load
        RecyclerView list = list(page);
        // The list is loaded first so scrolling to its end asks for page 2, which is still out
        // when the page is left.
        leaveWhileOut(() -> scrollToEnd(list));
        // A newly opened list page is left while its first requests are still out.
        leaveWhileOut(() -> open("shake_cam_list"));
    }
}
