/*
 * Robolectric tests drive the news list and the photo gallery, both as tabs of the home screen and
 * as pages that IntentFragActivity opens from a data_type extra. Each test first builds a new
 * AppHost, because every helper pumps, starts and waits through the host field. The helpers find a
 * page's RecyclerView and wait until it has rows, scroll to the end so the next page is requested,
 * and tap rows. The tests then check row counts before and after paging, the detail screen and
 * dialogs, and the notices shown when offline or when a list is empty. Connectivity is cut by
 * setting the shadowed active network to null, and the saved NetworkInfo is restored afterwards.
 */
package my.com.dalrazo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import my.com.dalrazo.RedirectActivities.ContentLoadWebView;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.NativeNewsList;
import my.com.dalrazo.RedirectActivities.NewsFullDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News and gallery, from home's tabs and from IntentFragActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsGalleryTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the offline tests: setting its active network to null through the shadow makes the
     * pages see no connection.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Assigned at the start of each test; every helper below reads it, so calling one before that
     * throws a NullPointerException.
     */
    private AppHost host;

    /**
     * Returns the list only after the host has pumped until the adapter exists and holds at least
     * one row, so callers can read counts without racing the first load.
     */
    private RecyclerView list(View page)
    {
        final RecyclerView list = page.findViewById(R.id.recyclerView_item_list);
        host.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Finds a home tab's fragment by the tag a FragmentPagerAdapter gives its pages:
     * "android:switcher:", then the pager id, then the position. Here 0 is news and 1 is gallery.
     * If the tab's fragment has not been created, findFragmentByTag returns null and the getView
     * call throws.
     */
    private RecyclerView tab(MainActivity home, int position)
    {
        return list(home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_main + ":" + position).getView());
    }

    /** Scrolls to the last row frame by frame as a fling does (onScrolled, rows bound as they come in), so paging runs. */
    private int scrollToEnd(RecyclerView list)
    {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        host.pump(3000);
        // The count is read after pumping, so a larger count than before shows that one more page
        // was appended; for news, 4 rows grow to 6.
        return list.getAdapter().getItemCount();
    }

    /**
     * The row is scrolled into view first because findViewHolderForAdapterPosition returns null
     * for a row that is not laid out. The pumps let layout run, then let the screen or dialog that
     * the click opens appear.
     */
    private void tap(RecyclerView list, int position)
    {
        list.scrollToPosition(position);
        host.pump(300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.pump(1500);
    }

    /**
     * Opens IntentFragActivity with the given data_type and a title under titleKey, so tests can
     * check that "Our page" appears in the bar.
     */
    private Activity page(String type, String titleKey)
    {
        return host.start(new Intent(app, IntentFragActivity.class).putExtra("data_type", type).putExtra(titleKey, "Our page"));
    }

    /** Destroys the page's view and builds it again, as a pager does with a page out of reach and back. */
    private View rebuild(Activity page, String tag)
    {
        FragmentManager manager = ((FragmentActivity) page).getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        // commitNow runs each transaction at once, so the detach has destroyed the view before the
        // attach builds a new one.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        // Marks the fragment visible again, as a pager does when the page comes back into view.
        fragment.setUserVisibleHint(true);
        return fragment.getView();
    }

    /**
     * Returns the trimmed text; the cast throws if the id belongs to a view that is not a
     * TextView.
     */
    private String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void newsTabPagesAndOpensOneNews() throws Exception
    {
        host = new AppHost();
        host.start(host.launcherIntent());
        MainActivity home = host.waitFor(MainActivity.class);
        RecyclerView news = tab(home, 0);
        // host.screen() is passed as the message, so a failure shows what the screen held.
        assertTrue(host.screen(), host.screen().contains("Latest News | Shake Fest is on | 20 Jun 2025 | Shake every day in June for vouchers."));
        // The first page holds 4 news; scrolling to the end loads the last 2, for 6 in all.
        assertEquals(4, news.getAdapter().getItemCount());
        assertEquals(6, scrollToEnd(news));

        // Row 1 is the second news item, and its detail must show the matching title, date and
        // description, joined here with " | ".
        tap(news, 1);
        NewsFullDetail detail = host.waitFor(NewsFullDetail.class);
        assertEquals("Penang branch coming | 12 Jun 2025 | Our fourth outlet opens on Lebuh Pantai.",
                text(detail.getWindow().getDecorView(), R.id.textView_full_news_title) + " | " + text(detail.getWindow().getDecorView(), R.id.textView_full_news_date)
                        + " | " + text(detail.getWindow().getDecorView(), R.id.textView_full_news_desc));
        assertNotNull(((ImageView) detail.findViewById(R.id.imageView_full_news_picture)).getDrawable());

        // The link opens the news page in ContentLoadWebView, checked through the WebView shadow's
        // last loaded URL.
        detail.findViewById(R.id.textView_full_news_link).performClick();
        ContentLoadWebView web = host.waitFor(ContentLoadWebView.class);
        assertEquals("https://m.shop.example/news/32", shadowOf((WebView) web.findViewById(R.id.webView_content)).getLastLoadedUrl());
    }

    @Test
    public void newsRetryAfterLostPageAndRefreshStartOver() throws Exception
    {
        host = new AppHost();
        Activity page = page("latest_news_intent", "news_title_intent");
        RecyclerView news = list(page.getWindow().getDecorView());
        assertEquals("Our page", text(page.getWindow().getDecorView(), R.id.textView_bar_title));

        // The connection drops while the next page loads
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Routing HTTPS through a proxy on the loopback address makes the next page's request fail
        // to connect.
        System.setProperty("https.proxyPort", "9");
        // The proxy properties are JVM-wide, so they are cleared in finally even if scrolling
        // throws; otherwise later requests in this run would fail too.
        try
        {
            scrollToEnd(news);
        }
        finally
        {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // A failed next page swaps the content for the disconnected layout. Retry reloads from the
        // first page, so the count is 4 again rather than 6.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_disconnected).getVisibility());
        page.findViewById(R.id.button_retry).performClick();
        host.pump(2000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_content).getVisibility());
        assertEquals(4, news.getAdapter().getItemCount());

        assertEquals(6, scrollToEnd(news));
        // A pull to refresh starts at the top of the list
        news.scrollToPosition(0);
        host.pump(300);
        ((NativeNewsList) ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag(IntentFragActivity.TAG_FRAG_NEWS_LIST)).onRefresh();
        // onRefresh is called directly instead of through a swipe. The refresh drops the loaded
        // pages, so the count falls from 6 to 4, and paging must work again afterwards.
        host.pump(4000);
        assertEquals(4, news.getAdapter().getItemCount());
        assertEquals(6, scrollToEnd(news));
    }

    @Test
    public void newsOfflineRetryAndEmptyList() throws Exception
    {
        host = new AppHost();
        // The network is saved before it is nulled, so the same NetworkInfo can be restored for
        // the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity page = page("latest_news_intent", "news_title_intent");
        host.pump(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_content).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        page.findViewById(R.id.button_retry).performClick();
        // list() pumps until rows arrive, so this waits for the retry's load to finish.
        assertEquals(4, list(page.getWindow().getDecorView()).getAdapter().getItemCount());
        // Closes this page before a second one is opened for another merchant.
        host.back();

        // A merchant that has published no news yet
        UniversalVariable.company_id = "729029";
        page = page("latest_news_intent", "news_title_intent");
        host.pump(2000);
        // An empty reply shows the no-data layout and hides the refresh layout, which leaves no
        // list to pull.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_refresh).getVisibility());
        assertTrue(host.screen(), host.screen().endsWith("No news yet."));
    }

    @Test
    public void galleryTabAlbumSheetPhotosViewerShareClose() throws Exception
    {
        host = new AppHost();
        host.start(host.launcherIntent());
        MainActivity home = host.waitFor(MainActivity.class);
        ((TabLayout) home.findViewById(R.id.tabLayout_main)).getTabAt(1).select();
        // The gallery tab is selected just above, before its page is looked up at position 1.
        RecyclerView albums = tab(home, 1);
        // Albums are laid out two per row and photos three per row; albums page up to 5.
        assertEquals(2, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
        assertEquals(5, scrollToEnd(albums));

        // Tapping an album opens a sheet dialog, read back as the latest dialog Robolectric
        // recorded.
        tap(albums, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Store Opening | 6 photos", text(sheet.getWindow().getDecorView(), R.id.textView_album_title) + " | "
                + text(sheet.getWindow().getDecorView(), R.id.textView_album_photo_quantity));
        assertNotNull(((ImageView) sheet.findViewById(R.id.imageView_album_preview)).getDrawable());
        RecyclerView photos = sheet.findViewById(R.id.recyclerView_photo_list);
        assertEquals(3, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        assertEquals(6, scrollToEnd(photos));

        // The sixth photo opens a viewer dialog over the sheet; dismissing it leaves the sheet
        // showing.
        tap(photos, 5);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals("Goodie bags", text(viewer.getWindow().getDecorView(), R.id.textView_photo_title));
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageView_photo)).getDrawable());
        viewer.dismiss();

        // Share starts a chooser whose wrapped intent carries the album's link as EXTRA_TEXT;
        // peekNextStartedActivity reads it without consuming it.
        sheet.findViewById(R.id.textView_share_album).performClick();
        Intent chooser = shadowOf(app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://m.shop.example/gallery/21", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        sheet.findViewById(R.id.textView_close_photo_list).performClick();
        host.pump(500);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void albumAfterEmptyAlbumAndSheetRetry() throws Exception
    {
        host = new AppHost();
        Activity page = page("gallery_page", "gallery_title_intent");
        RecyclerView albums = list(page.getWindow().getDecorView());
        scrollToEnd(albums);

        // Album 4 is the last of the 5 and has no photos.
        tap(albums, 4);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView photos = sheet.findViewById(R.id.recyclerView_photo_list);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layout_no_photo).getVisibility());
        assertEquals("No Images", text(sheet.getWindow().getDecorView(), R.id.textView_no_data_notice));
        sheet.dismiss();

        // The next album shows its own photos, once each
        tap(albums, 3);
        // The sheet and photos references from the first tap are checked again, so the test
        // expects the same dialog to be shown, with the no-photo layout hidden and the list
        // visible.
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_no_photo).getVisibility());
        assertEquals(View.VISIBLE, photos.getVisibility());
        // The second album pages to 3 photos, with no rows left over from the empty album.
        assertEquals(3, scrollToEnd(photos));
        sheet.dismiss();

        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Opened offline, the sheet shows its own disconnected layout; retry after restoring the
        // network loads the album's 6 photos.
        tap(albums, 0);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layout_photo_view_disconnected).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        sheet.findViewById(R.id.button_retry).performClick();
        host.pump(2000);
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_photo_view_disconnected).getVisibility());
        assertEquals(6, photos.getAdapter().getItemCount());
    }

    @Test
    public void rebuiltViewsShowNewsAlbumsAndPhotos() throws Exception
    {
        host = new AppHost();
        Activity page = page("latest_news_intent", "news_title_intent");
        list(page.getWindow().getDecorView());
        // The rebuilt view gets a new list, which must again hold the first page's 4 news.
        assertEquals(4, list(rebuild(page, IntentFragActivity.TAG_FRAG_NEWS_LIST)).getAdapter().getItemCount());
        host.back();

        page = page("gallery_page", "gallery_title_intent");
        // The gallery sheet is opened and dismissed once before the rebuild, so the rebuilt view
        // must still page to 5 albums and open an album with its 6 photos.
        tap(list(page.getWindow().getDecorView()), 0);
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView albums = list(rebuild(page, IntentFragActivity.TAG_FRAG_GALLERY_LIST));
        assertEquals(5, scrollToEnd(albums));
        tap(albums, 0);
        assertEquals(6, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_photo_list)).getAdapter().getItemCount());
    }

    @Test
    public void leavingWhileLoadingOrRefreshing() throws Exception
    {
        host = new AppHost();
        // Each entry holds a data_type, its title extra key and the fragment's tag: news first,
        // then gallery.
        String[][] pages = {{"latest_news_intent", "news_title_intent", IntentFragActivity.TAG_FRAG_NEWS_LIST}, {"gallery_page", "gallery_title_intent", IntentFragActivity.TAG_FRAG_GALLERY_LIST}};
        for (String[] type : pages)
        {
            // The connection stalls until the page is closed, then drops
            host.stallThenFail(() -> {
                // The page is closed while its request is still stalled, so the failure arrives
                // after the page has gone.
                page(type[0], type[1]);
                host.back();
            });

            // A pull to refresh offline, then back before the reload starts
            Activity page = page(type[0], type[1]);
            list(page.getWindow().getDecorView());
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag(type[2])).onRefresh();
            // Back follows the offline refresh at once, and the pump after it lets any delayed
            // reload run with the page gone.
            host.back();
            host.pump(2500);
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        // After both rounds every page has been closed, so no activity is left on top.
        assertNull(host.top());
    }
}
