/*
 * Lists the merchant's notifications as a PlainListPage. Each row keeps the notification's push id
 * next to its title and date. A tap looks the id up by position and opens NotificationDetail for
 * it.
 */
package my.com.dalrazo.RedirectActivities;

import android.content.Intent;

import java.util.HashMap;

import my.com.dalrazo.R;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the merchant's notifications in one request. A row opens NotificationDetail for its push
 * id.
 */
public class NotificationList extends PlainListPage
{
    public static final String TAG_PUSH_ID = "push_id";

    @Override
    protected String onGetListUrl()
    {
        return "https://www.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/notifications";
    }

    @Override
    protected String onGetPageTitle()
    {
        return getResources().getString(R.string.menu_notifications_text);
    }

    @Override
    protected int onGetNoDataText()
    {
        return R.string.no_notification_text;
    }

    @Override
    protected HashMap<String, String> onReadItem(JSONObject item) throws JSONException
    {
        HashMap<String, String> map = new HashMap<>();
        // Stored in the row map so onItemClick can read it back by position.
        map.put(TAG_PUSH_ID, item.getString(TAG_PUSH_ID));
        map.put("title", item.getString("title"));
        map.put("subtitle", item.getString("date"));
        return map;
    }

    @Override
    public void onItemClick(int position)
    {
        // context comes from onAttach in PlainListPage. position indexes itemList, the same list
        // the adapter displays.
        Intent intent = new Intent(context, NotificationDetail.class);
        // The literal key equals NotificationDetail.INTENT_PUSH_ID, which is what the detail
        // screen reads.
        intent.putExtra("push_id", itemList.get(position).get(TAG_PUSH_ID));
        startActivity(intent);
    }
}
