/*
 * Rebuilds the Lua calls from the Cocos2dxLuaJavaBridge log tag, in logged order, as a fresh list
 * on each call; tests compare it with lines such as "call 7: videoAdStartPlay".
 */
package org.cocos2dx.lua;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the Lua side received: the lines the Lua bridge stand-in logged. */
public class LuaCalls {

    public static List<String> received() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
