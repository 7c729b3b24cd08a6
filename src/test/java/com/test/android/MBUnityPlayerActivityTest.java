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
        for (Class<? extends Activity> activity : Arrays.asList(MBUnityPlayerActivity.class, MBUnityPlayerNativeActivity.class)) {
            Adjust.calls.clear();
            Chartboost.calls.clear();

            ActivityController<? extends Activity> game = Robolectric.buildActivity(activity).setup();

            // TrackingReceiver.onCreate: AdevenReporter resumes Adjust, ChartBoostReporter starts Chartboost and its interstitial;
            // TrackingReceiver.onStart: AdevenReporter resumes Adjust; TrackingReceiver.onResume: both reporters do nothing.
            assertEquals(Arrays.asList("onResume", "onResume"), Adjust.calls);
            assertEquals(Arrays.asList("onCreate", "onStart", "startSession", "showInterstitial"), Chartboost.calls);

            game.pause().stop().destroy();
            assertEquals(Arrays.asList("onResume", "onResume", "onPause"), Adjust.calls);
            assertEquals(Arrays.asList("onCreate", "onStart", "startSession", "showInterstitial", "onStop", "onDestroy"), Chartboost.calls);
        }
    }
}
