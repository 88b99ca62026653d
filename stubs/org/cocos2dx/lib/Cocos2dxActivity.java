package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is a host, not rebuilt). There is no
 * GL view here: the GL thread is the UI thread.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(final Runnable pRunnable) {
        // Real Cocos2d-x queues it on the GL thread.
        runOnUiThread(pRunnable);
    }
}
