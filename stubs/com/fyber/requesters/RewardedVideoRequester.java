package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

/**
 * Stand-in for the Fyber SDK's rewarded video requester: once the SDK is started, every request
 * gets an ad, whose Intent opens the host's video ad screen.
 */
public class RewardedVideoRequester {

    private static final String ACTION_REWARDED_VIDEO = "com.fyber.ads.REWARDED_VIDEO";

    private final RequestCallback mCallback;

    private RewardedVideoRequester(RequestCallback callback) {
        mCallback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    /**
     * Calls back at once and never reports no ad, unlike the Fyber SDK, which asks its servers.
     */
    public void request(Context context) {
        String appId = Fyber.getStartedAppId();
        if (appId == null) {
            mCallback.onRequestError(new RequestError("The SDK was not started"));
        } else {
            mCallback.onAdAvailable(new Intent(ACTION_REWARDED_VIDEO).putExtra("appId", appId));
        }
    }
}
