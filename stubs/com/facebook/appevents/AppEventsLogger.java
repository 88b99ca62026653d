package com.facebook.appevents;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK's event logger (a host, not rebuilt): it keeps the push
 * registration id it is given and logs it.
 */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private static String sPushNotificationsRegistrationId;

    public static void setPushNotificationsRegistrationId(String registrationId) {
        sPushNotificationsRegistrationId = registrationId;
        Log.d(TAG, "push notifications registration id: " + registrationId);
    }
}
