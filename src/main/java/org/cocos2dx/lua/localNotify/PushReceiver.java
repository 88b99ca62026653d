/*
 * Receives the LocalPushAction alarm broadcasts and turns each into a status-bar notification,
 * taking the title and body from the intent extras; tapping it opens AppActivity. The extra id
 * becomes the notification id, so a later broadcast with the same id replaces the one shown
 * instead of adding another. Boot-completed broadcasts are only logged.
 */
package org.cocos2dx.lua.localNotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cytelio.vegasnights.R;

import org.cocos2dx.lua.AppActivity;

public class PushReceiver extends BroadcastReceiver{
    private static final String LOGTAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "onReceive");

        if (intent.getAction().equals("LocalPushAction")) {
            Log.d(LOGTAG, "onReceive: LocalPushAction");
            
            // A broadcast without an id extra falls back to 0.
            int id = intent.getIntExtra("id", 0);
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            
            Log.d(LOGTAG, "id:" + id + "body:" + body);
            
            pushLocalNotify(context, id, title, body);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            //开机启动广播  
            Log.d(LOGTAG, "ACTION_BOOT_COMPLETED");
        }
    }
    public void pushLocalNotify(Context context, int id, String title, String body) {
        Log.d(LOGTAG, "pushLocalNotify");

        Intent notifyIntent = new Intent(context, AppActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
        // PendingIntent that opens AppActivity.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
        // the notification once it is tapped.
        Notification notification = new Notification.Builder(context)
        .setTicker(title)
        .setContentTitle(title)
        .setContentText(body)
        .setSmallIcon(R.drawable.icon)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
        .setWhen(System.currentTimeMillis())
        .setContentIntent(intent)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true)
        .build();
        
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
    
}
