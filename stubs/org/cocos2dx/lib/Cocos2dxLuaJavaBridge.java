package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua bridge: it stands for the Lua side and logs each call and
 * release it gets, so a run shows what Lua received.
 */
public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        // Only logs; Cocos2d-x natively calls the Lua function.
        Log.d(TAG, "call " + luaFunctionId + ": " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "release " + luaFunctionId);
    }
}
