package my.com.dalrazo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import my.com.dalrazo.RedirectActivities.LuckyCampaign.LuckyCampaignList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part under Robolectric: starts each activity the app asks for (delivering
 * results back to the caller when it finishes), lets time and the network pass, and reads the
 * texts on screen. Used by the tests and by the start (AppStart).
 */
public class AppHost
{
    public final List<String> external = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    // The app's static state as a new process starts with it (Robolectric keeps statics between tests)
    private static Map<Field, Object> startState;

    public AppHost() throws Exception
    {
        if (startState == null)
        {
            startState = new HashMap<>();
            for (Class<?> type : new Class<?>[]{UniversalVariable.class, MainActivity.class, LuckyCampaignList.class})
            {
                for (Field field : type.getDeclaredFields())
                {
                    if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                    field.setAccessible(true);
                    startState.put(field, field.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> field : startState.entrySet()) field.getKey().set(null, field.getValue());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The launcher's intent for this app, as the home screen sends it. */
    public Intent launcherIntent()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return resolve(intent);
    }

    public Activity top()
    {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts an activity as the system would for this intent, on top of the others. */
    public Activity start(Intent intent)
    {
        return push(resolve(intent), -1);
    }

    @SuppressWarnings("unchecked")
    private Activity push(Intent intent, int requestCode)
    {
        if (!stack.isEmpty() && !top().isFinishing())
        {
            stack.get(stack.size() - 1).pause().stop();
            stopped.add(stack.get(stack.size() - 1));
        }
        try
        {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        return top();
    }

    private Intent resolve(Intent intent)
    {
        if (intent.getComponent() == null)
        {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : found)
            {
                if (info.activityInfo.packageName.equals(app.getPackageName()))
                {
                    intent = new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    break;
                }
            }
        }
        return intent;
    }

    /** Recreates the top activity, as a configuration change (e.g. rotation) does. */
    public Activity recreate()
    {
        stack.get(stack.size() - 1).recreate();
        return top();
    }

    private final List<Runnable> held = new ArrayList<>();

    /** Holds the app's requests (its AsyncTasks) until release(), as a slow network does. */
    public void hold()
    {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held requests to their end; later ones run as usual. */
    public void release() throws InterruptedException
    {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : held)
        {
            Thread thread = new Thread(request);
            thread.start();
            thread.join();
        }
        held.clear();
    }

    /**
     * Runs the action with the app's requests stalled on a proxy that takes them and never answers,
     * then closes it, so that they fail as on a lost network; later requests go out directly again.
     */
    public void stallThenFail(Runnable action) throws IOException
    {
        try (ServerSocket proxy = new ServerSocket(0))
        {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            action.run();
            proxy.close();
            pump(1000);
        }
        finally
        {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Presses back on the top activity. */
    public void back()
    {
        top().onBackPressed();
        pump(300);
    }

    /** Lets simulated time pass (in 100 ms steps, with real time for background threads). */
    public void pump(long millis)
    {
        for (long passed = 0; passed < millis; passed += 100) step();
    }

    /** Pumps until the condition holds, for at most 20 s of real time. */
    public boolean pumpUntil(Callable<Boolean> condition)
    {
        long end = System.currentTimeMillis() + 20000;
        try
        {
            while (System.currentTimeMillis() < end)
            {
                if (condition.call()) return true;
                step();
            }
            return condition.call();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Pumps until an activity of this class is on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(final Class<T> type)
    {
        pumpUntil(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return type.isInstance(top());
            }
        });
        if (!type.isInstance(top())) throw new AssertionError("expected " + type.getSimpleName() + " on top, not " + top());
        return (T) top();
    }

    private void step()
    {
        try
        {
            Thread.sleep(15);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        follow();
    }

    /** Starts what the app asked for and closes what it finished. */
    private void follow()
    {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null)
        {
            Intent intent = resolve(next.intent);
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
            {
                push(intent, next.requestCode);
            }
            else
            {
                external.add(intent.toUri(0));
            }
        }

        for (int i = stack.size() - 1; i >= 0; i--)
        {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) continue;

            ActivityController<? extends Activity> controller = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            boolean wasTop = i == stack.size();
            if (!stopped.remove(controller)) controller.pause().stop();
            controller.destroy();
            if (wasTop && !stack.isEmpty() && !top().isFinishing())
            {
                if (requestCode >= 0)
                {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(top()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (stopped.remove(below)) below.restart().resume();
            }
        }
    }

    /** The texts on screen: the top activity's views on screen and the dialogs it shows. */
    public List<String> texts()
    {
        List<String> texts = new ArrayList<>();
        if (top() != null) collect(top().getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && owner == top()) collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    public String screen()
    {
        return String.join(" | ", texts());
    }

    private static void collect(View view, List<String> texts)
    {
        // Views scrolled or paged out of sight (other tabs) are not on screen
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView)
        {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
