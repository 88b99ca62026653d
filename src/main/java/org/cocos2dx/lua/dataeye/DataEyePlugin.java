/*
 * A plugin class whose constructor receives the game's Cocos2dxActivity.
 */
package org.cocos2dx.lua.dataeye;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Only its construction by MainApplication.initPlugins is part of this program.
 */
public class DataEyePlugin {

    public DataEyePlugin(Cocos2dxActivity activity) {
    }
}
