package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app (the Firebase SDK is a host, not rebuilt): it keeps the application
 * it was initialised for.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mApplicationContext;

    private FirebaseApp(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        sInstance = new FirebaseApp(context.getApplicationContext());
        return sInstance;
    }

    /** Null while Firebase isn't initialised. */
    public static FirebaseApp getInstance() {
        // Unlike Firebase, which throws IllegalStateException while uninitialised.
        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
