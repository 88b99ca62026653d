/*
 * One static step that must run before any other Firebase call, since those need the default app
 * it creates.
 */
package org.cocos2dx.lua.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;

/**
 * Initialises Firebase for the application, which MyIDService's push token needs.
 */
public class FcmPlugin {

    private static final String TAG = "FcmPlugin";

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
        Log.d(TAG, "FirebaseApp initialized");
    }
}
