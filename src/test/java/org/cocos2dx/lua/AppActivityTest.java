/*
 * Launches AppActivity under Robolectric and checks what startup leaves: MainApplication is the
 * Robolectric application, Firebase's default app uses it, the push notification and Google Play
 * plugins exist, and exactly one repeating alarm is set.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.google.firebase.FirebaseApp;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchInitsFirebaseAndPluginsAndSchedulesTheReminder() {
        // Taken before launch so the alarm's trigger time can be bounded from below.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(AppActivity.class).setup();

        MainApplication app = MainApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertSame(app, FirebaseApp.getInstance().getApplicationContext());
        assertNotNull(app.mPushNotificationPlugin);
        assertNotNull(app.mGPPlugin);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        assertEquals(1, shadowOf(reminder.operation).getRequestCode());
        // Repeats every three days: 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms.
        assertEquals(3 * 24 * 60 * 60 * 1000L, reminder.getIntervalMs());
        assertTrue(reminder.getTriggerAtMs() > before);
        // The first trigger falls within the next 24 hours, and the UTC checks below pin it to
        // 11:00, so it is the next 11:00 UTC after launch.
        assertTrue(reminder.getTriggerAtMs() <= before + 24 * 60 * 60 * 1000L);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(reminder.getTriggerAtMs());
        assertEquals(11, utc.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, utc.get(Calendar.MINUTE));
    }
}
