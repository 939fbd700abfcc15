/*
 * Robolectric tests drive product search in SearchProducts, hosted by IntentFragActivity with
 * data_type search_pro_intent, and the product page it opens in ContentLoadWebView. The helpers
 * reach views through host.top(), so they read whichever activity is on top. rows() collects the
 * header text and each result title and skips rows that have neither. The tests cover typed and
 * intent queries, paging with a loading row, the no-result and disconnected layouts, pull to
 * refresh, leaving during a request, a recreated view, and tapping a result.
 */
package my.com.dalrazo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import my.com.dalrazo.RedirectActivities.ContentLoadWebView;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.SearchProducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product search (SearchProducts in IntentFragActivity) and the product page (ContentLoadWebView). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private AppHost host;

    /** Opens the search page as its callers do: data_type search_pro_intent, with or without intent_query. */
    private void open(String query)
    {
        Intent intent = new Intent(context, IntentFragActivity.class).putExtra("data_type", "search_pro_intent");
        // With query null, intent_query is left out, so nothing is searched until one is typed.
        if (query != null) intent.putExtra("intent_query", query);
        host.start(intent);
        host.waitFor(IntentFragActivity.class);
    }

    private View view(int id)
    {
        // Looks up the id in the topmost activity, so after the screen changes these helpers see
        // the new one.
        return host.top().findViewById(id);
    }

    private RecyclerView list()
    {
        return (RecyclerView) view(R.id.recyclerView_item_list);
    }

    /** Texts of the rows on screen. */
    private List<String> rows()
    {
        List<String> rows = new ArrayList<>();
        // Only laid-out rows are children, so this lists what is on screen, not the whole adapter.
        for (int i = 0; i < list().getChildCount(); i++)
        {
            View row = list().getChildAt(i);
            TextView title = row.findViewById(R.id.textView_title);
            // the header row is a plain text; a loading row has none
            if (title != null || row instanceof TextView) rows.add((title != null ? title : (TextView) row).getText().toString());
        }
        return rows;
    }

    /**
     * setQuery with submit true fires the query listener as a typed and submitted search does.
     */
    private void search(String query)
    {
        ((SearchView) view(R.id.searchView_keyword)).setQuery(query, true);
    }

    private void waitForRows(final String... expected)
    {
        // pumpUntil's result is ignored; the assertEquals after it fails and shows the actual rows
        // if they never match.
        host.pumpUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return rows().equals(Arrays.asList(expected));
            }
        });
        assertEquals(Arrays.asList(expected), rows());
    }

    private int count()
    {
        return list().getAdapter().getItemCount();
    }

    @Test
    public void homeMenuOpensSearchAndATypedQueryListsTheMatchesUnderTheHeader() throws Exception
    {
        host = new AppHost();
        host.start(new Intent(context, MainActivity.class));
        view(R.id.textView_main_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the search item, as a tap on that
        // item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_search));
        host.waitFor(IntentFragActivity.class);

        // a space in the query (the path must carry it encoded); the title's HTML is stripped
        search("linen shirt");
        waitForRows("Search results", "Linen Shirt White", "Linen Shirt Navy");
    }

    @Test
    public void intentQuerySearchesAtOnceAndScrollingToTheEndLoadsTheNextPageUntilNoMore() throws Exception
    {
        host = new AppHost();
        open("shirt");
        // Waits only for the adapter, which is set once the intent query's first results arrive.
        host.pumpUntil(() -> list().getAdapter() != null);
        assertEquals("shirt", ((SearchView) view(R.id.searchView_keyword)).getQuery().toString());
        // The first page gives 7 adapter items.
        assertEquals(7, count());
        // Records where each insertion starts, so the loading row's position can be checked.
        final List<Integer> inserted = new ArrayList<>();
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeInserted(int start, int count)
            {
                inserted.add(start);
            }
        });

        // Scrolling near the end asks for the next page, and the count goes from 7 to 8.
        list().scrollBy(0, 150);
        host.pumpUntil(() -> count() == 8);
        assertEquals(8, count());
        // the loading row went in after the 7 rows
        host.pumpUntil(() -> !inserted.isEmpty());
        assertEquals(7, (int) inserted.get(0));
        // Each further scroll reaches the end again and asks for another page, whose loading row
        // must be removed once that page is in.
        list().scrollBy(0, 150);
        host.pump(1500);
        list().scrollBy(0, 150);
        host.pump(1500);
        // page 3 is empty: no duplicates, no loading row left behind
        assertEquals(8, count());
        assertEquals("Chambray Shirt", rows().get(rows().size() - 1));
    }

    @Test
    public void aQueryMatchingNothingShowsTheNoResultLayoutUntilOneMatches() throws Exception
    {
        host = new AppHost();
        open("shirt");
        waitForRows("Search results", "Linen Shirt White", "Linen Shirt Navy", "Oxford Shirt Blue", "Polo Shirt Grey");

        // A query with no match hides the list and shows the no-data layout with the no-result
        // text.
        search("zzz");
        host.pumpUntil(() -> view(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());
        assertTrue(host.texts().contains(context.getString(R.string.no_search_result_from_search_view)));

        // A later matching query must hide the no-data layout again.
        search("tote");
        waitForRows("Search results", "Canvas Tote Bag");
        assertEquals(View.GONE, view(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheCurrentQueryAndStopsTheSpinner() throws Exception
    {
        host = new AppHost();
        open(null);
        SearchProducts page = (SearchProducts) ((IntentFragActivity) host.top()).getSupportFragmentManager().findFragmentByTag("frag_search_product");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(R.id.layout_swipe_refresh);

        // nothing searched yet: nothing to reload
        refresh.setRefreshing(true);
        // onRefresh with no query must only stop the spinner and leave the adapter unset.
        page.onRefresh();
        host.pump(3000);
        assertTrue(!refresh.isRefreshing() && list().getAdapter() == null);

        search("tote");
        waitForRows("Search results", "Canvas Tote Bag");
        // Counts whole-data changes. The refresh is expected to cause two, after which the rows
        // must be unchanged, with one header and no duplicates.
        final List<String> changes = new ArrayList<>();
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                changes.add("changed");
            }
        });
        refresh.setRefreshing(true);
        page.onRefresh();
        host.pumpUntil(() -> changes.size() == 2);
        waitForRows("Search results", "Canvas Tote Bag");
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void noNetworkShowsTheDisconnectedLayoutAndRetryLoads() throws Exception
    {
        host = new AppHost();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        open("tote");
        host.pump(1000);
        assertEquals(View.VISIBLE, view(R.id.layout_disconnected).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_content).getVisibility());

        // Retry while still offline only shows the check-connection toast and keeps the
        // disconnected layout.
        view(R.id.button_retry).performClick();
        assertEquals(context.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.layout_disconnected).getVisibility());

        shadowOf(manager).setActiveNetworkInfo(network);
        view(R.id.button_retry).performClick();
        waitForRows("Search results", "Canvas Tote Bag");
        assertEquals(View.GONE, view(R.id.layout_disconnected).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_content).getVisibility());

        // a typed query without network
        shadowOf(manager).setActiveNetworkInfo(null);
        search("shirt");
        // A typed search offline switches to the disconnected layout at once, without any pumping.
        assertEquals(View.VISIBLE, view(R.id.layout_disconnected).getVisibility());
    }

    @Test
    public void leavingDuringASearchAndRetryingAFailedFirstSearch() throws Exception
    {
        host = new AppHost();
        // requests stall until the network is lost
        host.stallThenFail(() -> {
            // The page is closed while its request stalls, so the later failure must arrive with
            // the page gone.
            open("tote");
            host.back();
        });

        // Here the first search of a newly opened page fails and shows the disconnected layout;
        // retry must then list the results.
        host.stallThenFail(() -> open("tote"));
        host.pumpUntil(() -> view(R.id.layout_disconnected).getVisibility() == View.VISIBLE);
        // one header row after the retry
        view(R.id.button_retry).performClick();
        waitForRows("Search results", "Canvas Tote Bag");
    }

    @Test
    public void aViewRecreatedFromTheBackStackShowsTheResults() throws Exception
    {
        host = new AppHost();
        open("tote");
        waitForRows("Search results", "Canvas Tote Bag");
        ((IntentFragActivity) host.top()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragment, new Fragment()).addToBackStack(null).commit();
        // Replacing the search fragment through the back stack destroys its view; back builds the
        // view again, which must show the earlier results and still take new queries.
        host.pump(300);
        host.back();
        waitForRows("Search results", "Canvas Tote Bag");
        search("linen shirt");
        waitForRows("Search results", "Linen Shirt White", "Linen Shirt Navy");
    }

    @Test
    public void tappingAResultOpensItsPageInTheWebView() throws Exception
    {
        host = new AppHost();
        open("tote");
        waitForRows("Search results", "Canvas Tote Bag");

        // the header row takes no clicks
        list().getChildAt(0).performClick();
        host.pump(300);
        // The header click must start nothing, so IntentFragActivity stays on top.
        assertEquals(IntentFragActivity.class, host.top().getClass());

        // Row 1, the first result, opens its product URL in the web view.
        list().getChildAt(1).performClick();
        ContentLoadWebView web = host.waitFor(ContentLoadWebView.class);
        assertEquals("https://m.shop.example/product/46", shadowOf((WebView) web.findViewById(R.id.webView_content)).getLastLoadedUrl());
    }
}
