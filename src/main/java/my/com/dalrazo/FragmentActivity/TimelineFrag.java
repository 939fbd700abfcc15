/*
 * Fills in the hooks of PlainListPage for the merchant's timeline: the request address built from
 * the company id, the page title, the text for an empty list, and the mapping of each JSON post to
 * a title and subtitle row.
 */
package my.com.dalrazo.FragmentActivity;

import java.util.HashMap;

import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.PlainListPage;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the merchant's timeline posts in one request.
 */
public class TimelineFrag extends PlainListPage
{
    @Override
    protected String onGetListUrl()
    {
        // UniversalVariable.company_id is read each time the address is asked for, so it must
        // already be set by then.
        return "https://www.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/timeline";
    }

    @Override
    protected String onGetPageTitle()
    {
        return getResources().getString(R.string.menu_timeline_text);
    }

    @Override
    protected int onGetNoDataText()
    {
        return R.string.no_timeline_text;
    }

    @Override
    protected HashMap<String, String> onReadItem(JSONObject item) throws JSONException
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", item.getString("title"));
        // Date and description share the subtitle, separated by a line break; getString throws
        // JSONException out of this method when title, date or desc is missing.
        map.put("subtitle", item.getString("date") + "\n" + item.getString("desc"));
        return map;
    }
}
