/*
 * Application subclass that records itself as a process-wide singleton on creation and initialises
 * FCM. Once an activity exists, it builds the push notification, Facebook, Google Play, DataEye
 * and AppsFlyer plugins around that activity. The plugin fields start null and stay so until
 * initPlugins is called, so callers reaching them through getInstance must run after both onCreate
 * and initPlugins.
 */
package org.cocos2dx.lua;

import android.app.Application;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.appsflyer.AppsFlyerPlugin;
import org.cocos2dx.lua.dataeye.DataEyePlugin;
import org.cocos2dx.lua.facebook.FacebookPlugin;
import org.cocos2dx.lua.fcm.FcmPlugin;
import org.cocos2dx.lua.googleplay.GooglePlayPlugin;
import org.cocos2dx.lua.localNotify.PushNotificationPlugin;

public class MainApplication extends Application{

  public static String GPPublicKey = "";
  public static String FullSchemeUrl = "";
  public static int LuaSchemeUrlId = 0;


  public PushNotificationPlugin mPushNotificationPlugin = null;
  public FacebookPlugin mFBPlugin = null;
  public GooglePlayPlugin mGPPlugin = null;
  public DataEyePlugin mDataEyePlugin = null;
  public AppsFlyerPlugin mAppsFlyerPlugin = null;

  private static MainApplication instance;
  @Override
  public void onCreate() {
    super.onCreate();
    // getInstance returns null until this line has run.
    instance = this;
    FcmPlugin.init(this);
  }

  public static MainApplication getInstance() {
    return instance;
  }


  //to be called after onCreate
  public void initPlugins(Cocos2dxActivity activity){
    mPushNotificationPlugin = new PushNotificationPlugin(activity);
    mFBPlugin = new FacebookPlugin(activity);
    mGPPlugin = new GooglePlayPlugin(activity);
    mDataEyePlugin = new DataEyePlugin(activity);
    mAppsFlyerPlugin = new AppsFlyerPlugin(activity);
  }

}
