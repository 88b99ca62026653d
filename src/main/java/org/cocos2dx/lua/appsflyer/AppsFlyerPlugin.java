/*
 * A plugin class whose constructor receives the game's Cocos2dxActivity.
 */
package org.cocos2dx.lua.appsflyer;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Only its construction by MainApplication.initPlugins is part of this program.
 */
public class AppsFlyerPlugin {

    public AppsFlyerPlugin(Cocos2dxActivity activity) {
    }
}
