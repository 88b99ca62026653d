package com.fyber.utils;

import android.util.Log;

/**
 * Stand-in for the Fyber SDK's logger.
 */
public class FyberLogger {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
