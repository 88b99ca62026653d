/*
 * Launches the app, then checks that scheduleLocalNotificationWith sets one-shot alarms with
 * request codes from 100, that firing one posts a notification with the plugin's title, the given
 * text and AppActivity as tap target, and that clearNoifyInPreferences removes only its own key.
 */
package org.cocos2dx.lua.localNotify;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.MainApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationPluginTest {

    private MainApplication app;

    @Before
    public void launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
        app = MainApplication.getInstance();
    }

    @Test
    public void delayedNotificationFiresThroughPushReceiver() throws Exception {
        long before = System.currentTimeMillis();
        PushNotificationPlugin.scheduleLocalNotificationWith(60, "first");
        PushNotificationPlugin.scheduleLocalNotificationWith(120, "second");

        // Matched by PendingIntent request code, 100 and 101 for the two calls, so list order
        // doesn't matter; startup's reminder sits under code 1 and is not checked.
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byRequestCode = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            byRequestCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        ShadowAlarmManager.ScheduledAlarm first = byRequestCode.get(100);
        // Interval 0 marks a one-shot alarm.
        assertEquals(0, first.getIntervalMs());
        // 60 seconds from the call is before + 60,000 ms; the 5,000 ms margin covers test run
        // time.
        assertTrue(Math.abs(first.getTriggerAtMs() - (before + 60000)) < 5000);
        assertTrue(byRequestCode.get(101).getTriggerAtMs() > first.getTriggerAtMs());

        // Sending the alarm's PendingIntent fires it by hand; idling the main looper then lets the
        // broadcast reach the receiver and post the notification.
        first.operation.send();
        shadowOf(getMainLooper()).idle();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        // NOTIFI_TITLE is private, so reflection reads it off the plugin instance to compare
        // titles.
        Field title = PushNotificationPlugin.class.getDeclaredField("NOTIFI_TITLE");
        title.setAccessible(true);
        assertEquals(title.get(app.mPushNotificationPlugin), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("first", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void clearNoifyInPreferencesRemovesTheKey() {
        SharedPreferences preferences = app.getSharedPreferences("PushNotificationPlugin", Context.MODE_PRIVATE);
        // Two keys are written so the test shows that only key 7 is removed.
        preferences.edit().putLong("7", 1L).putLong("8", 1L).commit();

        app.mPushNotificationPlugin.clearNoifyInPreferences(7);

        assertFalse(preferences.contains("7"));
        assertTrue(preferences.contains("8"));
    }
}
