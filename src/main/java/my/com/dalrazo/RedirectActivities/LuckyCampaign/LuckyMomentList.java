/*
 * Hosts a PrizeList fragment that lists the member's shake-campaign prizes. PrizeList extends
 * PlainListPage, which does the fetching, parsing and display. PrizeList supplies the endpoint,
 * the page title, the no-data text, the header colour and the way one reply item becomes a row
 * with a title and a two-line subtitle.
 */
package my.com.dalrazo.RedirectActivities.LuckyCampaign;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;

import java.util.HashMap;

import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.PlainListPage;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the prizes the member has won in the shake campaigns, fetched in one request.
 */
public class LuckyMomentList extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);

        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, and adding it again would stack a second list.
        if (savedInstanceState == null)
        {
            PrizeList prizeList = new PrizeList();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, prizeList).commit();
            // PlainListPage loads only once it has been both seen and given a view. This call
            // supplies the "seen" half, and onViewCreated later supplies the other half and starts
            // the request.
            prizeList.setUserVisibleHint(true);
        }
    }

    public static class PrizeList extends PlainListPage
    {
        @Override
        protected String onGetListUrl()
        {
            // The company id is read when the URL is built, so it has to be set before the page
            // loads.
            return "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/prizes";
        }

        @Override
        protected String onGetPageTitle()
        {
            return getResources().getString(R.string.lucky_moment_title);
        }

        @Override
        protected int onGetNoDataText()
        {
            return R.string.no_lucky_moment_text;
        }

        @Override
        protected String onGetThemeColor()
        {
            // The caller's colour is "" when its settings request failed, so the app theme is used then
            String color = getActivity().getIntent().getStringExtra("theme_color");
            // Called while the fragment is attached to the view (from onCreateView), so
            // getActivity gives the hosting LuckyMomentList and its intent.
            return color == null || color.trim().isEmpty() ? MainActivity.theme_color : color;
        }

        @Override
        protected HashMap<String, String> onReadItem(JSONObject item) throws JSONException
        {
            HashMap<String, String> map = new HashMap<>();
            // getString throws when a key is missing, and PlainListPage reports the whole reply as
            // a data exception.
            map.put("title", item.getString("title"));
            // The campaign title is HTML, as in the campaign list
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // The flag overload exists only from Android N; older devices use the one-argument
                // form. The subtitle is the campaign's plain text and the date on separate lines:
                // campaign "<b>Spring</b>" with date d gives "Spring\nd".
                map.put("subtitle", Html.fromHtml(item.getString("campaign"), Html.FROM_HTML_MODE_LEGACY).toString() + "\n" + item.getString("date"));
            }
            else
            {
                map.put("subtitle", Html.fromHtml(item.getString("campaign")).toString() + "\n" + item.getString("date"));
            }
            return map;
        }
    }
}
