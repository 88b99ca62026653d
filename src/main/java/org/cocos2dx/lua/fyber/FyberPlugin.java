/*
 * Lets Lua scripts load and show rewarded video ads and get the outcome back as event strings. Lua
 * calls the static RequestVideoAd and PlayVideoAd, which work through the instance the constructor
 * stored; requestCallback keeps the returned ad intent, and playVideo starts it for a result. The
 * host activity must forward onResume, which starts the SDK, and onActivityResult, which turns the
 * engagement status into the final event.
 */
package org.cocos2dx.lua.fyber;

import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class FyberPlugin {

    /**
     * Event strings handed to the Lua status callback as its single string argument.
     */
    final String VIDEO_AD_LOAD_SUCCESS = "videoAdLoadSuccess";
    final String VIDEO_AD_LOAD_FAIL = "videoAdLoadFail";
    final String VIDEO_AD_PLAY_START = "videoAdStartPlay";
    final String VIDEO_AD_PLAY_COMPLETED = "videoPlayComplete";
    final String VIDEO_AD_PLAY_CLOSE = "videoAdDidClose";
    final String VIDEO_AD_PLAY_FAIL = "videoPlayFail";

    private static final String LOGTAG = "FyberPlugin";
    /**
     * Set by the constructor; the static entry points dereference it, so a FyberPlugin must be
     * constructed before Lua calls RequestVideoAd or PlayVideoAd.
     */
    private static FyberPlugin sInstance;
    protected static final String APP_ID = "YOUR_FYBER_APP_ID";
    protected static final String SECURITY_TOKEN = "YOUR_FYBER_SECURITY_TOKEN";
    protected static final int REWARDED_VIDEO_REQUEST_CODE = 8796;


    /**
     * Holds at most one ready ad; set by onAdAvailable, cleared when no ad is available or once it
     * has been started.
     */
    protected Intent rewardedVideoIntent;
    /**
     * Lua function id from the latest PlayVideoAd call; later calls replace it.
     */
    private int luaFyberAdStatusId;
    private AppActivity mActivity;


    public FyberPlugin(AppActivity activity) {
        mActivity = activity;
        sInstance = this;
    }

    RequestCallback requestCallback = new RequestCallback() {

        @Override
        public void onAdAvailable(Intent intent) {
            // keep the ad intent so it can be launched later
            rewardedVideoIntent = intent;
            Log.d(LOGTAG, "ad available");
        }

        @Override
        public void onRequestError(RequestError requestError) {

            Log.d(LOGTAG, "Something went wrong with the request: " + requestError.getDescription());
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            // no ad for this request, forget any previous one
            rewardedVideoIntent = null;
            Log.d(LOGTAG, "No ad available");

        }
    };


    private void performRequest() {
        Log.d(LOGTAG, "REQUEST-----VIDEO");
        RewardedVideoRequester.create(requestCallback).request(mActivity);

    }

    private void playVideo() {

        // With no ready ad, a play call only issues a new request and sends Lua nothing; Lua must
        // call PlayVideoAd again once the ad has loaded.
        if (rewardedVideoIntent == null) {
            performRequest();
        } else {
            // else, just play the already available ad by starting the returned intent
            mActivity.startActivityForResult(rewardedVideoIntent, REWARDED_VIDEO_REQUEST_CODE);
            // a started ad is used up, so the next PlayVideoAd requests a fresh one
            rewardedVideoIntent = null;

            // Release is false because the same function still has to receive the final outcome
            // from onActivityResult.
            callLuaFunction(luaFyberAdStatusId, VIDEO_AD_PLAY_START, false);

            Log.d(LOGTAG, "PLAY-----VIDEO");

        }

    }


    public static void RequestVideoAd() {
        sInstance.performRequest();
    }

    public static void PlayVideoAd(int callback) {
        sInstance.luaFyberAdStatusId = callback;
        sInstance.playVideo();
    }

    /**
     * The call is posted to the GL thread through runOnGLThread; with release true the reference
     * to the Lua function is freed after the call, so that id cannot be used again.
     */
    private void callLuaFunction(final int funcId, final String value, final Boolean release) {
        sInstance.mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, value);
                if (release) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                }
            }
        });
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Results with another request code, or with a result code other than RESULT_OK, are
        // ignored, so Lua receives no final event for them.
        if (android.app.Activity.RESULT_OK == resultCode && requestCode == REWARDED_VIDEO_REQUEST_CODE) {
            // we can obtain how the user engaged with the ad
            String engagementStatusKey = "ENGAGEMENT_STATUS";
            String engagementStatus = data.getStringExtra(engagementStatusKey);

            //by default, do nothing
            switch (engagementStatus) {
                // video was played to completion
                case "CLOSE_FINISHED":

                    callLuaFunction(luaFyberAdStatusId, VIDEO_AD_PLAY_COMPLETED, true);

                    FyberLogger.i(LOGTAG, "The video has finished after completing. The user will be rewarded.");

                    break;

                // the video failed to play
                case "ERROR":

                    callLuaFunction(luaFyberAdStatusId, VIDEO_AD_PLAY_FAIL, true);

                    FyberLogger.i(LOGTAG, "The video was interrupted or failed to play due to an error.");

                    break;

                // the video was closed before completing
                case "CLOSE_ABORTED":

                    callLuaFunction(luaFyberAdStatusId, VIDEO_AD_PLAY_CLOSE, true);

                    FyberLogger.i(LOGTAG, "The video has finished before completing. The user might have aborted it, " +
                            "either explicitly (by tapping the close button) " +
                            "or implicitly (by switching to another app) or it was interrupted by an asynchronous event like an incoming phone call.");

                    break;

                // Any other engagement status sends nothing and leaves the Lua function
                // unreleased.
                default:
                    break;
            }
        }

    }

    /**
     * Starts the SDK with the app id and security token each time the host activity resumes.
     */
    public void onResume(){
        Log.d(LOGTAG, "onResume Fyber...");
        Fyber.with(APP_ID, mActivity)
                .withSecurityToken(SECURITY_TOKEN)
                .start();
    }

}
