package com.fyber;

import android.app.Activity;

/**
 * Stand-in for the Fyber SDK's entry point (an ad service, not rebuilt): start() marks the SDK
 * started for the app id.
 */
public class Fyber {

    private static String sStartedAppId;

    private final String mAppId;

    private Fyber(String appId) {
        mAppId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    /**
     * Drops the token, which the Fyber SDK keeps.
     */
    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public void start() {
        sStartedAppId = mAppId;
    }

    /** The app id the SDK was started for, or null before start. */
    public static String getStartedAppId() {
        return sStartedAppId;
    }
}
