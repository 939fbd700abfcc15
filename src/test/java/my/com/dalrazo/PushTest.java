/*
 * Robolectric tests feed FCM data messages to MyFcmListenerService and check the notification it
 * posts. They then follow the notification's tap intent, or raw push extras, through Splashscreen
 * to the screen each push type leads to. Type 1 opens NotificationDetail, type 2 opens a URL in
 * ContentLoadWebView, and type 3 opens LuckyCampaignList, as does the custom-scheme link. After
 * the routed screen, going back must reach MainActivity carrying the theme colour and showing the
 * bar title. A push that arrives while home already runs must skip the splash timer.
 */
package my.com.dalrazo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import my.com.dalrazo.PushService.MyFcmListenerService;
import my.com.dalrazo.RedirectActivities.ContentLoadWebView;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import my.com.dalrazo.RedirectActivities.NotificationDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    // FCM calls onMessageReceived off the main thread
    private Notification receive(final Map<String, String> data, int id) throws Exception
    {
        // A new service is set up for each message.
        final MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        // A one-element array carries any throwable out of the worker thread. It is rethrown
        // wrapped in an AssertionError so the test fails with that cause.
        final Throwable[] failure = new Throwable[1];
        Thread fcm = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    service.onMessageReceived(new RemoteMessage(data, null));
                }
                catch (Throwable t)
                {
                    failure[0] = t;
                }
            }
        });
        fcm.start();
        // join waits until the service returns, so the notification has been posted before it is
        // looked up.
        fcm.join();
        if (failure[0] != null) throw new AssertionError(failure[0]);
        // The notification is looked up by the id the test expects: 54 for push 54, and -1 for a
        // message without a push id.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("dalrazo_app", notification.getChannelId());
        return notification;
    }

    private static Map<String, String> data(String... keyValues)
    {
        Map<String, String> map = new HashMap<>();
        // Builds a map from key, value pairs; a repeated key keeps the later value.
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent tap(Notification notification)
    {
        // The tap intent is the one saved in the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static void backToHomeWithSettings(AppHost host)
    {
        // Leaves the routed screen; home must have been started with the theme colour extra from
        // Splashscreen and must show the bar title.
        host.back();
        MainActivity home = host.waitFor(MainActivity.class);
        assertEquals("#8E24AA", home.getIntent().getStringExtra(Splashscreen.TAG_THEME_COLOR));
        assertEquals("Dalrazo Trading", text(home, R.id.textView_bar_title));
    }

    private static void waitForShakeCampaigns(final AppHost host)
    {
        IntentFragActivity page = host.waitFor(IntentFragActivity.class);
        // The host must contain LuckyCampaignList, and the host pumps until the campaign name
        // appears.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof LuckyCampaignList);
        assertTrue(host.pumpUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return host.texts().contains("Mid-Year Shake Fest");
            }
        }));
    }

    private Intent splash(String... extras)
    {
        Intent intent = new Intent(context, Splashscreen.class);
        // Only string extras are put, as raw push keys arrive.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    @Test
    public void pushMessageNotificationOpensTheNotificationThenHome() throws Exception
    {
        AppHost host = new AppHost();
        Notification notification = receive(data("msg_data", "You won a prize", "push_id", "54", "type", "1",
            "picture", "https://www.merchant-portal.example/images/prize_tumbler.png"), 54);
        // Type 1 with a picture gets the big picture style. Its tap intent goes to Splashscreen
        // with the push id and type under the service's own extra keys.
        assertEquals("You won a prize", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue("big picture", notification.extras.containsKey(Notification.EXTRA_PICTURE));
        Intent tap = tap(notification);
        assertEquals(Splashscreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("54", tap.getStringExtra(MyFcmListenerService.INTENT_PUSH_ID));
        assertEquals("1", tap.getStringExtra(MyFcmListenerService.INTENT_DATA_TYPE));

        // Starting the tap intent leads through the splash to NotificationDetail, which loads the
        // title and message for push 54.
        host.start(tap);
        final NotificationDetail detail = host.waitFor(NotificationDetail.class);
        assertTrue(host.pumpUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return text(detail, R.id.textView_notification_title).equals("You won");
            }
        }));
        assertEquals("Collect your tumbler at any outlet.", text(detail, R.id.textView_notification_message));
        backToHomeWithSettings(host);
    }

    @Test
    public void messageWithoutTypeOrPictureOrDataStillNotifies() throws Exception
    {
        new AppHost();
        // no type: type 2; a picture the server does not serve: plain style
        Notification plain = receive(data("msg_data", "New arrivals", "push_id", "52", "url_link", "https://m.shop.example/news/33",
            "picture", "https://www.merchant-portal.example/images/missing.jpg"), 52);
        assertEquals("New arrivals", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(plain.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals("2", tap(plain).getStringExtra(MyFcmListenerService.INTENT_DATA_TYPE));
        assertEquals("https://m.shop.example/news/33", tap(plain).getStringExtra(MyFcmListenerService.INTENT_PUSH_URL));

        // An empty message still posts a notification, with the app name as text and type "0",
        // under id -1.
        Notification byDefault = receive(new HashMap<String, String>(), -1);
        assertEquals(context.getString(R.string.app_name), byDefault.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("0", tap(byDefault).getStringExtra(MyFcmListenerService.INTENT_DATA_TYPE));
    }

    @Test
    public void rawPushKeysType2OpenTheWebPageThenHome() throws Exception
    {
        AppHost host = new AppHost();
        // The raw data keys push_id, type and url_link are used here instead of the service's
        // INTENT_ constants, and Splashscreen must route them the same way.
        host.start(splash("push_id", "52", "type", "2", "url_link", "https://m.shop.example/news/33"));
        ContentLoadWebView page = host.waitFor(ContentLoadWebView.class);
        assertEquals("https://m.shop.example/news/33", shadowOf((WebView) page.findViewById(R.id.webView_content)).getLastLoadedUrl());
        backToHomeWithSettings(host);
    }

    @Test
    public void rawPushKeysType3OpenShakeCampaignsThenHome() throws Exception
    {
        AppHost host = new AppHost();
        host.start(splash("push_id", "51", "type", "3"));
        waitForShakeCampaigns(host);
        backToHomeWithSettings(host);
    }

    @Test
    public void shakecampaignsLinkOpensShakeCampaignsThenHome() throws Exception
    {
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("dalrazo://shakecampaigns")));
        // The link starts Splashscreen first, which then routes to the campaign list.
        assertTrue(host.top() instanceof Splashscreen);
        waitForShakeCampaigns(host);
        backToHomeWithSettings(host);
    }

    @Test
    public void whileHomeRunsOnlyThePushIsRouted() throws Exception
    {
        AppHost host = new AppHost();
        host.start(host.launcherIntent());
        MainActivity home = host.waitFor(MainActivity.class);

        Splashscreen splash = (Splashscreen) host.start(splash(MyFcmListenerService.INTENT_PUSH_ID, "53",
            MyFcmListenerService.INTENT_DATA_TYPE, "1", MyFcmListenerService.INTENT_PUSH_URL, ""));
        // With home already running, Splashscreen finishes at once and creates no countdown, so
        // cdProcess stays null; only the detail is opened.
        assertTrue(splash.isFinishing());
        assertNull("no splash timer", splash.cdProcess);
        final NotificationDetail detail = host.waitFor(NotificationDetail.class);
        assertTrue(host.pumpUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return text(detail, R.id.textView_notification_title).equals("Holiday hours");
            }
        }));
        host.back();
        // Back from the detail returns to the same MainActivity instance, so no second home was
        // started.
        assertSame(home, host.top());
    }
}
