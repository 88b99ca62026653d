package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (the Firebase SDK is a host, not rebuilt): the token of this
 * app install, made once and kept in the app's preferences.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        // Firebase's getInstance throws while uninitialised.
        return sInstance;
    }

    /** Null while Firebase isn't initialised. */
    public String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            return null;
        }
        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            // A local random UUID, unlike Firebase, whose token comes from its servers.
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).commit();
        }
        return token;
    }
}
