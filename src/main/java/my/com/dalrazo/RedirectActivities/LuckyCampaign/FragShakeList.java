package my.com.dalrazo.RedirectActivities.LuckyCampaign;

import java.util.HashMap;

import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.PlainListPage;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's shakes in one campaign (argument "intent_shake"), titled with the campaign
 * title, fetched in one request.
 */
public class FragShakeList extends PlainListPage
{
    @Override
    protected String onGetListUrl()
    {
        return "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + getArguments().getString("intent_shake") + "/shakes";
    }

    @Override
    protected String onGetPageTitle()
    {
        return getArguments().getString("intent_record_cam_title");
    }

    @Override
    protected int onGetNoDataText()
    {
        return R.string.no_shake_record_text;
    }

    @Override
    protected String onGetThemeColor()
    {
        // IntentFragActivity always puts the argument; its colour is null when it got none
        String color = getArguments().getString("theme_color");
        return color == null || color.trim().isEmpty() ? MainActivity.theme_color : color;
    }

    @Override
    protected HashMap<String, String> onReadItem(JSONObject item) throws JSONException
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", item.getString("date"));
        map.put("subtitle", item.getString("prize").isEmpty() ? item.getString("status") : item.getString("status") + ": " + item.getString("prize"));
        return map;
    }
}
