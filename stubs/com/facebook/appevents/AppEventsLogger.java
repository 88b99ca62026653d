package com.facebook.appevents;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK's event logger (a host, not rebuilt): it logs the push
 * registration id it is given.
 */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void setPushNotificationsRegistrationId(String registrationId) {
        // Only logs; the Facebook SDK registers the id.
        Log.d(TAG, "push notifications registration id: " + registrationId);
    }
}
