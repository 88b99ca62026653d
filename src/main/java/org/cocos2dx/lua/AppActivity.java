/*
 * Hosts the game: on create it has MainApplication set up its plugins, then builds FyberPlugin and
 * AppcoachPlugin on this activity, and later forwards results, resumes and destruction to them.
 * The Google Play plugin is held by MainApplication, so results and destruction reach it through
 * MainApplication.getInstance().
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.appcoach.AppcoachPlugin;
import org.cocos2dx.lua.fyber.FyberPlugin;

/**
 * The launcher activity: it starts the plugins and hands them the activity's results and
 * lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {

    private FyberPlugin mFyberPlugin = null;
    private AppcoachPlugin mAppcoachPlugin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().initPlugins(this);
        mFyberPlugin = new FyberPlugin(this);
        mAppcoachPlugin = new AppcoachPlugin(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google Play plugin answers true for results its billing helper did not handle.
        if (MainApplication.getInstance().mGPPlugin.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // FyberPlugin gets every result, whatever the Google Play plugin answered.
        mFyberPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFyberPlugin.onResume();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy tears the activity down.
        MainApplication.getInstance().mGPPlugin.onDestory();
        super.onDestroy();
    }
}
