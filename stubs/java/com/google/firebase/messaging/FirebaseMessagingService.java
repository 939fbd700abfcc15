// Stand-in for Firebase's FirebaseMessagingService. Push delivery (FCM's part) is done by whoever
// hands a RemoteMessage to onMessageReceived: the run example and the tests.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage message)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
