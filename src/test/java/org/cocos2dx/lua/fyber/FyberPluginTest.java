/*
 * Drives FyberPlugin's static RequestVideoAd and PlayVideoAd against a launched AppActivity, plays
 * the ad screen's result back through the activity, and checks the Lua calls, in order, for
 * finished, failed, aborted and replayed ads.
 */
package org.cocos2dx.lua.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuaCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FyberPluginTest {

    private AppActivity activity;

    @Before
    public void launch() {
        // AppActivity's onCreate builds the FyberPlugin that this test drives.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Requests and plays an ad for Lua function f; the ad screen ends with the given engagement status. */
    private void playAd(int f, String engagementStatus) {
        FyberPlugin.RequestVideoAd();
        FyberPlugin.PlayVideoAd(f);
        // The ad screen must have been started for result on this activity; receiveResult then
        // routes it through AppActivity.onActivityResult to FyberPlugin.
        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ad.intent, Activity.RESULT_OK,
                new Intent().putExtra("ENGAGEMENT_STATUS", engagementStatus));
    }

    @Test
    public void videoPlaysToCompletion() {
        playAd(7, "CLOSE_FINISHED");

        // Each ad ends with a release of its Lua function, after the start and outcome calls.
        assertEquals(Arrays.asList("call 7: videoAdStartPlay", "call 7: videoPlayComplete", "release 7"),
                LuaCalls.received());
    }

    @Test
    public void failedAndAbortedVideos() {
        playAd(7, "ERROR");
        playAd(8, "CLOSE_ABORTED");

        assertEquals(Arrays.asList("call 7: videoAdStartPlay", "call 7: videoPlayFail", "release 7",
                "call 8: videoAdStartPlay", "call 8: videoAdDidClose", "release 8"), LuaCalls.received());
    }

    @Test
    public void playedAdIsNotStartedAgain() {
        playAd(7, "CLOSE_FINISHED");
        // A second play with no new RequestVideoAd starts no ad screen and makes no Lua call for
        // function 8.
        FyberPlugin.PlayVideoAd(8);

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("call 7: videoAdStartPlay", "call 7: videoPlayComplete", "release 7"),
                LuaCalls.received());
    }
}
