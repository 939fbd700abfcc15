/*
 * Robolectric tests for the contact page ContactUsNative, reached from the third tab of
 * MainActivity or through IntentFragActivity with data_type "contact_us". Each test builds a new
 * AppHost, which puts the static state back, and reads the page through helpers. rows, hours and
 * map turn views into joined strings that are compared with expected text. tap and click press a
 * view and report the intent the app handed to another app, read from host.external. loaded pumps
 * until the contact RecyclerView has an adapter, so it must follow any start or retry before rows
 * are read.
 */
package my.com.dalrazo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

import my.com.dalrazo.RedirectActivities.ContactUsNative;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us: ContactUsNative from the Contact us tab and from IntentFragActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest
{
    /**
     * The text the page is expected to share: name, address lines, coordinates, phones and web
     * link joined by newlines; the share asserts compare it with the email text, sms body and send
     * link.
     */
    private static final String MESSAGE = "Dalrazo Trading Sdn. Bhd.\nLot 12, Jalan Ampang,\n50450 Kuala Lumpur"
        + "\nLatitude and Longitude: 3.1390,101.6869\n(Tel: +60 3-2123 4567,+60321234568)\nhttps://m.shop.example";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * host and page are set again by every test, either directly or through open, so no state
     * carries over between tests.
     */
    private AppHost host;
    private Activity page;

    @Test
    public void contactTabShowsCompanyRowsMapAndDistance() throws Exception
    {
        host = new AppHost();
        host.start(host.launcherIntent());
        // waitFor pumps past the splash until MainActivity is on top; index 2 of the pager is the
        // third tab, the contact page.
        page = host.waitFor(MainActivity.class);
        ((ViewPager) page.findViewById(R.id.viewPager_main)).setCurrentItem(2);
        // The list must be loaded before the title, address and rows can be read below.
        loaded();

        assertEquals("Dalrazo Trading Sdn. Bhd.", text(page.findViewById(R.id.textView_com_full_title)));
        assertEquals("Lot 12, Jalan Ampang,\n50450 Kuala Lumpur", text(page.findViewById(R.id.textView_com_address)));
        assertEquals("Monday - Friday 9:00 AM - 6:00 PM|Saturday 10:00 AM - 2:00 PM|Sunday Closed (red)", hours());
        // a comma-separated value gives a row each; the header stands before all social rows
        assertEquals("tel +60 3-2123 4567|tel +60321234568|fax +60321234569|direct_call 012-345 6700|email hello@vendor.example"
            + "|web_url https://m.shop.example|Follow us|whatsapp 60123456700|whatsapp 60123456701|facebook https://facebook.example/dalrazo"
            + "|messenger https://www.facebook.com/dalrazo.store|instagram https://instagram.example/dalrazo"
            + "|linkedin https://linkedin.example/company/dalrazo", rows());
        // The map view's text carries the title and the coordinates at five decimals, so 3.1390
        // reads 3.13900.
        assertEquals("\u25BC Dalrazo Trading (3.13900, 101.68690)", map());

        // approximate only (Android 12+) is enough, as for the check
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The answer goes to the code of the last permission request, with fine denied and coarse
        // granted, as when a user allows only approximate location.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix 3.1179, 101.6222 lies about 0.0211° (2.35 km) south and 0.0647° (7.19 km) west
        // of 3.1390, 101.6869, giving about 7.56 km, which the page shows as "7.6 km".
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(3.1179);
        fix.setLongitude(101.6222);
        shadowOf(location).simulateLocation(fix);
        TextView distance = (TextView) page.findViewById(R.id.textView_distance);
        // pumpUntil gives up after 20 s of real time, and the assert then fails on the empty text.
        host.pumpUntil(() -> distance.length() > 0);
        assertEquals("7.6 km", text(distance));

        // As the pager does: the tab's view is destroyed (its distance updates stop) and made again, with the same rows
        String shown = rows();
        // commitNow runs each transaction at once, so the listener count can be checked right
        // after the detach; zero listeners shows tearing down the view removed its location
        // updates.
        FragmentManager fm = ((FragmentActivity) page).getSupportFragmentManager();
        Fragment contact = null;
        for (Fragment fragment : fm.getFragments()) if (fragment instanceof ContactUsNative) contact = fragment;
        fm.beginTransaction().detach(contact).commitNow();
        assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
        fm.beginTransaction().attach(contact).commitNow();
        // Setting the hint does what the pager does when the tab shows again; after it the rows
        // must match the earlier ones and exactly one location listener must be registered, not
        // two.
        contact.setUserVisibleHint(true);
        loaded();
        assertEquals(shown, rows());
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
    }

    @Test
    public void leavingBeforeTheReplyDropsIt() throws Exception
    {
        host = new AppHost();
        // hold keeps the page's request from running, back finishes the page while it waits, and
        // release then runs the request to its end after the page is gone.
        host.hold();
        page = host.start(new Intent(app, IntentFragActivity.class).putExtra("data_type", "contact_us"));
        host.back();
        host.release();
        host.pump(300);
        // The test passes only if the late reply, handled during pump(300), throws nothing and the
        // page stays destroyed.
        assertTrue(page.isDestroyed());
    }

    @Test
    public void branchPageAndLocationsButtonOpensBranchListInContactMode() throws Exception
    {
        // The branch form of open adds intent_mode 1 and branch_id_intent "3"; the asserts expect
        // that branch's title, hours, coordinates and rows instead of the company's.
        open("3", true);
        assertEquals("Dalrazo Johor Bahru", text(page.findViewById(R.id.textView_com_full_title)));
        assertEquals("Monday - Saturday 10:00 AM - 8:00 PM|Sunday Closed (red)", hours());
        assertTrue(map().endsWith("(1.46210, 103.76180)"));
        assertTrue(rows().startsWith("tel +6072241234|fax"));

        page.findViewById(R.id.button_locate_us).performClick();
        // The button starts another activity; pumpUntil waits until AppHost.follow has pushed it
        // on top.
        host.pumpUntil(() -> host.top() != page);
        FragmentActivity list = (FragmentActivity) host.top();
        assertEquals("location_intent", list.getIntent().getStringExtra("data_type"));
        // intent_mode 1 in the location fragment's arguments is the contact mode the test name
        // refers to.
        assertEquals(1, list.getSupportFragmentManager().findFragmentByTag(IntentFragActivity.TAG_FRAG_LOCATION).getArguments().getInt("intent_mode"));
    }

    @Test
    public void tapsDialMailOpenAppOrStoreBrowseCopyAndShare() throws Exception
    {
        open(null, true);
        // Only these packages are installed, so the whatsapp row falls back to its store link
        // until com.whatsapp is added further down.
        install("com.facebook.katana", "com.google.android.apps.maps", "com.waze");
        // Each tap gives "data package": dialled numbers lose spaces and dashes, the facebook link
        // goes to its installed app, and linkedin, with no app installed, has a null package.
        assertEquals("tel:+60321234567 null", tap("+60 3-2123 4567"));
        assertEquals("tel:0123456700 null", tap("012-345 6700"));
        assertEquals("mailto:hello@vendor.example null", tap("hello@vendor.example"));
        assertEquals("market://details?id=com.whatsapp null", tap("60123456700"));
        assertEquals("https://facebook.example/dalrazo com.facebook.katana", tap("https://facebook.example/dalrazo"));
        assertEquals("https://linkedin.example/company/dalrazo null", tap("https://linkedin.example/company/dalrazo"));
        // The fax row asks no other app (tap gives null) and copies the number to the clipboard
        // with a toast instead.
        assertNull(tap("+60321234569"));
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+60321234569", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The map link opens a dialog whose buttons reuse the email and sms ids for the two map
        // apps; click(int) finds them in the latest dialog, so the link is pressed again before
        // each.
        page.findViewById(R.id.textView_redirect_to_map).performClick();
        assertEquals("https://maps.google.com.my/maps?q=3.1390,101.6869 com.google.android.apps.maps", click(R.id.textView_send_email));
        page.findViewById(R.id.textView_redirect_to_map).performClick();
        assertEquals("waze://?ll=3.1390,101.6869&navigate=yes com.waze", click(R.id.textView_send_sms));

        install("com.whatsapp");
        // In the share dialog, email gives an empty mailto with a subject and MESSAGE, sms puts
        // MESSAGE in sms_body, and whatsapp, installed now, gets a send link.
        page.findViewById(R.id.textView_un_menu).performClick();
        assertEquals("mailto: null", click(R.id.textView_call_us));
        assertEquals("Find me at Dalrazo Trading Sdn. Bhd.\n" + MESSAGE, last().getStringExtra(Intent.EXTRA_SUBJECT) + "\n" + last().getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.textView_email_us);
        assertEquals("vnd.android-dir/mms-sms " + MESSAGE, last().getType() + " " + last().getStringExtra("sms_body"));
        assertEquals("whatsapp://send?text=Find me at " + MESSAGE + " com.whatsapp", click(R.id.textView_share_apps_url));
    }

    @Test
    public void enquiryFormChecksFieldsAndCodeThenSends() throws Exception
    {
        open(null, true);
        page.findViewById(R.id.button_fill_enquiry_form).performClick();
        // form keeps the dialog shown by this first press; fill and text read its fields, while
        // click(int) looks the button up in whatever dialog is latest.
        Dialog form = ShadowDialog.getLatestDialog();
        // With every field empty, submitting only toasts the incomplete notice.
        click(R.id.button_submit_enquiry);
        assertEquals(app.getString(R.string.fill_in_uncompleted_notice), ShadowToast.getTextOfLatestToast());

        fill(form, R.id.editText_name, "Aina");
        fill(form, R.id.editText_email, "aina@mail.example");
        fill(form, R.id.editText_contact_number, "0123456789");
        fill(form, R.id.editText_verification_code, "9999"); // codes are 0000-9998
        click(R.id.button_submit_enquiry);
        // A wrong code clears the code field and leaves a fresh four-digit code in number_hint for
        // the next try.
        assertEquals("Verification Code is incorrect, please retry", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form.findViewById(R.id.editText_verification_code)));
        assertTrue(text(form.findViewById(R.id.number_hint)).matches("\\d{4}"));

        // the server refuses one without a message
        send(form);
        assertEquals("Please fill in: message", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.button_fill_enquiry_form).performClick();
        // Only the message is added now; the name, email and number set before are still in form,
        // and a successful send must then empty all four fields.
        fill(form, R.id.editText_enquiry, "Do you deliver to Ipoh?");
        send(form);
        assertEquals("Enquiry is submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form.findViewById(R.id.editText_name)) + text(form.findViewById(R.id.editText_email))
            + text(form.findViewById(R.id.editText_contact_number)) + text(form.findViewById(R.id.editText_enquiry)));
    }

    @Test
    public void offlineShowsDisconnectedLayoutAndRetryLoads() throws Exception
    {
        // The active network is kept so the retry can put it back; null makes the page see no
        // connection.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(null, false);
        // loaded would wait 20 s for nothing here, so a short pump is enough for the disconnected
        // layout and toast to show.
        host.pump(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        page.findViewById(R.id.button_retry).performClick();
        loaded();
        assertEquals(View.GONE, page.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals("Dalrazo Trading Sdn. Bhd.", text(page.findViewById(R.id.textView_com_full_title)));
    }

    /**
     * Builds a fresh host and opens the contact page through IntentFragActivity; a branch id adds
     * intent_mode 1 and branch_id_intent, and wait false skips loaded for the offline test.
     */
    private void open(String branch, boolean wait) throws Exception
    {
        host = new AppHost();
        Intent intent = new Intent(app, IntentFragActivity.class).putExtra("data_type", "contact_us");
        page = host.start(branch == null ? intent : intent.putExtra("intent_mode", 1).putExtra("branch_id_intent", branch));
        if (wait) loaded();
    }

    private void loaded()
    {
        // Waits until the list has an adapter, then 300 ms more so its rows are laid out before
        // any child is read.
        host.pumpUntil(() -> list().getAdapter() != null);
        host.pump(300);
    }

    private RecyclerView list()
    {
        return (RecyclerView) page.findViewById(R.id.list_contact);
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    private String map()
    {
        return text(page.findViewById(R.id.map_fragment));
    }

    /** Opening hours: "day period" each, "(red)" after a red period, joined by "|". */
    private String hours()
    {
        // Each child of layout_operating_time is one row; a period coloured red_d54e43 gets "
        // (red)", as the closed Sunday does in the asserts.
        return join((ViewGroup) page.findViewById(R.id.layout_operating_time), row -> {
            TextView period = (TextView) row.findViewById(R.id.textView_working_time);
            return text(row.findViewById(R.id.textView_working_days)) + " " + text(period)
                + (period.getCurrentTextColor() == app.getColor(R.color.red_d54e43) ? " (red)" : "");
        });
    }

    /** Contact rows: "platform value" each (the header row: its text), joined by "|". */
    private String rows()
    {
        // A plain TextView child is the header row; other rows give the logo's content description
        // as the platform and the contact text. Only children laid out on screen are read, since
        // RecyclerView keeps views just for visible rows.
        return join(list(), row -> row instanceof TextView ? text(row)
            : row.findViewById(R.id.textView_contact_logo).getContentDescription() + " " + text(row.findViewById(R.id.textView_contact_mode)));
    }

    private static String join(ViewGroup group, Function<View, String> item)
    {
        StringBuilder joined = new StringBuilder();
        // No separator goes before the first item, so one child gives its text alone and no
        // children give an empty string.
        for (int i = 0; i < group.getChildCount(); i++) joined.append(i == 0 ? "" : "|").append(item.apply(group.getChildAt(i)));
        return joined.toString();
    }

    private String tap(String value) throws Exception
    {
        // Matches the row whose contact text equals value exactly; the header row has no
        // textView_contact_mode, and the null check skips it.
        for (int i = 0; i < list().getChildCount(); i++)
        {
            View mode = list().getChildAt(i).findViewById(R.id.textView_contact_mode);
            if (mode != null && text(mode).equals(value)) return click(list().getChildAt(i));
        }
        // Failing here shows the row is missing, rather than a later mismatch.
        throw new AssertionError("no row " + value);
    }

    private String click(int id) throws Exception
    {
        return click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Clicks; gives "data package" of the intent it asked another app for, if any. */
    private String click(View view) throws Exception
    {
        // Counting host.external first lets a click be judged: pump(200) lets AppHost.follow
        // record any intent meant for another app, and an unchanged count means none went out.
        int asked = host.external.size();
        view.performClick();
        host.pump(200);
        // Gives, e.g., "tel:+60321234567 null" when the intent names no package.
        return host.external.size() == asked ? null : last().getData() + " " + last().getPackage();
    }

    private Intent last() throws Exception
    {
        // The intent is rebuilt from the URI AppHost stored, so its type and extras come back
        // through toUri and parseUri.
        return Intent.parseUri(host.external.get(host.external.size() - 1), 0);
    }

    private void install(String... packageNames)
    {
        // Registering the packages with the shadow package manager lets the page find those apps
        // installed.
        for (String name : packageNames) shadowOf(app.getPackageManager()).addPackage(name);
    }

    private static void fill(Dialog form, int id, String value)
    {
        ((TextView) form.findViewById(id)).setText(value);
    }

    private void send(Dialog form) throws Exception
    {
        // Copies the shown code into the code field so the check passes, then waits until a new
        // toast replaces the one before, which pumpUntil caps at 20 s.
        fill(form, R.id.editText_verification_code, text(form.findViewById(R.id.number_hint)));
        String before = ShadowToast.getTextOfLatestToast();
        click(R.id.button_submit_enquiry);
        host.pumpUntil(() -> !before.equals(ShadowToast.getTextOfLatestToast()));
    }
}
