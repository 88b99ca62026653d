/*
 * Has no assertions: it only drives the launch and then runs the main looper's queued work.
 */
package org.cocos2dx.lua;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would, under Robolectric, and prints its log:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void printLog() {
        // set before Android creates the application, so that its log is printed too
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Without idling, work posted to the main looper during start would stay queued and its
        // log lines would not print.
        shadowOf(getMainLooper()).idle();
    }
}
