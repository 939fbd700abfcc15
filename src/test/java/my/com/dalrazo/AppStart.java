/*
 * Runs the app once under Robolectric and prints what each screen shows, steered by system
 * properties. The run test builds an AppHost and then picks one entry. With -Dpush it hands the
 * message to the FCM service, prints each posted notification and starts its content intent. With
 * -Dlink it starts a VIEW intent, and otherwise it uses the launcher intent. follow then pumps and
 * prints each new screen; an optional -Dpage opens IntentFragActivity with data_type and the
 * parsed extras, and the intents handed to other apps are listed last.
 */
package my.com.dalrazo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import my.com.dalrazo.PushService.MyFcmListenerService;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app as the launcher does, or with a deep link (-Dlink=uri) or
 * a push message (-Dpush="type=1;push_id=2;..."), follows it for a while and prints each screen's
 * texts; -Dpage=<data_type> (and -Dextras="key=value;...") then opens that page as home does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    private AppHost host;
    private Activity shown;

    @Test
    public void run() throws Exception
    {
        // AppHost comes first because its constructor puts the static state back and resets
        // Picasso before any activity or service starts.
        host = new AppHost();
        Context context = RuntimeEnvironment.getApplication();

        if (System.getProperty("push") != null)
        {
            final MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
            final RemoteMessage message = new RemoteMessage(pairs(System.getProperty("push")), null);
            // onMessageReceived runs on its own thread, since FCM calls it off the main thread;
            // join waits until it has posted its notifications before they are read.
            Thread fcm = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    service.onMessageReceived(message);
                }
            });
            fcm.start();
            fcm.join();

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications())
            {
                System.out.println("[notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (notification.extras.containsKey(Notification.EXTRA_PICTURE) ? " | (big picture)" : ""));
                System.out.println("[tap]");
                // Starting the saved intent plays the user's tap on the notification; with several
                // notifications each one is started on top of the one before.
                host.start(shadowOf(notification.contentIntent).getSavedIntent());
            }
        }
        else if (System.getProperty("link") != null)
        {
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link"))));
        }
        else
        {
            host.start(host.launcherIntent());
        }
        follow(8000);

        if (System.getProperty("page") != null)
        {
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra("data_type", System.getProperty("page"));
            for (Map.Entry<String, String> extra : pairs(System.getProperty("extras", "")).entrySet())
            {
                // A value such as "int:5" is put as the int 5, so pages that read it with getInt
                // get a number; any other value stays a String, and "int:" followed by a
                // non-number throws.
                if (extra.getValue().startsWith("int:")) intent.putExtra(extra.getKey(), Integer.parseInt(extra.getValue().substring(4)));
                else intent.putExtra(extra.getKey(), extra.getValue());
            }
            host.start(intent);
            follow(4000);
        }
        for (String uri : host.external) System.out.println("[asks the system] " + uri);
    }

    /**
     * Lets the app run (and past the splash however slow the machine is), printing the screen
     * whenever another activity comes on top, and at the end.
     */
    private void follow(long millis)
    {
        // The 60 s real-time cap only bounds the extra time spent waiting while Splashscreen is on
        // top; the requested millis always pass in full.
        long end = System.currentTimeMillis() + 60000;
        for (long passed = 0; passed < millis || host.top() instanceof Splashscreen && System.currentTimeMillis() < end; passed += 500)
        {
            host.pump(500);
            // Comparing by identity means a recreated instance of the same class also counts as a
            // new screen and prints.
            if (host.top() != shown) print();
        }
        // The final print runs even when the top did not change, so the last state of the screen
        // always shows.
        print();
    }

    private void print()
    {
        // Remembering the printed activity is what lets follow detect a change of top.
        shown = host.top();
        if (shown != null) System.out.println("[" + shown.getClass().getSimpleName() + "] " + host.screen());
    }

    private static Map<String, String> pairs(String text)
    {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(";"))
        {
            // Splits at the first '=', so a value may itself contain '='; pieces without '=' are
            // dropped and a repeated key keeps its last value, e.g. "type=1; push_id=2" gives
            // type→1 and push_id→2.
            if (pair.contains("=")) map.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
        }
        return map;
    }
}
