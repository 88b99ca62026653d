/*
 * A plugin class whose constructor receives the game's Cocos2dxActivity.
 */
package org.cocos2dx.lua.facebook;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Only its construction by MainApplication.initPlugins is part of this program.
 */
public class FacebookPlugin {

    public FacebookPlugin(Cocos2dxActivity activity) {
    }
}
