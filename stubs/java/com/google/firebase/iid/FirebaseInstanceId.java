// Stand-in for Firebase's FirebaseInstanceId: hands out a push token it makes itself, once per
// process, through a Task as the real one does.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId()
    {
        return new Task<InstanceIdResult>(new InstanceIdResult(token));
    }
}
