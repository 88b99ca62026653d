/*
 * Schedules the app's local notifications through AlarmManager. Each alarm is a broadcast with
 * action LocalPushAction that carries an id, a title and a body. The constructor stores itself in
 * a static slot and at once sets a repeating alarm at the next 11:00 UTC that recurs every three
 * days. The static scheduleLocalNotificationWith later adds one-shot alarms a given number of
 * seconds ahead. Delays to a UTC time of day or weekday are worked out from the current UTC clock
 * fields and added to System.currentTimeMillis.
 */
package org.cocos2dx.lua.localNotify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushNotificationPlugin {
    private static final String LOGTAG = "PushNotificationPlugin";
    /**
     * Set by the constructor and read by the static entry point, so the last plugin constructed is
     * the one that schedules.
     */
    private static PushNotificationPlugin sInstance = null;
    
    private final String NOTIFI_TITLE = "VegasNights";
    private final String PREFERENCE_FILE_NAME = "PushNotificationPlugin";
    private final String KEY_NOTIFY_TIMING = "IsNotifyTiming";
    private final String KEY_NOTIFY_IS_SAVE_DATE = "IsSaveDate";
    private final String KEY_NOTIFY_DATE = "NotifyDate";
    private final String KEY_NOTIFY_ID = "NotifyId";
    
    /**
     * Fallback first id for one-shot alarms when the preferences hold none; starting at 100 keeps
     * these ids apart from the repeating alarm's id 1.
     */
    private int mNotifyId = 100;
    private Cocos2dxActivity mActivity = null;

    public PushNotificationPlugin(Cocos2dxActivity activity) {
        mActivity = activity;
        sInstance = this;

        testDate();
        
        init();
    }
    
    private void testDate()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String now = df.format(Calendar.getInstance().getTime());
        Log.d(LOGTAG, "now:" + now);
        
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        now = df.format(Calendar.getInstance().getTime());
        Log.d(LOGTAG, "UTC:now:" + now);
    }
    
    private void init()
    {
        initNotifyTiming();
    }
    
    private void initNotifyTiming()
    {
        // Serves both as the PendingIntent request code and, in the receiver, as the notification
        // id.
        int notifyID = 1;
        long millis = Calendar.getInstance().getTimeInMillis();
        long date = 0;
        
        // With date at 0 this is whole days since the epoch, and the offset below is skipped, so
        // hour stays 0 and the first alarm is the next 11:00 UTC.
        int intervalDays = getIntervalDays(millis, date);
        
        long intervalMillis = 0;
        String body = "";
        
        ///////////////////////////////////////////////////////////////////////
        //---- every three days at 11:00 UTC
        intervalMillis = 3 * 24 * 60 * 60 * 1000;
        body = "\ud83c\udfc6Today's goal:win a tourament on Vegas Nights slots!";
        
        int intervalDays_three = intervalDays % 3;
        int hour = 0;
        // With a start date set, the day within the three-day cycle pushes the first fire later; a
        // remainder of 2 gives hour 48 + 11 = 59, which getDelayFromDay accepts because 59 is
        // never below the current hour.
        if(date != 0) {
        	hour = intervalDays_three * 24;
        }
        
        pushLocalNotifyByDay(hour + 11, 0, 0, notifyID, body, intervalMillis);
        notifyID ++;
        ///////////////////////////////////////////////////////////////////////
    }
    
    private void saveData(boolean isNotifyTiming)
    {
        SharedPreferences preferences = mActivity.getSharedPreferences(PREFERENCE_FILE_NAME,
                Cocos2dxActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_NOTIFY_TIMING, false);
        
        // The first date is written only once; the IsSaveDate flag keeps later calls from moving
        // it.
        boolean isSavaData = preferences.getBoolean(KEY_NOTIFY_IS_SAVE_DATE, false);
        if(!isSavaData) {
            long date = Calendar.getInstance().getTimeInMillis();
            editor.putLong(KEY_NOTIFY_DATE, date);
            editor.putBoolean(KEY_NOTIFY_IS_SAVE_DATE, true);
        }
        
        editor.commit();
    }
    
    
    private int getIntervalDays(long millis, long date) {
        // Whole days between two epoch-millisecond values, truncated toward zero; 86,400,000 ms
        // per day fits in int.
        return (int) ((millis - date) / (1000 * 60 * 60 * 24));
    }
    
    // delay in milliseconds until the next occurrence of the given UTC weekday and time
    private long getDelayFromDayOfWeek(int dayOfWeek, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        // Calendar numbers days from Sunday = 1 to Saturday = 7.
        int now_dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int now_hour = cal.get(Calendar.HOUR_OF_DAY);
        int now_minute = cal.get(Calendar.MINUTE);
        int now_second = cal.get(Calendar.SECOND);
        
        // A target earlier in the week, or earlier today, moves to next week; e.g. now Thursday
        // (5) 15:00:00 and target Monday (2) 09:00:00 gives 9, so the delay is ((9 - 5) * 24 + (9
        // - 15)) h = 90 h = 324,000,000 ms.
        if(dayOfWeek < now_dayOfWeek) {
            dayOfWeek += 7;
        } else if(dayOfWeek == now_dayOfWeek) {
            if(hour < now_hour) {
                dayOfWeek += 7;
            } else if(hour == now_hour) {
                if(minute < now_minute) {
                    dayOfWeek += 7;
                } else if(minute == now_minute) {
                    if(second < now_second) {
                        dayOfWeek += 7;
                    }
                }
            }
        }
        
        
        // Computed in int; the largest case, about 7 days ahead, is near 605,000,000 ms and stays
        // below Integer.MAX_VALUE. An exactly equal time gives 0.
        long delay = ((((dayOfWeek - now_dayOfWeek) * 24 + (hour - now_hour)) * 60 
                    + (minute - now_minute)) * 60 + (second - now_second)) * 1000;
        
        return delay;
    }
    
    // delay in milliseconds until the next occurrence of the given UTC time of day
    private long getDelayFromDay(int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        int now_hour = cal.get(Calendar.HOUR_OF_DAY);
        int now_minute = cal.get(Calendar.MINUTE);
        int now_second = cal.get(Calendar.SECOND);
        
        // A time already passed today rolls to tomorrow; e.g. now 14:30:00 and target 11:00:00
        // gives hour 35, so ((35 - 14) * 60 - 30) min = 1230 min = 73,800,000 ms.
        if(hour < now_hour) {
            hour += 24;
        } else if(hour == now_hour) {
            if(minute < now_minute) {
                hour += 24;
            } else if(minute == now_minute) {
                if(second < now_second) {
                    hour += 24;
                }
            }
        }
                
        long delay = ((( (hour - now_hour) * 60 + (minute - now_minute)) * 60 
                        + (second - now_second)) * 1000);
        
        return delay;
    }
    
    private void pushLoacalNotifyByWeek(int dayOfWeek, int hour, int minute, int second, int notifyId, String body, long intervalMillis) {
        long delay = getDelayFromDayOfWeek(dayOfWeek, hour, minute, second);
        
        long time = System.currentTimeMillis() + delay;
        
        Log.d(LOGTAG, "pushLoacalNotifyByWeek time:" + time);
        Log.d(LOGTAG, "test:system.currentTimeMillis:" + System.currentTimeMillis());
        Log.d(LOGTAG, "test:Calendar.getInstance().getTimeInMillis" + Calendar.getInstance().getTimeInMillis());
        
        Intent intent = new Intent("LocalPushAction");        
        intent.putExtra("id", notifyId);
        intent.putExtra("title", NOTIFI_TITLE);
        intent.putExtra("body", body);
        
        
        // FLAG_UPDATE_CURRENT reuses any PendingIntent matching this action and request code and
        // swaps in the new extras.
        PendingIntent sender = PendingIntent.getBroadcast(mActivity.getApplicationContext(), notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops an alarm already set with the same PendingIntent, so the
        // repeating alarm is replaced rather than doubled.
        am.cancel(sender);
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, intervalMillis, sender);
    }
    
    private void pushLocalNotifyByDay(int hour, int minute, int second, int notifyId, String body, long intervalMillis) {
        long delay = getDelayFromDay(hour, minute, second);
        
        long time = System.currentTimeMillis() + delay;
        
        Log.d(LOGTAG, "pushLocalNotifyByDay delay:" + delay);
        Log.d(LOGTAG, "pushLocalNotifyByDay time:" + time);
        
        Intent intent = new Intent("LocalPushAction");
        intent.putExtra("id", notifyId);
        intent.putExtra("title", NOTIFI_TITLE);
        intent.putExtra("body", body);
        
        PendingIntent sender = PendingIntent.getBroadcast(mActivity, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // Cancels any earlier alarm under this request code, so each construction leaves a single
        // three-day repeat for this id.
        am.cancel(sender);
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, intervalMillis, sender);
    }
    
    public void clearNoifyInPreferences(int id) {
        Log.d(LOGTAG, "clearNoifyInPreferences");
        // Preference keys for ids are the id's decimal string, e.g. 105 becomes "105"; a missing
        // key leaves the file untouched.
        String keys = String.valueOf(id);
        SharedPreferences preferences = mActivity.getSharedPreferences(PREFERENCE_FILE_NAME,
                Cocos2dxActivity.MODE_PRIVATE);
        
        if(preferences.contains(keys)) {
            preferences.edit().remove(keys).commit();
        }
    }
    
    private void pushLocalNotifyDelay(int delay, String body) {
        // Seconds are widened to long before multiplying, so large delays don't overflow int.
        long time = System.currentTimeMillis() + delay * 1000L;
        
        Log.d(LOGTAG, "pushLocalNotifyDelay time:" + time);
        
        SharedPreferences preferences = mActivity.getSharedPreferences(PREFERENCE_FILE_NAME,
                Cocos2dxActivity.MODE_PRIVATE);
        // Resumes the counter left by earlier calls, even across instances; it falls back to the
        // field's value when none is saved.
        mNotifyId = preferences.getInt(KEY_NOTIFY_ID, mNotifyId);
        pushLocalNotify(mNotifyId, time, body);
        
        // Each delayed notification gets its own request code and notification id. The counter
        // is kept in the preferences, so a new instance doesn't replace one still pending.
        mNotifyId ++;
        preferences.edit().putInt(KEY_NOTIFY_ID, mNotifyId).commit();
    }
    
    private void pushLocalNotify(int id, long time, String body) {
        Intent intent = new Intent("LocalPushAction");
        intent.putExtra("id", id);
        intent.putExtra("title", NOTIFI_TITLE);
        intent.putExtra("body", body);
        intent.putExtra("type", 1);
        
        PendingIntent sender = PendingIntent.getBroadcast(mActivity, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm; no cancel is needed because each call gets a new id.
        am.set(AlarmManager.RTC_WAKEUP, time, sender);
    }
    
    /**
     * Takes the delay in seconds. The constructor must have run first; otherwise sInstance is null
     * and the call throws NullPointerException.
     */
    public static void scheduleLocalNotificationWith(int delay, String body) {
        sInstance.pushLocalNotifyDelay(delay, body);
    }
}
