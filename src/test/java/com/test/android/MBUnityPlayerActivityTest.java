package com.test.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Chartboost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ralnevan.testing.SdkTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(SdkTestRunner.class)
public class MBUnityPlayerActivityTest {

    @Test
    public void launchForwardsLifecycleToAdjustAndChartboost() {
        // The recorded call lists are static, so each activity class starts from empty lists;
        // otherwise the second round would also see the first round's calls.
        for (Class<? extends Activity> activity : Arrays.asList(MBUnityPlayerActivity.class, MBUnityPlayerNativeActivity.class)) {
            Adjust.calls.clear();
            Chartboost.calls.clear();

            // setup() takes the activity through create, start and resume, so Adjust has one
            // onResume and Chartboost its four start calls before any step below.
            ActivityController<? extends Activity> game = Robolectric.buildActivity(activity).setup();

            // TrackingReceiver.onCreate: ChartBoostReporter starts Chartboost and its interstitial;
            // TrackingReceiver.onResume: AdevenReporter resumes Adjust.
            assertEquals(Arrays.asList("onResume"), Adjust.calls);
            assertEquals(Arrays.asList("onCreate", "onStart", "startSession", "showInterstitial"), Chartboost.calls);

            game.pause().resume(); // a screen on top of the game and gone again: Adjust pauses and resumes
            game.pause().stop().restart().resume(); // the user leaves and comes back: Chartboost stops and starts again
            game.pause().stop().destroy();
            // There are three resumes (setup and the two resume() calls) and three pauses (one on
            // each of the three lines above).
            assertEquals(Arrays.asList("onResume", "onPause", "onResume", "onPause", "onResume", "onPause"), Adjust.calls);
            assertEquals(Arrays.asList("onCreate", "onStart", "startSession", "showInterstitial", "onStop", "onStart", "onStop", "onDestroy"),
                    Chartboost.calls);
        }
    }
}
