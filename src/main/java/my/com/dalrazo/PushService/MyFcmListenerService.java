package my.com.dalrazo.PushService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

import my.com.dalrazo.R;
import my.com.dalrazo.Splashscreen;

/**
 * Receives FCM messages and turns each into a notification that opens Splashscreen with the push
 * id, type and URL as extras.
 */
public class MyFcmListenerService  extends FirebaseMessagingService
{
    /**
     * Extra keys attached to the Splashscreen intent built in sendNotification.
     */
    public static String INTENT_PUSH_ID = "intent_push_id";
    public static String INTENT_DATA_TYPE = "intent_data_type";
    public static String INTENT_PUSH_URL = "intent_url";

    // ---------------------------------------------------------- //

    //Notification Identifier
    int NOTIFICATION_ID = 0;

    //INTENT NOTIFICATION
    Intent intent_msgNotification;
    PendingIntent pendingIntent; // For Intent Notification

    String nullValue = null; // To Handle Null String Result
    String msg_Title = "";
    String url_link = "";
    String msg_ID = "";
    String picture = "";
    String data_type = "";
    String pic;

    NotificationManager mNotificationManager; //Controller Notification
    CharSequence name;

    //---------------------------------------------------------------- //

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);

        if (message.getNotification() != null)
        {
            Log.i("title", message.getNotification().getTitle() + "");
            Log.i("body", message.getNotification().getBody() + "");
        }
        else
        {
            Log.i("notification", "empty");
        }

        // ---------------------------------------------------------------------------------------- //

        if(message.getData().size() > 0)
        {
            Log.i("payload",message.getData()+"");
        }
        else
        {
            Log.i("data", "empty");
        }


        // ----------------------------------- PROCESS DATA ------------------------------------ //

        if (message.getData() != null &&  message.getData().size()>0)
        {
            // Payload keys read: msg_data (shown as the content text), url_link, push_id, picture
            // and type. Any of them may be absent and come back null.
            Map<String, String> data = message.getData(); // get data
            msg_Title = data.get("msg_data");
            url_link = data.get("url_link");
            msg_ID = data.get("push_id");
            picture = data.get("picture");
            data_type = data.get("type");

            //convert string to int
            if(msg_ID != null)
            {
                // push_id must be a decimal integer string in int range. It becomes both the
                // notification id and the PendingIntent request code. When it is absent or blank,
                // NOTIFICATION_ID keeps the value from the previous message (0 on a fresh
                // instance), so that earlier notification gets replaced.
                if(!msg_ID.trim().isEmpty())
                {
                    NOTIFICATION_ID = Integer.parseInt(msg_ID); // convert to int
                }
            }

            if(picture != null)
            {
                if(!picture.equals("") && !picture.equals(nullValue))
                {
                    pic = picture;
                }
                else
                {
                    // "0" is the no-picture marker that sendNotification checks for.
                    pic = "0";
                }
            }
            else
            {
                pic = "0";
            }

            // ------------------------------------------------------------------------------- //

            //if got push but dunno what kind of type
            if(data_type == null)
            {
                // A message with data but no type is treated as type "2".
                data_type = "2"; //Default
            }

            sendNotification(data_type,msg_ID,msg_Title,url_link,NOTIFICATION_ID,pic); // Show Notification
        }
        else {
            // DEFAULT
            sendNotification("0", "-1", getResources().getString(R.string.app_name), "https://m.shop.example", -1, "0");
        }
    }

    //Show Notification
    private void sendNotification(String data,String push_id, String title, String url, int notify, String picture) {

        name = getResources().getString(R.string.app_name);

        // Android reads this as off/on pairs in ms: start at once, vibrate 100, pause 200, vibrate
        // 300.
        long[] vibrate_pattern = { 0, 100, 200, 300 }; //For Notification VIBRATION //
        //Setup Notification Manager to controller
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        //Setup Notification Intent Identifier to Splashscreen Activity
        intent_msgNotification = new Intent(this, Splashscreen.class);

        //Passing Data to Other Component IF contain data
        intent_msgNotification.putExtra(INTENT_PUSH_ID, push_id); //ID
        intent_msgNotification.putExtra(INTENT_DATA_TYPE, data); // TYPE
        // The PendingIntent uses notify as its request code with FLAG_UPDATE_CURRENT. Different
        // ids keep separate extras, and a repeated id overwrites the extras of the earlier pending
        // intent.
        intent_msgNotification.putExtra(INTENT_PUSH_URL, url); //URL

        //Setup Flag to Start Activity
        intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //Get a pendingIntent for the Splashscreen intent
        pendingIntent = PendingIntent.getActivity(this, notify /* Request code */, intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        //Setup Notification Builder
        NotificationCompat.Builder mBuilder = null;

        //For Build Version Oreo or up (channel)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so
            // IMPORTANCE_HIGH only takes effect the first time this id is created on a device.
            NotificationChannel notificationChannel = new NotificationChannel("dalrazo_app", name, NotificationManager.IMPORTANCE_HIGH);

            // setChannelId below replaces the "default" passed to the constructor, so the
            // notification posts to "dalrazo_app".
            mBuilder =
                    new NotificationCompat.Builder(this, "default")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.app_name)) //Default Title Notification
                            .setContentText(title) //Message Title
                            .setAutoCancel(true)
                            .setVibrate(vibrate_pattern)
                            .setChannelId("dalrazo_app")
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)); //Alarm

            //Must Init Channel Once for Build Oreo (8.0) or up
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        //Lower Version
        else
        {
            // Below Oreo the channel id is ignored, and sound and vibration are set per
            // notification.
            mBuilder = new NotificationCompat.Builder(this, "default")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name)) //Default Title Notification
                    .setContentText(title) //Message Title
                    .setAutoCancel(true)
                    .setVibrate(vibrate_pattern) //Only applies below Oreo
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)); //Alarm

        }

        //If get picture URL, should use big picture style
        //else use normal style
        if(!picture.equals("0"))
        {
            // Picasso's get() blocks and is refused on the main thread. It works here because
            // onMessageReceived runs on a background thread. The bitmap is scaled to fit inside
            // screen width × 30% of screen height, e.g. 1080×1920 gives a 1080×576 box.
            try
                {
                    NotificationCompat.BigPictureStyle bPictureStyle = new NotificationCompat.BigPictureStyle();

                    //USE PICASO LIBRARY TO GET THE URL BITMAP
                    Bitmap bitMap = Picasso.get()
                                    .load(picture) //URL
                                    .resize(getResources().getDisplayMetrics().widthPixels,(int)(getResources().getDisplayMetrics().heightPixels*0.3))
                                    .centerInside()
                                    .get();

                            bPictureStyle
                                .bigPicture(bitMap)
                                .setSummaryText(title);

                    mBuilder.setStyle(bPictureStyle);

                }
                catch (IOException e)
                {
                    // If the image cannot be loaded, the notification is still shown, in the plain
                    // style.
                    e.printStackTrace();
                }
        }

        //Add Intent to Notification
        mBuilder.setContentIntent(pendingIntent);

        //Display to user
        mNotificationManager.notify(notify/*notification id*/, mBuilder.build());
    }
}
