/*
 * Answers whether the device currently has a connected network, using the system connectivity
 * service.
 */
package my.com.dalrazo.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkStatus
{
    /**
     * True when wifi or mobile data is connected.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service is treated as offline.
        if (cm == null) return false;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means none is up, and one that exists may still be connecting.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
