/*
 * Chooses between the app's own link and its store link by asking the package manager whether the
 * package is installed, then starts a VIEW intent through the activity.
 */
package my.com.dalrazo.PublicClassCall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens a link in the app it belongs to when that app is installed, otherwise the app's store page.
 */
public class ExternalAppRedirect
{
    private Activity activity;
    private Context context;

    public ExternalAppRedirect(Activity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    public void onExternalAppRedirect(String uri, String packageName, String marketUri)
    {
        Intent intent;
        if (isAppInstalled(packageName))
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Setting the package makes the link open in that app rather than in whichever handler
            // the system would pick.
            intent.setPackage(packageName);
        }
        else
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        }
        activity.startActivity(intent);
    }

    private boolean isAppInstalled(String packageName)
    {
        try
        {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device,
            // which is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
