package my.com.dalrazo.RedirectActivities;

import java.util.HashMap;

import my.com.dalrazo.R;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the records of the kind given by the record_list argument in one request, under the
 * record_title argument (or a default title when that is missing).
 */
public class RecordGetListPage extends PlainListPage
{
    @Override
    protected String onGetListUrl()
    {
        // getInt gives 0 when the argument is missing
        int record_list = getArguments() != null ? getArguments().getInt("record_list") : 0;
        return "https://www.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/records/" + record_list;
    }

    @Override
    protected String onGetPageTitle()
    {
        String record_title = getArguments() != null ? getArguments().getString("record_title") : null;
        return record_title != null && !record_title.trim().isEmpty() ? record_title : getResources().getString(R.string.menu_records_text);
    }

    @Override
    protected int onGetNoDataText()
    {
        return R.string.no_record_text;
    }

    @Override
    protected HashMap<String, String> onReadItem(JSONObject item) throws JSONException
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", item.getString("title"));
        map.put("subtitle", item.getString("date") + "\n" + item.getString("desc"));
        return map;
    }
}
