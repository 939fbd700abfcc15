// Stand-in for Firebase's FirebaseApp (the served release needs AndroidX and Google Play services):
// only the member the app calls.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context)
    {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
