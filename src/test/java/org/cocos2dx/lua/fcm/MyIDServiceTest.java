/*
 * Checks that a Firebase token refresh stores the token under deviceToken in the Cocos2dx
 * preferences and logs it under the AppEventsLogger tag.
 */
package org.cocos2dx.lua.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyIDServiceTest {

    @Test
    public void refreshedTokenIsStoredAndRegistered() {
        // The launch comes first because it initialises Firebase, which getToken and the service
        // need.
        Robolectric.buildActivity(AppActivity.class).setup();

        Robolectric.buildService(MyIDService.class).create().get().onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, RuntimeEnvironment.getApplication()
                .getSharedPreferences(Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE).getString("deviceToken", null));
        // get(0) expects the registration line to be the first AppEventsLogger entry since the
        // launch.
        assertEquals("push notifications registration id: " + token,
                ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }
}
