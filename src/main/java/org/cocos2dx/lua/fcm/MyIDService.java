/*
 * Handles Firebase instance ID token refreshes: each new token is saved through Cocos2dxHelper
 * under the key "deviceToken" and handed to the Facebook AppEventsLogger as the push notification
 * registration id.
 */
package org.cocos2dx.lua.fcm;

import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MyIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FcmPlugin";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "FirebaseInstanceIdService onCreate");
    }

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // A null token is neither stored nor registered, so whatever deviceToken was saved before
        // stays in place.
        if(refreshedToken == null)
            return;

        //Storing the token and registering it for push notifications
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        Cocos2dxHelper.setStringForKey("deviceToken",token);

        AppEventsLogger.setPushNotificationsRegistrationId(token);

    }

}
